/*
 * An abstract Application base class that sets up process-wide services and exposes itself as a
 * static singleton. onCreate registers a lifecycle handler that forwards foreground and background
 * events to overridable hooks, and starts Universal Image Loader with memory and disk caching by
 * default. It then calls registerDataSources, registerScreens and registerModels in that order.
 * prepareDatabase and loadApplication run their work on RoboAsyncTask background tasks and call
 * the observer with null arguments whether the task succeeds or fails. Subclasses supply the
 * launcher activity and the app template location.
 */
package com.evnotra.ammoshell;

import android.app.Application;
import android.content.Context;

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

public abstract class AMApplication extends Application {

	public static final String PARAM_TAB_EVENT = "com.evnotra.ammoshell.params.TAB_SELECTED_EVENT";
	public static final String PARAM_TAB_INDEX = "com.evnotra.ammoshell.params.TAB_INDEX";
	/**
	 * The instance is set in onCreate, so getInstance returns null before that, including during
	 * attachBaseContext.
	 */
	private static AMApplication sInstance;

	static {
		// This runs once when the class loads, before any instance exists, so RoboGuice is
		// configured ahead of any injection.
		RoboGuice.setUseAnnotationDatabases(false);
	}
	/**
	 * This field is null while loadApplication is running and stays null if the load throws, so
	 * callers must check it after the observer fires.
	 */
	public AMApp appModel;

	public static AMApplication getInstance() {
		return sInstance;
	}

	public abstract void startLauncherActivity();

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is assigned first so that the register steps later in onCreate can already
		// call getInstance.
		sInstance = this;

		// Foreground/background events come from one ApplicationLifecycleHandler (the rules are
		// described there), registered for activity and memory-trim callbacks.
		ApplicationLifecycleHandler lifecycleEvents = new ApplicationLifecycleHandler() {
			@Override
			protected void onBecameForeground() {
				applicationBecomeForeground();
			}

			@Override
			protected void onWentToBackground() {
				applicationWentToBackground();
			}
		};
		registerActivityLifecycleCallbacks(lifecycleEvents);
		registerComponentCallbacks(lifecycleEvents);

		// Create global configuration and initialize ImageLoader with this
		// configuration
		DisplayImageOptions defaultDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultDisplayOptions).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is initialised before the register steps, so any screen or data setup that
		// displays images finds it ready.
		imageLoader.init(config);
		registerDataSources();
		registerScreens();
		registerModels();

	}

	/**
	 * The widget event hooks do nothing here; subclasses override them.
	 */
	public void onSelectedWidget(AMFeedSection feedSection, Map<String, Object> widget) {

	}

	public void onSawWidget(AMFeedSection feedSection, Map<String, Object> widget) {

	}

	public void onViewWidget(AMFeedSection feedSection, Map<String, Object> widget) {

	}

	public void prepareDatabase(final Observer observer) {
		RoboAsyncTask<Void> task = new RoboAsyncTask<Void>(this) {
			@Override
			public Void call() throws Exception {
				// This opens a writable database from the helper that AMDatabaseTool builds from
				// the bundled asset at AMScreenFactory.DB_PATH.
				AMDatabaseTool.createDatabaseHelperFromAsset(AMApplication.this,
						AMScreenFactory.DB_PATH).getWritableDatabase();
				return null;
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				if (observer != null) {
					// Failure sends the same update(null, null) as success, so the observer cannot
					// tell the two apart from its arguments.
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

		// The model is cleared before the task starts, so a stale model is never seen while
		// loading, and it remains null if loading fails.
		appModel = null;
		RoboAsyncTask<Void> task = new RoboAsyncTask<Void>(this) {
			@Override
			public Void call() throws Exception {
				// The assignment runs on the background thread and comes before onSuccess notifies
				// the observer.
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
		// MultiDex is installed in attachBaseContext, which runs before onCreate, so classes from
		// secondary dex files can be loaded by the time onCreate runs.
		MultiDex.install(this);
	}
}
