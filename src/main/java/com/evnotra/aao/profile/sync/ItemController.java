/*
 * One sync item row that adds a status icon to the shared progress and text handling. The icon is
 * hidden while a sync runs, then shows a tick or an error icon when it ends.
 */
package com.evnotra.aao.profile.sync;

import android.view.View;
import android.widget.ImageView;

import com.evnotra.aao.R;

final class ItemController extends SyncController {
    private final ImageView statusView;
    private final String textSyncError;

    ItemController(View container, String textNoActivity, String textSyncRunning, String textSyncError) {
        super(container, textNoActivity, textSyncRunning);
        this.statusView = container.findViewById(R.id.sync_status);
        this.textSyncError = textSyncError;
    }

    @Override
    void syncStarted() {
        super.syncStarted();
        statusView.setVisibility(View.GONE);
    }

    @Override
    void syncEnded(boolean success) {
        // The base call restores the no-activity text first, so on failure the error text set
        // below replaces it.
        super.syncEnded(success);

        if (success) {
            statusView.setImageResource(R.drawable.tick_green);
        } else {
            statusView.setImageResource(R.drawable.ic_sync_error);
            setText(textSyncError);
        }

        statusView.setVisibility(View.VISIBLE);
    }
}
