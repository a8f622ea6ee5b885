/*
 * Bootstraps the app process and ties it to a content sync service and an analytics queue.
 * onCreate wires lifecycle callbacks, a private notification receiver, crash reporting,
 * preferences, the Bend backend client and Flurry, then queues and flushes a launch event.
 * Foreground transitions and logins funnel into sync(), which flushes queued events before
 * requesting user, content and activity syncs through a lazily created system account. It also
 * maps screen keys to activities, models and fragments for the shell's factories, and upgrades the
 * bundled SQLite database through a migration listener. Feed widget callbacks turn section and
 * item maps into analytics events.
 */
package com.evnotra.aao;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evnotra.aao.data.sync.ChestSyncAdapter;
import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.aao.data.sync.utils.ChestAnalyticEventFactory;
import com.evnotra.aao.model.AGAFeedListScreen;
import com.evnotra.aao.model.AGAFilterListScreen;
import com.evnotra.aao.model.AGANotesScreen;
import com.evnotra.aao.model.AGAPagingDetailScreen;
import com.evnotra.aao.model.ChestSurveyScreen;
import com.evnotra.aao.profile.ProfileFragment;
import com.evnotra.aao.resources.ResourcesFragment;
import com.evnotra.aao.seek.SeekFragment;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.aao.ui.activity.AGAAMMOActivity;
import com.evnotra.aao.ui.activity.AGAAllNotesActivity;
import com.evnotra.aao.ui.activity.AGACreditFormActivity;
import com.evnotra.aao.ui.activity.ChestChapterInfoActivity;
import com.evnotra.aao.ui.activity.ChestCreditsActivity;
import com.evnotra.aao.ui.activity.ChestKeywordActivity;
import com.evnotra.aao.ui.activity.ChestLoginActivity;
import com.evnotra.aao.ui.activity.ChestMockExamResultsActivity;
import com.evnotra.aao.ui.activity.ChestMockExamsActivity;
import com.evnotra.aao.ui.activity.ChestQuestionFilterActivity;
import com.evnotra.aao.ui.activity.ChestQuestionListActivity;
import com.evnotra.aao.ui.activity.ChestQuestionPagingActivity;
import com.evnotra.aao.ui.activity.ChestTaxonomyActivity;
import com.evnotra.aao.ui.activity.SplashActivity;
import com.evnotra.aao.ui.activity.notes.AMAudioNoteActivity;
import com.evnotra.aao.ui.activity.notes.AMNotesActivity;
import com.evnotra.aao.ui.activity.notes.AMTextNoteActivity;
import com.evnotra.aao.ui.activity.survey.ChestSurveyActivity;
import com.evnotra.aao.ui.main.activity.MainNavigationActivity;
import com.evnotra.aao.ui.main.view.HomeFragment;
import com.evnotra.ammoshell.AMApplication;
import com.evnotra.ammoshell.ApplicationLifecycleHandler;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.evnotra.ammoshell.json.AMFragmentDeserializer;
import com.evnotra.ammoshell.json.AMScreenDeserializer;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.model.AMListScreen;
import com.evnotra.ammoshell.model.AMNotesListScreen;
import com.evnotra.ammoshell.model.AMTabsScreen;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.AMMediaActivity;
import com.evnotra.ammoshell.ui.activity.AMMediaListActivity;
import com.evnotra.ammoshell.ui.activity.web.AMCustomPageActivity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.flurry.android.FlurryAgent;
import com.melronex.bend.BendClient;
import com.melronex.bend.BendLruCache;
import com.melronex.bend.BendObject;
import com.melronex.bend.BendObjectsListener;
import com.melronex.bend.BendQuery;
import com.melronex.bend.BendUser;
import com.melronex.bend.BendUserCollection;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.squareup.okhttp.Response;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetui.TweetUi;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * Application subclass returned by getInstance(); it holds the sync account and the lifecycle
 * handler that drives foreground and background syncs.
 */
public class AAOApplication extends AMApplication {
    /**
     * Cached sync account, filled on the first sync(type) call by createSyncAccountIfNeed and
     * reused afterwards.
     */
    private Account mAccount;

    //region Lifecycle Overrides
    //--------------------------------------------------------------------------------------------------------------------------------

    public static AAOApplication getInstance() {
        // The cast holds only because the shell's singleton is this application subclass.
        return (AAOApplication) AMApplication.getInstance();
    }

    /**
     * Delegates to the shared lifecycle handler, so the answer is whatever state that handler
     * tracks from activity callbacks.
     */
    public boolean isForeground() {
        return lifecycleHandler.isForeground();
    }

    @Override
    public void onCreate() {
        // The superclass runs first; everything below registers callbacks or initializes services
        // on top of it.
        super.onCreate();

        registerActivityLifecycleCallbacks(lifecycleHandler);
        registerComponentCallbacks(lifecycleHandler);
        registerNotificationReceiver();

        initializeFabricAndTwitter();

        // Preferences are initialized before any sync or login code reads the stored token, user
        // object id or anonymous flag.
        ChestSharedPreferencesStorage.getInstance().init(this);

        // The Bend client is configured from string resources before the analytics calls below and
        // before syncUser, which query through it.
        BendClient.initialize(this,
                getString(R.string.bend_base_url),
                getString(R.string.bend_api_key),
                getString(R.string.bend_secret),
                getString(R.string.bend_master_key));

        initializeFlurry();

        // The "Closed App" countdown is started before the launch event is queued and flushed, so
        // both run on every process start.
        ChestAnalyticEventFactory.startEventCountdown("Closed App");
        ChestSynchronizer.getInstance().addAnalyticEvent(ChestAnalyticEventFactory.buildEvent("Launched App", "app", 0, null));
        ChestSynchronizer.getInstance().flushAnalyticEvents(null);
    }

    /**
     * Field initializers run during construction, before onCreate, so this handler is non-null
     * when onCreate registers it for activity and component callbacks.
     */
    private final ApplicationLifecycleHandler lifecycleHandler = new ApplicationLifecycleHandler() {
        @Override
        public void onActivityResumed(Activity activity) {
            // isForeground() is read before the superclass handler runs, so a sync is requested
            // only when the resumed activity arrives while the handler still reports background.
            if(!isForeground()) {
                sync();
            }

            super.onActivityResumed(activity);
        }

        @Override
        public void onTrimMemory(int level) {
            super.onTrimMemory(level);
            // On every trim-memory signal, the queued events are written to their file so they
            // survive if the process is later killed.
            ChestSynchronizer.getInstance().saveEventsFile();
        }
    };

    /**
     * Forwards each matching broadcast to AAONotificationActivity, copying all of the broadcast's
     * extras onto the new intent.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Context appContext = context.getApplicationContext();

            Intent mainIntent = new Intent(appContext, AAONotificationActivity.class);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtras(intent.getExtras());

            appContext.startActivity(mainIntent);
        }
    };

    private void registerNotificationReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.evnotra.chest.NOTIFICATION");

        // RECEIVER_NOT_EXPORTED limits delivery of the custom action to broadcasts sent by this
        // app.
        registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void initializeFabricAndTwitter() {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.twitter_api_key), getString(R.string.twitter_api_secret));
        // Crashlytics is built with disabled(false), so crash reporting is on; Twitter core and
        // tweet UI are started together with it under one Fabric call.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build(), new TwitterCore(authConfig), new TweetUi());
    }

    @Override
    public void onTerminate() {
        // Unregisters the receiver registered in onCreate before the superclass teardown.
        unregisterReceiver(notificationReceiver);
        super.onTerminate();
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    //endregion

    //region Lifecycle Handlers
    //--------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void startLauncherActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK with NEW_TASK discards the existing task so the splash screen becomes the
        // only activity in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void applicationBecomeForeground() {
        super.applicationBecomeForeground();

        // Each return to the foreground logs the same launch event as onCreate, flushes the queue,
        // then requests a full sync.
        ChestSynchronizer.getInstance().addAnalyticEvent(ChestAnalyticEventFactory.buildEvent("Launched App", "app", 0, null));
        ChestSynchronizer.getInstance().flushAnalyticEvents(null);

        sync();
    }

    @Override
    protected void applicationWentToBackground() {
        super.applicationWentToBackground();

        // The close event is flushed right away rather than waiting for the next foreground flush.
        ChestSynchronizer.getInstance().addAnalyticEvent(ChestAnalyticEventFactory.buildEvent("Closed App", "app", null));
        ChestSynchronizer.getInstance().flushAnalyticEvents(null);
    }

    private void initializeFlurry() {
        String apiKey = getString(R.string.flurry_api_key);
        // Flurry is built with logging enabled, using the key from resources.
        new FlurryAgent.Builder().withLogEnabled(true).build(this, apiKey);
    }

    private void sync(ChestSyncAdapter.AGASyncableType contentType) {
        // The account is looked up or created only once; later calls reuse mAccount.
        if (mAccount == null) {
            mAccount = createSyncAccountIfNeed(this);
        }

        if (mAccount != null) {
            String authority = getString(R.string.content_authority);
            // The account is marked syncable for the content authority before every request, so
            // requestSync is not skipped for an unsyncable account.
            ContentResolver.setIsSyncable(mAccount, authority, 1);

            Bundle settingsBundle = new Bundle();
            // MANUAL and EXPEDITED ask the platform to run this sync now, ignoring the user's
            // auto-sync setting and any backoff.
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            // The sync adapter receives the content type name, for example "Content" or
            // "Activity", plus the stored login token and user object id, which may be null when
            // nobody has logged in.
            settingsBundle.putString(ChestSyncAdapter.SYNC_EXTRAS_SYNCABLE_TYPE, contentType.name());
            settingsBundle.putString(ChestSyncAdapter.SYNC_EXTRAS_BEND_TOKEN, ChestSharedPreferencesStorage.getInstance().getLoginToken());
            settingsBundle.putString(ChestSyncAdapter.SYNC_EXTRAS_BEND_USER_OBJECT_ID, ChestSharedPreferencesStorage.getInstance().getLoginUserObjectId());

            ContentResolver.requestSync(mAccount, authority, settingsBundle);
        }
    }

    /**
     * Entry point used by foreground changes, resumes and successful logins: analytics are flushed
     * without waiting, and the three syncs start only after the activity-event flush reports
     * completion.
     */
    public void sync() {
        ChestSynchronizer.getInstance().flushAnalyticEvents(null);
        ChestSynchronizer.getInstance().flushActivityEvents(new ChestSynchronizer.IFlushEventsListener() {
            @Override
            public void onComplete(boolean success) {
                // Runs whether or not the flush succeeded, so a failed upload of activity events
                // still lets user, content and activity syncs proceed.
                syncUser();
                syncContent();
                syncActivity();
            }
        });
    }

    public void syncContent() {
        sync(ChestSyncAdapter.AGASyncableType.Content);
    }

    public void syncActivity() {
        sync(ChestSyncAdapter.AGASyncableType.Activity);
    }

    private void syncUser() {
        // Refreshes the signed-in user from the server; anonymous users and the no-user case are
        // skipped.
        BendUser user = BendUser.getCurrentUser();

        // A user counts as non-anonymous if the "anonymous" key is missing or holds false.
        if (user != null && (!user.containsKey("anonymous") || !(boolean) user.get("anonymous"))) {
            final BendQuery query = new BendQuery();
            // Matches the single record whose _id equals the current user's id.
            query.addCondition("_id", BendQuery.BendOperation.Equals, user.getId());

            final BendUserCollection collection = new BendUserCollection();
            // NetworkOnly forces a server round trip; the cache is not used as the result.
            collection.query(query, null, BendLruCache.CachePolicy.NetworkOnly, new BendObjectsListener() {
                @Override
                public void onSuccess(@Nullable Response response, @NonNull List<BendObject> entities, boolean fromCache) {
                    // An empty result leaves the current user unchanged, and failures are ignored,
                    // so a network error never clears the stored user.
                    if (entities.size() >= 1) {
                        BendUser.setCurrentUser((BendUser) entities.get(0));
                    }
                }

                @Override
                public void onFailure(@Nullable Response response, @Nullable Throwable exception) {

                }
            });
        }
    }

    public Account createSyncAccountIfNeed(Context context) {
        Account newAccount;

        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Only accounts of the app's own account type are considered.
        Account[] accounts = accountManager.getAccountsByType(getString(R.string.account_type));

        // With no existing account, one is built by ChestAuthenticatorService and added without a
        // password or user data.
        if (accounts.length == 0) {
            newAccount = ChestAuthenticatorService.getAccount(this);
            // When adding fails, only a toast is shown; the account object is returned either way
            // and cached in mAccount by the caller.
            if (!accountManager.addAccountExplicitly(newAccount, null, null)) {
                Toast.makeText(this, "Cannot create Sync Account", Toast.LENGTH_SHORT).show();
            }
        } else {
            // With several accounts of this type, the first one returned by AccountManager is
            // used.
            newAccount = accounts[0];
        }

        return newAccount;
    }

    public void tryToLogin() {
        // Outcomes: success syncs; a rejected login falls back to an anonymous login; errors are
        // split by HTTP response below.
        final AAOLoginManager loginManager = new AAOLoginManager(this);
        loginManager.login(new AAOLoginManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                AAOApplication.this.sync();
            }

            @Override
            public void onLoginFailed() {
                // After a plain login failure the user is told, then an anonymous session is
                // attempted.
                Toast.makeText(AAOApplication.this, getString(R.string.login_filed), Toast.LENGTH_SHORT).show();

                loginManager.loginAnonymously();
            }

            @Override
            public void onLoginError(Response response, Throwable throwable) {
                // A null response is treated as no connectivity: a toast is shown and no anonymous
                // login is attempted.
                if (response == null) {
                    Toast.makeText(AAOApplication.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else if (response.code() >= 500) {
                    Toast.makeText(AAOApplication.this, getString(R.string.login_server_error), Toast.LENGTH_SHORT).show();
                } else {
                    // For other statuses, for example 401: a non-anonymous stored login gets a
                    // failure toast, while an anonymous one has its stored token, object id and
                    // username cleared silently.
                    if (!ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous()) {
                        Toast.makeText(AAOApplication.this, getString(R.string.login_filed), Toast.LENGTH_SHORT).show();
                    } else {
                        ChestSharedPreferencesStorage.getInstance().setLoginToken(null);
                        ChestSharedPreferencesStorage.getInstance().setLoginUserObjectId(null);
                        ChestSharedPreferencesStorage.getInstance().setLoginUsername(null);
                    }

                    // Both branches of a non-server error end in an anonymous login attempt.
                    loginManager.loginAnonymously();
                }
            }
        });
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    //endregion

    //region AMMMO Registrations
    //--------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void registerScreens() {
        // The factory is initialized with the build's version code before any screen key is
        // registered.
        AMScreenFactory.getInstance().init(this, BuildConfig.VERSION_CODE);

        // Each key pairs with a content model in registerModels; for example "qa-paging-list"
        // opens ChestQuestionPagingActivity and its content is read as AGAPagingDetailScreen.
        AMScreenFactory.getInstance().registerScreen("default", MainNavigationActivity.class);

        AMScreenFactory.getInstance().registerScreen("ammo-apps", AGAAMMOActivity.class);
        AMScreenFactory.getInstance().registerScreen("login", ChestLoginActivity.class);

        AMScreenFactory.getInstance().registerScreen("qa-question-list", ChestQuestionListActivity.class);
        AMScreenFactory.getInstance().registerScreen("qa-question-list-screen", ChestQuestionListActivity.class);
        AMScreenFactory.getInstance().registerScreen("qa-paging-list", ChestQuestionPagingActivity.class);
        AMScreenFactory.getInstance().registerScreen("qa-filter-list", ChestQuestionFilterActivity.class);
        AMScreenFactory.getInstance().registerScreen("qa-mock-exam-list", ChestMockExamsActivity.class);
        AMScreenFactory.getInstance().registerScreen("qa-mock-exam-results", ChestMockExamResultsActivity.class);

        AMScreenFactory.getInstance().registerScreen("qa-note-list", AMNotesActivity.class);
        AMScreenFactory.getInstance().registerScreen("qa-allnotes-list", AGAAllNotesActivity.class);
        AMScreenFactory.getInstance().registerScreen("qa-text-note-detail", AMTextNoteActivity.class);
        AMScreenFactory.getInstance().registerScreen("qa-audio-note-detail", AMAudioNoteActivity.class);

        AMScreenFactory.getInstance().registerScreen("qa-credits", ChestCreditsActivity.class);
        AMScreenFactory.getInstance().registerScreen("qa-credits-detail", AGACreditFormActivity.class);

        AMScreenFactory.getInstance().registerScreen("custom-html-screen", AMCustomPageActivity.class);

        AMScreenFactory.getInstance().registerScreen("qa-chapter-info", ChestChapterInfoActivity.class);
        AMScreenFactory.getInstance().registerScreen("qa-taxonomy-list", ChestTaxonomyActivity.class);
        AMScreenFactory.getInstance().registerScreen("qa-keywords", ChestKeywordActivity.class);

        AMScreenFactory.getInstance().registerScreen("media-viewer", AMMediaActivity.class);
        AMScreenFactory.getInstance().registerScreen("media-list", AMMediaListActivity.class);

        AMScreenFactory.getInstance().registerScreen("chest-survey", ChestSurveyActivity.class);
    }

    @Override
    protected void registerModels() {
        super.registerModels();

        // The superclass registrations run first, and these app-specific content types are added
        // after them.
        AMScreenDeserializer.registerContent("chest-survey", ChestSurveyScreen.class);
        AMScreenDeserializer.registerContent("default", AMTabsScreen.class);

        AMScreenDeserializer.registerContent("ammo-apps", AGAFeedListScreen.class);
        AMScreenDeserializer.registerContent("challenge-list", AMListScreen.class);
        AMScreenDeserializer.registerContent("challenge-filter-list", AMListScreen.class);
        AMScreenDeserializer.registerContent("search-challenge-list", AMListScreen.class);

        AMScreenDeserializer.registerContent("qa-question-list", AMListScreen.class);
        AMScreenDeserializer.registerContent("qa-home-list", AMListScreen.class);
        AMScreenDeserializer.registerContent("qa-mock-exam-list", AMListScreen.class);
        AMScreenDeserializer.registerContent("qa-credits", AMListScreen.class);
        AMScreenDeserializer.registerContent("qa-allnotes-list", AMNotesListScreen.class);
        AMScreenDeserializer.registerContent("qa-mock-exam-results", AMListScreen.class);
        AMScreenDeserializer.registerContent("qa-keywords", AMListScreen.class);

        AMScreenDeserializer.registerContent("media-viewer", AMListScreen.class);
        AMScreenDeserializer.registerContent("media-list", AMListScreen.class);
        AMScreenDeserializer.registerContent("native-list", AMListScreen.class);

        AMScreenDeserializer.registerContent("qa-text-note-detail", AMListScreen.class);
        AMScreenDeserializer.registerContent("qa-audio-note-detail", AMListScreen.class);

        AMScreenDeserializer.registerContent("webbrowser", AMListScreen.class);

        AMScreenDeserializer.registerContent("qa-filter-list", AGAFilterListScreen.class);
        AMScreenDeserializer.registerContent("feed-q-a", AGAFeedListScreen.class);
        AMScreenDeserializer.registerContent("qa-question-list", AMListScreen.class);
        AMScreenDeserializer.registerContent("qa-paging-list", AGAPagingDetailScreen.class);
        AMScreenDeserializer.registerContent("qa-detail-screen", AGAPagingDetailScreen.class);
        AMScreenDeserializer.registerContent("qa-detail-page", AGAPagingDetailScreen.class);
        AMScreenDeserializer.registerContent("qa-note-list", AGANotesScreen.class);
        AMScreenDeserializer.registerContent("settings", AMListScreen.class);
        AMScreenDeserializer.registerContent("custom-html-screen", AMListScreen.class);
        AMScreenDeserializer.registerContent("qa-chapter-info", AMListScreen.class);
        AMScreenDeserializer.registerContent("qa-taxonomy-list", AMListScreen.class);

        // Tab fragments are registered by key, so a tab named "academyq" is shown with
        // SeekFragment.
        AMFragmentDeserializer.registerFragment("home", HomeFragment.class);
        AMFragmentDeserializer.registerFragment("academyq", SeekFragment.class);
        AMFragmentDeserializer.registerFragment("resources", ResourcesFragment.class);
        AMFragmentDeserializer.registerFragment("profile", ProfileFragment.class);
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    //endregion

    //region Database DB Related Overrides
    //--------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void prepareDatabase(Observer observer) {
        // We override prepareDatabase so that we can add support for migrations of the underlying SQLiteDatabase.
        AMDatabaseTool.initDBFromAssets(this,
                AMScreenFactory.DB_PATH,
                new SQLiteAssetHelper.MigrateListener() {
                    // Each branch matches exactly one newVersion value; values 4 and anything
                    // above 8 make no change here.
                    @Override
                    public void onMigrate(SQLiteDatabase database, int oldVersion, int newVersion) {
                        if (newVersion == 2) {
                            // Existing rows get 0 for the new column through its DEFAULT clause;
                            // the other added columns have no default.
                            addColumnToTable(database, "qaCollection", "showAnswerStats", "INTEGER DEFAULT 0");
                        } else if (newVersion == 3) {
                            addColumnToTable(database, "qaCollection", "enabled", "BOOLEAN");
                            addColumnToTable(database, "qaExam", "enabled", "BOOLEAN");
                            addColumnToTable(database, "qaTaxonomy", "enabled", "BOOLEAN");
                        } else if (newVersion == 5) {
                            // Version 5 removes duplicate 'default' screens instead of changing
                            // schema.
                            deleteBadScreens(database);
                        } else if (newVersion == 6) {
                            // Version 6 adds the mailTemplate table.
                            createMailTemplateTable(database);
                        } else if (newVersion == 7) {
                            addColumnToTable(database, "qaProduct", "claimCredits", "BOOLEAN");
                        } else if (newVersion == 8) {

                            // Need to set the timestamps for each of the following collections

                            setTimestamp(database, "qaQuestionSet", 1487375190902000000L);
                            // Each call writes a fixed updatedAt value into the collections row
                            // named after the table; a failure on one collection is logged and the
                            // rest still run.
                            setTimestamp(database, "qaPackageSet", 1490145244869000000L);
                            setTimestamp(database, "qaCollection", 1490145244907000000L);
                            setTimestamp(database, "qaPackage", 1490145244825000000L);
                            setTimestamp(database, "qaMedia", 1487375192140000000L);
                            setTimestamp(database, "qaKeyword", 1490145246472000000L);
                            setTimestamp(database, "qaQuestionKeyword", 1487069685228000000L);
                        }
                    }
                }
        );

        // The migration listener is installed before the superclass prepares the database, so the
        // superclass works on the upgraded file.
        super.prepareDatabase(observer);
    }

    @SuppressLint("DefaultLocale")
    private void setTimestamp(SQLiteDatabase database, String collectionName, long timestamp) {
        try {
            // Updates the collections row whose _id equals collectionName; if no row matches,
            // nothing changes and no error is raised.
            database.execSQL(String.format("UPDATE collections SET updatedAt = %d WHERE _id = '%s'", timestamp, collectionName));
        } catch (SQLException e) {
            Log.i("AAOApplication", String.format("Error updating the timestamp for table '%s'.", collectionName), e);
        }
    }

    private void createMailTemplateTable(SQLiteDatabase database) {
        // IF NOT EXISTS lets this run a second time without throwing when the table is already
        // present.
        String createTableSql =
                "CREATE TABLE IF NOT EXISTS mailTemplate (\n" +
                        "   _id            STRING PRIMARY KEY," +
                        "    body           STRING," +
                        "    cc_address     STRING," +
                        "    from_address   STRING," +
                        "    name           STRING," +
                        "    send_cc_2_user STRING," +
                        "    subject        STRING," +
                        "    to_address     STRING" +
                        ");\n";

        Log.i("AAOApplication", "Creating 'mailTemplate' table.");

        try {
            database.execSQL(createTableSql);
        } catch (SQLiteException e) {
            Log.i("AAOApplication", "Error creating 'mailTemplate' table.", e);
        }
    }

    private void deleteBadScreens(SQLiteDatabase database) {
        // Keeps at most one screen with shortName 'default': the row with the listed _ID survives
        // and every other 'default' row is deleted.
        String deleteScreensSql = "DELETE FROM screen WHERE shortName = 'default' AND _ID <> '563d461d4bad302d530103d8'";

        Log.i("AAOApplication", "Eliminating bad screens.");

        try {
            database.execSQL(deleteScreensSql);
        } catch (SQLiteException e) {
            Log.i("AAOApplication", "Error eliminating bad screens.", e);
        }
    }

    /**
     * Returns false when ALTER TABLE fails, for example when the column already exists; the
     * callers in onMigrate ignore the result, so later steps still run.
     */
    private boolean addColumnToTable(SQLiteDatabase database, final String collectionName, final String columnName, final String columnType) {
        Log.i("AAOApplication", String.format("Adding column '%s' to table '%s'", columnName, collectionName));

        try {
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", collectionName, columnName, columnType));
            // Runs only after the ALTER succeeds, setting updatedAt to 0 on the collections row
            // whose _id is the table name; a failed ALTER leaves that row untouched.
            database.execSQL(String.format("UPDATE collections SET updatedAt = 0 WHERE _id = '%s'", collectionName));
        } catch (SQLiteException e) {
            Log.w("ChestApplication", String.format("Error adding column '%s' to table '%s'", columnName, collectionName));
            return false;
        }

        return true;
    }

    @Override
    protected String getAppTemplateLocation() {
        // Location string handed to the superclass for loading the app template.
        return "documents://app_data/app_template.json";
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    //endregion

    //region AMMO Analytic Overrides
    //--------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onSawWidget(AMFeedSection section, Map<String, Object> item) {
        // Logs only for sections with analytics settings and items carrying an advertisingID;
        // anything else produces no event.
        if (section.analytics != null && item != null && item.get("advertisingID") != null) {
            // Parameters start as a copy of the section's map, so the merges below never alter the
            // section itself.
            HashMap<String, Object> params = new HashMap<>(section.analytics.parameters);

            if (item.get("analytics") != null) {
                // The item's own analytics map is merged over the section defaults, and the named
                // fields after it override both; for example, section _id "a" with item _id "b"
                // ends as "b".
                params.putAll((Map) item.get("analytics"));
            }

            if (item.get("_id") != null) {
                params.put("_id", item.get("_id"));
            }

            if (item.get("advertisingID") != null) {
                params.put("advertisingID", item.get("advertisingID"));
            }

            if (item.get("title") != null) {
                params.put("title", item.get("title"));
            }

            if (item.get("subtitle") != null) {
                params.put("subtitle", item.get("subtitle"));
            }

            // addAnalyticEvent returns the synchronizer, which lets the flush chain on; a null or
            // empty scope falls back to "feed".
            ChestSynchronizer.getInstance().addAnalyticEvent(
                    ChestAnalyticEventFactory.buildEvent(
                            "Saw Widget",
                            TextUtils.isEmpty(section.analytics.scope) ? "feed" : section.analytics.scope,
                            params))
                    .flushAnalyticEvents(null);
        }
    }

    @Override
    public void onViewWidget(AMFeedSection section, Map<String, Object> item) {
        // Same guard and merge order as onSawWidget, recorded as "Widget View" with screen and
        // action added.
        if (section.analytics != null && item != null && item.get("advertisingID") != null) {
            HashMap<String, Object> params = new HashMap<>(section.analytics.parameters);

            if (item.get("analytics") != null) {
                params.putAll((Map) item.get("analytics"));
            }

            if (item.get("_id") != null) {
                params.put("_id", item.get("_id"));
            }

            if (item.get("advertisingID") != null) {
                params.put("advertisingID", item.get("advertisingID"));
            }

            if (item.get("title") != null) {
                params.put("title", item.get("title"));
            }

            if (item.get("subtitle") != null) {
                params.put("subtitle", item.get("subtitle"));
            }

            // screen and action are copied only here and in onSelectedWidget, not for "Saw
            // Widget".
            if (item.get("screen") != null) {
                params.put("screen", item.get("screen"));
            }

            if (item.get("action") != null) {
                params.put("action", item.get("action"));
            }

            ChestSynchronizer.getInstance().addAnalyticEvent(
                    ChestAnalyticEventFactory.buildEvent(
                            "Widget View",
                            TextUtils.isEmpty(section.analytics.scope) ? "feed" : section.analytics.scope,
                            params))
                    .flushAnalyticEvents(null);
        }
    }

    @Override
    public void onSelectedWidget(AMFeedSection section, Map<String, Object> item) {
        // The guard requires a section title instead of an advertisingID, because the title forms
        // the event name.
        if (section.analytics != null && section.analytics.title != null) {
            HashMap<String, Object> params = new HashMap<>(section.analytics.parameters);

            // Merge order matches the other widget callbacks, but name and type are copied instead
            // of _id and advertisingID.
            if (item.get("analytics") != null) {
                params.putAll((Map) item.get("analytics"));
            }

            if (item.get("name") != null) {
                params.put("name", item.get("name"));
            }

            if (item.get("type") != null) {
                params.put("type", item.get("type"));
            }

            if (item.get("title") != null) {
                params.put("title", item.get("title"));
            }

            if (item.get("subtitle") != null) {
                params.put("subtitle", item.get("subtitle"));
            }

            if (item.get("screen") != null) {
                params.put("screen", item.get("screen"));
            }

            if (item.get("action") != null) {
                params.put("action", item.get("action"));
            }

            // The event name joins the section title, so a title "Course" yields "Selected
            // Course".
            ChestSynchronizer.getInstance().addAnalyticEvent(
                    ChestAnalyticEventFactory.buildEvent(
                            "Selected " + section.analytics.title,
                            TextUtils.isEmpty(section.analytics.scope) ? "feed" : section.analytics.scope,
                            params))
                    .flushAnalyticEvents(null);
        }
    }

    /**
     * synchronized keeps two rebuilds on this instance from interleaving their delete and insert.
     */
    public synchronized void populateQaQuestionFts() {
        try {
            SQLiteDatabase database = AMDatabaseTool.createDatabaseHelperFromAsset(this,
                    AMScreenFactory.DB_PATH).getWritableDatabase();

            // The full-text table is rebuilt only when its row count differs from qaQuestion; for
            // example 10 versus 12 rows triggers a rebuild to 12.
            int rows1 = countRecords(database, "qaQuestion_fts");

            int rows2 = countRecords(database, "qaQuestion");

            // countRecords returns -1 on a failed count, so one failed count always differs and
            // forces a rebuild, while two failures compare equal and skip it.
            if (rows1 != rows2) {
                try {
                    // Delete and insert commit together; if the insert throws, no success mark is
                    // set and endTransaction rolls back, leaving the old index rows.
                    database.beginTransaction();

                    database.delete("qaQuestion_fts", null, null);

                    // Columns are copied in the order _id, questionBody, title, which must match
                    // qaQuestion_fts column order since the insert names no columns.
                    database.execSQL("INSERT INTO qaQuestion_fts SELECT _id, questionBody, title FROM qaQuestion");

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (SQLiteException e) {
            Log.w("ChestApplication", null, e);
        }
    }

    private int countRecords(SQLiteDatabase database, String table) {
        Cursor cursor = null;
        try {
            // A table name is formatted into the SQL because table names cannot be bound as
            // parameters.
            cursor = database.rawQuery(String.format("select count(*) from %s", table), null);
            // count(*) always returns exactly one row, so column 0 of the first row is the count.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (SQLiteException e) {
            Log.w("ChestApplication", null, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Reached only after an SQLiteException; -1 can never be a real row count.
        return -1;
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    //endregion
}
