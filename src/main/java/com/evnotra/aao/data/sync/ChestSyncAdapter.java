/*
 * Serves Android sync-framework requests by reading which part to sync from the request bundle and
 * delegating to the ChestSynchronizer singleton, announcing each phase through ChestSyncNotifier
 * broadcasts. A sync always begins with SyncStart and ends with SyncEnd, which is sent only from
 * the last completion callback, and the content and activity phases are bracketed by their own
 * start and end events. tryToLogin stands apart: it sets the Bend auth token, looks up the user by
 * object id and reports the outcome to an Observer.
 */
package com.evnotra.aao.data.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melronex.bend.BendClient;
import com.melronex.bend.BendLruCache;
import com.melronex.bend.BendObject;
import com.melronex.bend.BendObjectsListener;
import com.melronex.bend.BendQuery;
import com.melronex.bend.BendUser;
import com.melronex.bend.BendUserCollection;
import com.squareup.okhttp.Response;

import java.util.List;
import java.util.Observer;

public class ChestSyncAdapter extends AbstractThreadedSyncAdapter {

    public enum AGASyncableType {
        Content,
        Activity,
        Both
    }

    public final static String SYNC_EXTRAS_BEND_TOKEN = "bend_token";
    public final static String SYNC_EXTRAS_BEND_USER_OBJECT_ID = "bend_user_object_id";
    /**
     * Bundle key read by onPerformSync; its value must be the name of an AGASyncableType constant,
     * and a missing key selects Both.
     */
    public static final String SYNC_EXTRAS_SYNCABLE_TYPE = "syncable_type";

    public ChestSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {

        Log.d("Sync", "Perform service");

        // Enum.valueOf throws IllegalArgumentException for any string that is not an exact
        // constant name, such as "content" in lower case.
        AGASyncableType type = AGASyncableType.valueOf(bundle.getString(SYNC_EXTRAS_SYNCABLE_TYPE, AGASyncableType.Both.name()));
        // The listener does nothing; progress is reported only through the ChestSyncNotifier
        // broadcasts.
        sync(type, new ChestSynchronizer.ISyncListener() {
            @Override
            public void onComplete() { }
        });
    }

    /**
     * Reports true to the observer only when both arguments are non-null and the query returns at
     * least one user, who then becomes the current BendUser; every other outcome, including a
     * query failure, reports false. A null observer is allowed and simply receives no report.
     */
    public void tryToLogin(String authToken, String userObjectId, Observer observer) {

        if (authToken != null && userObjectId != null) {
            // The token is set before the query is issued and is not cleared if the lookup later
            // fails or finds nobody.
            BendClient.setAuthToken(authToken);

            BendUserCollection users = new BendUserCollection();
            BendQuery query = new BendQuery().addCondition("_id", BendQuery.BendOperation.Equals, userObjectId);
            users.query(query, null, BendLruCache.CachePolicy.NetworkOnly, new BendObjectsListener() {
                @Override
                public void onSuccess(@Nullable Response response, @NonNull List<BendObject> list, boolean readFromCache) {

                    if (list.size() >= 1) {
                        // If more than one user matched, the first in the list is used.
                        BendUser.setCurrentUser((BendUser)list.get(0));

                        if (observer != null) {
                            observer.update(null,true);
                        }
                    } else {
                        if (observer != null) {
                            observer.update(null,false);
                        }
                    }
                }

                @Override
                public void onFailure(@Nullable Response response, @Nullable Throwable t) {

                    if (observer != null) {
                        observer.update(null,false);
                    }
                }
            });
        } else {
            if (observer != null) {
                observer.update(null,false);
            }
        }
    }

    private void sync(AGASyncableType type, final ChestSynchronizer.ISyncListener listener) {
        ChestSyncNotifier.notify(getContext(), null, ChestSyncNotifier.EventType.SyncStart);

        // Each case sends its phase start event before calling the synchronizer and its end events
        // from inside the callback, so receivers see SyncStart, phase start, phase end and SyncEnd
        // in that order.
        switch (type) {
            case Content:
                ChestSyncNotifier.notify(getContext(), null, ChestSyncNotifier.EventType.ContentSyncStart);
                ChestSynchronizer.getInstance().checkContentAndSyncIfNeed(new ChestSynchronizer.ISyncListener() {
                    @Override
                    public void onComplete() {

                        ChestSyncNotifier.notify(getContext(), null, ChestSyncNotifier.EventType.ContentSyncEnd);
                        ChestSyncNotifier.notify(getContext(), null, ChestSyncNotifier.EventType.SyncEnd);

                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
                break;
            case Activity:
                ChestSyncNotifier.notify(getContext(), null, ChestSyncNotifier.EventType.ActivitySyncStart);
                ChestSynchronizer.getInstance().checkActivityAndSyncIfNeed(new ChestSynchronizer.ISyncListener() {
                    @Override
                    public void onComplete() {

                        ChestSyncNotifier.notify(getContext(), null, ChestSyncNotifier.EventType.ActivitySyncEnd);
                        ChestSyncNotifier.notify(getContext(), null, ChestSyncNotifier.EventType.SyncEnd);

                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
                break;
            case Both:
                // For Both the activity phase is started only from the content phase's completion
                // callback, so the two run one after the other and SyncEnd is broadcast once,
                // after ActivitySyncEnd.
                ChestSyncNotifier.notify(getContext(), null, ChestSyncNotifier.EventType.ContentSyncStart);
                ChestSynchronizer.getInstance().checkContentAndSyncIfNeed(new ChestSynchronizer.ISyncListener() {
                    @Override
                    public void onComplete() {
                        ChestSyncNotifier.notify(getContext(), null, ChestSyncNotifier.EventType.ContentSyncEnd);
                        ChestSyncNotifier.notify(getContext(), null, ChestSyncNotifier.EventType.ActivitySyncStart);
                        ChestSynchronizer.getInstance().checkActivityAndSyncIfNeed(new ChestSynchronizer.ISyncListener() {
                            @Override
                            public void onComplete() {

                                ChestSyncNotifier.notify(getContext(), null, ChestSyncNotifier.EventType.ActivitySyncEnd);
                                ChestSyncNotifier.notify(getContext(), null, ChestSyncNotifier.EventType.SyncEnd);

                                if (listener != null) {
                                    listener.onComplete();
                                }
                            }
                        });
                    }
                });
                break;
        }
    }
}
