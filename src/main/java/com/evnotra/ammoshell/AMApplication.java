package com.evnotra.ammoshell;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.evnotra.ammoshell.data.AMDataProvider;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.evnotra.ammoshell.model.AMApp;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;
import java.util.Observer;

import roboguice.RoboGuice;
import roboguice.util.RoboAsyncTask;

/**
 * Base Application. It exposes itself through getInstance, sets up ImageLoader, data sources,
 * screens and models, and turns activity callbacks into foreground/background events. Subclasses
 * supply the launcher activity and the template location.
 */
public abstract class AMApplication extends Application {

	public static final String PARAM_TAB_EVENT = "com.evnotra.ammoshell.params.TAB_SELECTED_EVENT";
	public static final String PARAM_TAB_INDEX = "com.evnotra.ammoshell.params.TAB_INDEX";
	private static AMApplication sInstance;
	private final static String TAG = AMApplication.class.getSimpleName();

	static {
		// Runs when the class loads, before any instance exists, so RoboGuice is configured before
		// injection begins.
		RoboGuice.setUseAnnotationDatabases(false);
	}
	public AMApp appModel;

	public static AMApplication getInstance() {
		return sInstance;
	}

	public abstract void startLauncherActivity();

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned at the start of onCreate; getInstance returns null before then.
		sInstance = this;

		// Small state machine. Background fires on stop only after pause and save-instance-state.
		// Foreground fires on resume only after pause, save, stop and start in that order. Any
		// callback out of sequence resets all flags.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			private boolean mPaused, mStopped, mStarted, mSaveInstanceState;

			private void clearStates() {
				mStopped = false;
				mStarted = false;
				mPaused = false;
				mSaveInstanceState = false;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				Log.i(TAG, "Activity Lifecycle: onActivityStopped");
				// mStopped is kept after firing background, so a following start and resume can
				// complete the foreground sequence.
				if (mPaused && mSaveInstanceState) {
					mStopped = true;
					Log.i(TAG, "Activity Lifecycle: application went to background event will be fired");
					applicationWentToBackground();
				} else {
					clearStates();
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
				Log.i(TAG, "Activity Lifecycle: onActivityStarted");
				if (mPaused && mSaveInstanceState && mStopped) {
					mStarted = true;
				} else {
					clearStates();
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				Log.i(TAG, "Activity Lifecycle: onActivitySaveInstanceState");
				if (mPaused) {
					mSaveInstanceState = true;
				} else {
					clearStates();
				}

			}

			@Override
			public void onActivityResumed(Activity activity) {
				Log.i(TAG, "Activity Lifecycle: onActivityResumed");
				if (mPaused && mSaveInstanceState && mStopped && mStarted) {
					Log.i(TAG, "Activity Lifecycle: application becomes foreground event will be fired");
					applicationBecomeForeground();
				}
				// Flags are cleared after every resume, fired or not, so each sequence starts
				// fresh.
				clearStates();
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Log.i(TAG, "Activity Lifecycle: onActivityPaused");
				mPaused = true;
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				Log.i(TAG, "Activity Lifecycle: onActivityDestroyed");
				clearStates();

			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				Log.i(TAG, "Activity Lifecycle: onActivityCreated");
				// Creating or destroying any activity breaks a pending sequence.
				clearStates();
			}
		});

		// Create global configuration and initialize ImageLoader with this
		// configuration
		DisplayImageOptions defaultDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultDisplayOptions).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// These hooks run after ImageLoader.init, so overrides may use the loader.
		registerDataSources();
		registerScreens();
		registerModels();

	}

	/**
	 * Widget event hooks with empty defaults; subclasses override the ones they need.
	 */
	public void onSelectedWidget(AMFeedSection feedSection, Map<String, Object> widget) {

	}

	public void onSawWidget(AMFeedSection feedSection, Map<String, Object> widget) {

	}

	public void onViewWidget(AMFeedSection feedSection, Map<String, Object> widget) {

	}

	/**
	 * Opens the database from the asset path on a background task. The observer gets update(null,
	 * null) on success and on failure alike, so it only signals completion.
	 */
	public void prepareDatabase(final Observer observer) {
		RoboAsyncTask<Void> task = new RoboAsyncTask<Void>(this) {
			@Override
			public Void call() throws Exception {
				AMDatabaseTool.createDatabaseHelperFromAsset(AMApplication.this,
						"documents:///app_data/data_src/db/config.db").getWritableDatabase();
				return null;
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				if (observer != null) {
					observer.update(null, null);
				}
			}

			@Override
			public void onSuccess(Void param) {
				if (observer != null) {
					observer.update(null, null);
				}
			}
		};

		task.execute();
	}

	// Handle of application lifecycle
	protected void applicationBecomeForeground() {
		// Override in child if you need to handle this event
	}

	protected void applicationWentToBackground() {
		// Override in child if you need to handle this event
	}

	public void loadApplication(final Observer observer) {

		// Cleared before loading, so appModel stays null while the task runs and after a failed
		// load. Observers must check it to tell success from failure.
		appModel = null;
		RoboAsyncTask<Void> task = new RoboAsyncTask<Void>(this) {
			@Override
			public Void call() throws Exception {
				appModel = AMApp.load(AMApplication.this, getAppTemplateLocation());
				return null;
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				if (observer != null) {
					observer.update(null, null);
				}
			}

			@Override
			public void onSuccess(Void param) {
				if (observer != null) {
					observer.update(null, null);
				}
			}
		};

		task.execute();
	}

	protected abstract String getAppTemplateLocation();

	protected void registerModels() {
	}

	protected void registerDataSources() {
		AMDataProvider.getInstance().init(this);
	}

	protected void registerScreens() {
		AMScreenFactory.getInstance().init(this, 30);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Done in attachBaseContext, before onCreate, so classes in secondary dex files can be
		// loaded from onCreate on.
		MultiDex.install(this);
	}
}
