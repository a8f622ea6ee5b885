/*
 * Broadcasts sync progress as intents with action FILTER, carrying the event name under
 * "event_type" and the collection name, which may be null, under "collection_name".
 */
package com.evnotra.aao.data.sync;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ChestSyncNotifier {

    public enum EventType {
        CollectionSyncStart,
        CollectionSyncEnd,
        CollectionPartSyncStart,
        CollectionPartSyncEnd,
        SyncStart,
        SyncEnd,
        ActivitySyncStart,
        ActivitySyncEnd,
        ContentSyncStart,
        ContentSyncEnd
    }

    /**
     * Action that receivers must register for to get these events.
     */
    public final static String FILTER = "com.evnotra.chest.data.sync.EVENT";

    private static String TAG = "ChestSyncNotifier";

    public static void notify(Context context, String collectionName, EventType event) {

        Log.i(TAG,"Sending broadcast: " + collectionName + " : " + event.name());

        Intent intent = new Intent(FILTER)
                .putExtra("event_type", event.name())
                .putExtra("collection_name", collectionName);

        // With a null context the event is only logged and no broadcast is sent.
        if (intent != null && context != null) {
            context.sendBroadcast(intent);
        }
    }
}
