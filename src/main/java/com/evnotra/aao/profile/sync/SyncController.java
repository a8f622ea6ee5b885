/*
 * Base for the sync rows. Each row holds a progress bar and a text view found in its container,
 * and switches them between a running state and an idle state.
 */
package com.evnotra.aao.profile.sync;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnotra.aao.R;

abstract class SyncController {
    private final String textNoActivity;
    private final String textSyncRunning;
    private final ProgressBar progressBar;
    private final TextView textView;

    public SyncController(
            final View container,
            final String textNoActivity,
            final String textSyncRunning
    ) {
        this.textNoActivity = textNoActivity;
        this.textSyncRunning = textSyncRunning;
        this.progressBar = container.findViewById(R.id.sync_progress_bar);
        this.textView = container.findViewById(R.id.sync_text);
        // Rows start with the idle text; the progress bar keeps whatever visibility the layout
        // gives it until the first start or end call.
        this.textView.setText(textNoActivity);
    }

    protected void setText(String text) {
        this.textView.setText(text);
    }

    void syncStarted() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(textSyncRunning);
    }

    /**
     * success is ignored here; subclasses read it to choose their own result display.
     */
    void syncEnded(boolean success) {
        progressBar.setVisibility(View.GONE);
        textView.setText(textNoActivity);
    }
}
