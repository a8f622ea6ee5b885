/*
 * Exercises the app's sync paths with the Android sync framework replaced by direct calls: the app
 * requests syncs, the tests read the account's status as Robolectric's ShadowContentResolver
 * records it, and then run ChestSyncAdapter.onPerformSync themselves. One test seeds questions on
 * the server and checks the local SQLite database and a chapter's question list. The other follows
 * answers from the device to the server and back after local progress is dropped. The query helper
 * reads the app's config.db for the assertions, and questionTitles reads a list screen's adapter.
 */
package com.evnotra.aao.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.evnotra.aao.AAOApplication;
import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.ChestSyncAdapter;
import com.evnotra.aao.data.sync.ChestSyncNotifier;
import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.aao.data.sync.provider.ChestUserAttemptsEndpoint;
import com.evnotra.aao.model.AGAUserAttempt;
import com.evnotra.aao.ui.activity.ChestQuestionListActivity;
import com.evnotra.aao.ui.adapter.ChestQuestionNativeListAdapter;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.evnotra.ammoshell.ui.AMScreenFactory;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bendserver.BendServer;

/** Content and activity sync against the Bend stand-in, driven as the sync framework would. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * A question that is on the server but not yet on the device; the first test checks that it is
     * absent before syncing.
     */
    private static final String NEW_QUESTION = "5a1f3c9e8b7d4e2f00000490";

    /**
     * Set in setUp before AppRunner.bootDevice, so every helper reads resources and the database
     * through the same Application.
     */
    private Application app;

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        AppRunner.bootDevice();
    }

    @Test
    public void contentSyncPullsAQuestionOnlyTheServerHas() {
        AppRunner.startServer();
        AppRunner.launch(null);
        AppRunner.waitFor(() -> ChestSharedPreferencesStorage.getInstance().getLoginUserObjectId() != null);
        // Precondition: the local database must not already hold the question that the sync is
        // meant to pull.
        assertTrue(query("SELECT _id FROM qaQuestion WHERE _id = ?", NEW_QUESTION).isEmpty());
        // the platform filter: documents for android or for no platform are pulled, others not
        for (String platform : new String[]{"android", "ios"}) {
            // Each pass copies the first server question so the new document has the full shape of
            // a real one; android gets the id ending in 1 and ios the id ending in 2.
            Map<String, Object> doc = new HashMap<>(BendServer.documents("qaQuestion").get(0));
            doc.put("_id", "5a1f3c9e8b7d4e2f0000049" + (platform.equals("android") ? "1" : "2"));
            doc.put("platform", platform);
            // Removing _bmd keeps the copy from carrying the source document's metadata into the
            // new record.
            doc.remove("_bmd");
            BendServer.saveDocument("qaQuestion", doc);
        }

        // Runs only the Content part of a sync that the app itself requested at launch.
        runRequestedSync(ChestSyncAdapter.AGASyncableType.Content);

        // The android copy is pulled and the ios copy is not, which is the platform filter named
        // in the comment above.
        assertEquals(1, query("SELECT _id FROM qaQuestion WHERE _id = ?", "5a1f3c9e8b7d4e2f00000491").size());
        assertTrue(query("SELECT _id FROM qaQuestion WHERE _id = ?", "5a1f3c9e8b7d4e2f00000492").isEmpty());

        List<HashMap<String, Object>> q = query("SELECT title, enabled, set_id FROM qaQuestion WHERE _id = ?", NEW_QUESTION);
        assertEquals(1, q.size());
        assertEquals("Pseudoexfoliation and cataract surgery", q.get(0).get("title"));
        // The question arrives together with its four answer variants, linked by question_id.
        assertEquals(4, query("SELECT _id FROM qaAnswerVariant WHERE question_id = ?", NEW_QUESTION).size());

        // the chapter's question list holds it (resumed but not laid out: its rows need the label-black.png asset,
        // which the question bank screens bring)
        String chapter = "5a1f3c9e8b7d4e2f00000201";
        // Builds the list screen's intent from a screen URL whose dataSrc names the chapter's
        // question-list collection, as the app would.
        Intent intent = AMScreenFactory.getInstance().setupActivityIntent(app, "qa-question-list?title=Glaucoma&showScreenHeader=1"
                + "&contentType=chapter&_id=" + chapter + "&dataSrc=data://http-data-provider/collections/" + chapter + "/question-list", new HashMap<>());
        // Drives the lifecycle by hand up to resume and stops there, since laying out the rows
        // needs an asset this test does not bring.
        Activity list = Robolectric.buildActivity(ChestQuestionListActivity.class, intent).create().start().postCreate(null).resume().get();
        // Polls the adapter until the pulled question's title is among the rows it holds.
        AppRunner.waitFor(() -> questionTitles(list).contains("Pseudoexfoliation and cataract surgery"));
    }

    @Test
    public void answersReachTheServerAsEventsAndComeBackOnActivitySync() {
        AppRunner.startServer();
        AppRunner.launch(null);
        ChestSharedPreferencesStorage storage = ChestSharedPreferencesStorage.getInstance();
        AppRunner.waitFor(() -> storage.getLoginUserObjectId() != null);
        // Kept so the test can later show that the named sign-in has changed the stored user.
        String anonymousId = storage.getLoginUserObjectId();
        String authority = app.getString(R.string.content_authority);
        // The first account of the app's account type; indexing throws
        // ArrayIndexOutOfBoundsException when the app has created none.
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];

        // an anonymous user's answer stays on the device, and the app's sync still goes on to content and activity
        ChestUserAttemptsEndpoint attempts = ChestUserAttemptsEndpoint.getInstance(app);
        attempts.saveAttempts(new AGAUserAttempt("5a1f3c9e8b7d4e2f00000401", "5ae7ce462448d6eb7f80095d", "1", ""));
        // Snapshot of the request counter, so the wait below can look for exactly two new
        // requests, one for content and one for activity.
        int requests = ShadowContentResolver.getStatus(account, authority).syncRequests;
        AAOApplication.getInstance().sync();
        AppRunner.waitFor(() -> ShadowContentResolver.getStatus(account, authority).syncRequests == requests + 2);
        // The anonymous answer has not been sent to the server.
        assertTrue(BendServer.documents("qaUserAttempt").isEmpty());

        // the named sign-in merges the anonymous answer; a new answer goes out as a QA.Attempt through save-events
        AppRunner.signIn();
        // The named sign-in replaces the anonymous id, so uid is the account the server documents
        // must point to.
        String uid = storage.getLoginUserObjectId();
        assertNotEquals(anonymousId, uid);
        attempts.saveAttempts(new AGAUserAttempt("5a1f3c9e8b7d4e2f00000402", "5a6502ebe262e03a9125805f", "0", ""));
        // Two documents: the anonymous answer merged at sign-in and the new answer sent through
        // save-events.
        AppRunner.waitFor(() -> BendServer.documents("qaUserAttempt").size() == 2);
        // Each document's user reference must point to the named account, including the answer
        // first saved while anonymous.
        for (Map<String, Object> doc : BendServer.documents("qaUserAttempt"))
            assertEquals(uid, ((Map<?, ?>) doc.get("user")).get("_id"));

        // progress gone from the device (as on a new install) comes back on the activity sync
        ChestSynchronizer.getInstance().dropUsersProgress(true);
        // Precondition: no local attempts remain for this user before the activity sync runs.
        assertTrue(query("SELECT _id FROM qaUserAttempt WHERE user_id = ?", uid).isEmpty());
        runRequestedSync(ChestSyncAdapter.AGASyncableType.Activity);
        // Sorting by question_id puts the first answer's question, whose id ends in 401, before
        // the second's, which ends in 402.
        List<HashMap<String, Object>> rows = query("SELECT question_id, answer_id, isCorrect FROM qaUserAttempt WHERE user_id = ? ORDER BY question_id", uid);
        assertEquals(2, rows.size());
        assertEquals("5ae7ce462448d6eb7f80095d", rows.get(0).get("answer_id"));
        // isCorrect is read through Number because the cursor map's boxed type is not fixed; the
        // answer saved as "1" comes back as 1 and the one saved as "0" as 0.
        assertEquals(1L, ((Number) rows.get(0).get("isCorrect")).longValue());
        assertEquals("5a6502ebe262e03a9125805f", rows.get(1).get("answer_id"));
        assertEquals(0L, ((Number) rows.get(1).get("isCorrect")).longValue());
    }

    /**
     * Runs a sync the app requested for its account through ChestSyncAdapter.onPerformSync, until SyncEnd.
     * Robolectric keeps only the last request's extras (the app asks for Content, then Activity), so the
     * type is set on a copy of them.
     */
    private void runRequestedSync(ChestSyncAdapter.AGASyncableType type) {
        String authority = app.getString(R.string.content_authority);
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        // Polls until the app has requested at least one sync for the account that carries extras,
        // which gives the run a real request to copy.
        AppRunner.waitFor(() -> ShadowContentResolver.getStatus(account, authority) != null
                && ShadowContentResolver.getStatus(account, authority).syncExtras != null);
        // Works on a copy, so the extras recorded by the shadow are not changed by the type set
        // below.
        Bundle extras = new Bundle(ShadowContentResolver.getStatus(account, authority).syncExtras);
        extras.putString(ChestSyncAdapter.SYNC_EXTRAS_SYNCABLE_TYPE, type.name());
        // Clears earlier broadcasts, so the wait below can only see this run's SyncEnd and not one
        // left by an earlier sync.
        shadowOf(app).clearBroadcastIntents();
        // Calls onPerformSync directly on a new adapter, with a null provider client and a fresh
        // SyncResult, in place of the framework.
        new ChestSyncAdapter(app, true).onPerformSync(account, extras, authority, null, new SyncResult());
        // The run counts as finished only once a ChestSyncNotifier broadcast arrives whose
        // event_type is SyncEnd.
        AppRunner.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                ChestSyncNotifier.FILTER.equals(i.getAction())
                        && ChestSyncNotifier.EventType.SyncEnd.name().equals(i.getStringExtra("event_type"))));
    }

    /** The titles of the questions that the screen's first list view holds. */
    private static List<String> questionTitles(Activity activity) {
        // Returns an empty list when the screen has no ListView or no adapter yet, so a caller
        // polling it can start before the list is ready.
        List<String> titles = new ArrayList<>();
        ListView list = AppRunner.find(activity.getWindow().getDecorView(), ListView.class);
        // The null checks are repeated on each pass, which lets the loop end cleanly whichever
        // piece is missing.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof ChestQuestionNativeListAdapter.AGAQuestionPlusStyle)
                titles.add(((ChestQuestionNativeListAdapter.AGAQuestionPlusStyle) list.getAdapter().getItem(i)).question.title);
        return titles;
    }

    /**
     * Opens a helper on the same config.db asset the app uses; try-with-resources closes the
     * cursor after readCursorIntoMany has copied its rows into maps, one map per row.
     */
    private List<HashMap<String, Object>> query(String sql, String arg) {
        try (Cursor cursor = AMDatabaseTool.createDatabaseHelperFromAsset(app,
                "documents:///app_data/data_src/db/config.db").getReadableDatabase().rawQuery(sql, new String[]{arg})) {
            return AMDatabaseTool.readCursorIntoMany(cursor);
        }
    }
}
