/*
 * Header row of the sync panel. It shows the overall status through SyncController and turns taps
 * on the row into expand or collapse callbacks.
 */
package com.evnotra.aao.profile.sync;

import android.view.View;
import android.widget.ToggleButton;

import com.evnotra.aao.R;

final class HeaderController extends SyncController {
    interface ExpandCollapseListener {
        void expand();

        void collapse();
    }

    private final ToggleButton toggleButton;

    HeaderController(
            final View container,
            final ExpandCollapseListener openCloseListener,
            final String textNoActivity,
            final String textSyncRunning,
            final boolean isExpanded
    ) {
        super(container, textNoActivity, textSyncRunning);
        this.toggleButton = container.findViewById(R.id.sync_expand_collapse_button);
        // This only reflects the saved state; no callback runs here, so the caller sets the
        // initial visibility itself.
        this.toggleButton.setChecked(isExpanded);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row flips the toggle first, and the new checked state
                // decides which callback runs. For example, an unchecked toggle becomes checked
                // and expand is called.
                toggleButton.setChecked(!toggleButton.isChecked());

                if (toggleButton.isChecked()) {
                    openCloseListener.expand();
                } else {
                    openCloseListener.collapse();
                }
            }
        });
    }
}
