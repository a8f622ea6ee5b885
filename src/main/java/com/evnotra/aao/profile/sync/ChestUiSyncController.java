/*
 * Drives the sync status panel. The constructor looks up the header, the item container and the
 * button, then builds a header controller and two item controllers for activity and content, and
 * only then registers a receiver for sync broadcasts. Each broadcast names an event type that
 * moves one controller into its running or finished state. The button starts an app-wide sync and
 * stays disabled until the SyncEnd event arrives. Whether the item list is expanded is kept in
 * shared preferences under "sync_ui_state". destroy must be called once when the panel goes away.
 */
package com.evnotra.aao.profile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evnotra.aao.AAOApplication;
import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.ChestSyncNotifier;
import com.evnotra.ammoshell.utils.SharedPreferencesHelper;

public final class ChestUiSyncController {
    private final Context context;
    private final View headerView;
    private final ViewGroup itemContainer;
    private final Button syncButton;
    private final SharedPreferencesHelper sharedPreferences;

    /**
     * Created in setupViews; the receiver dereferences these controllers, so they must exist
     * before it is registered.
     */
    private SyncController header;
    private SyncController content, activity;

    public ChestUiSyncController(final Context context, final View container) {
        this.context = context;
        this.sharedPreferences = new SharedPreferencesHelper(context);
        this.headerView = container.findViewById(R.id.sync_header);
        this.itemContainer = container.findViewById(R.id.sync_item_container);
        this.syncButton = container.findViewById(R.id.sync_button);

        // Views come first because a broadcast delivered right after registration would otherwise
        // reach null controllers.
        setupViews(container);
        setupReceiver(context);
    }

    /**
     * Pairs with setupReceiver; unregisterReceiver throws IllegalArgumentException for a receiver
     * that is no longer registered, so call this only once.
     */
    public void destroy() {
        context.unregisterReceiver(syncEventReceiver);
        syncButton.setOnClickListener(null);
    }

    private final BroadcastReceiver syncEventReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // The extra must hold the exact name of an EventType constant; valueOf throws for any
            // other value, including a missing extra.
            final ChestSyncNotifier.EventType eventType = ChestSyncNotifier.EventType.valueOf(intent.getStringExtra("event_type"));
            Log.d("SyncEventReceiver", String.format("%s: %s", intent.getStringExtra("collection_name"), eventType));

            // Header, content and activity events are handled independently; only SyncEnd
            // re-enables the button that the click handler disabled, and event types not listed
            // leave the UI unchanged.
            switch (eventType) {
                case SyncStart:
                    header.syncStarted();
                    break;

                case ContentSyncStart:
                    content.syncStarted();
                    break;

                case ContentSyncEnd:
                    content.syncEnded(true);
                    break;

                case ActivitySyncStart:
                    activity.syncStarted();
                    break;

                case ActivitySyncEnd:
                    activity.syncEnded(true);
                    break;

                case SyncEnd:
                    header.syncEnded(true);
                    syncButton.setEnabled(true);
                    break;
            }
        }
    };

    private void setupViews(final View container) {
        // Read once here; the listener below writes the value back on every toggle.
        final boolean isExpanded = sharedPreferences.getBooleanData("sync_ui_state");

        header = new HeaderController(
                headerView,
                new HeaderController.ExpandCollapseListener() {
                    @Override
                    public void expand() {
                        itemContainer.setVisibility(View.VISIBLE);
                        sharedPreferences.saveData("sync_ui_state", true);
                    }

                    @Override
                    public void collapse() {
                        itemContainer.setVisibility(View.GONE);
                        sharedPreferences.saveData("sync_ui_state", false);
                    }
                },
                "Sync Status: No Activity",
                "Synchronizing...",
                isExpanded
        );

        // The header only sets its toggle's checked state, so the container's initial visibility
        // has to be applied here to match it.
        if (isExpanded) {
            itemContainer.setVisibility(View.VISIBLE);
        } else {
            itemContainer.setVisibility(View.GONE);
        }

        activity = new ItemController(
                container.findViewById(R.id.sync_item_acttivity),
                "Your activity is synchronized",
                "Synchronizing activity...",
                "Unable to synchronize activity"
        );
        content = new ItemController(
                container.findViewById(R.id.sync_item_content),
                "Your content is synchronized",
                "Synchronizing content...",
                "Unable to synchronize content"
        );

        // Disabling first blocks repeated taps; only a SyncEnd broadcast enables the button again.
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncButton.setEnabled(false);
                AAOApplication.getInstance().sync();
            }
        });
    }

    private void setupReceiver(final Context context) {
        final IntentFilter filter = new IntentFilter(ChestSyncNotifier.FILTER);
        // Not exported: the sync events come from this app.
        context.registerReceiver(syncEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
