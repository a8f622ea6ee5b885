/*
 * Sends a batch of event maps to Flurry on a background thread, then reports the result through
 * onSuccess or onFailure, which subclasses implement. Each execute builds a single-thread
 * executor, submits one dispatch job and shuts the executor down at once; the submitted job still
 * runs. Both callbacks run on that background thread.
 */
package com.evnotra.aao.data.sync.bend;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class FlurryExecutionTask {
  private static final String TAG = FlurryExecutionTask.class.getCanonicalName();

  private final List<HashMap<String, Object>> events;
  private final String installationId;

  FlurryExecutionTask(String installationId, List<HashMap<String, Object>> events) {
    this.events = events;
    this.installationId = installationId;
  }

  public void execute() {
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    try {
      executorService.execute(
          new Runnable() {
            @Override
            public void run() {
              dispatchEvents();
            }
          });
    } finally {
      // Shutting down in finally stops the executor from accepting new work without cancelling the
      // job already submitted.
      executorService.shutdown();
    }
  }

  private void dispatchEvents() {
    try {
      for (Map<String, Object> event : events) {
        Map<String, String> params = new HashMap<>();

        // Events without an "event" key are logged as "Undefined Event"; the "event" entry is also
        // copied into the parameters by the loop below.
        String eventName =
            event.containsKey("event") ? event.get("event").toString() : "Undefined Event";

        // These two keys are set first, so an event key with the same name overwrites them.
        params.put("platform", "android");
        params.put("installationID", installationId);

        for (String key : event.keySet()) {
          Object value = event.get(key);
          if (value != null) {
            params.put(key, value.toString());
          } else {
            params.put(key, null);
          }
        }

        // The first exception stops the loop; events already logged stay sent, and onFailure is
        // called with that exception.
        FlurryAgent.logEvent(eventName, params);
      }
      // onSuccess runs only after every event is logged; an exception thrown from onSuccess itself
      // is also caught and routed to onFailure.
      onSuccess();
    } catch (Exception e) {
      Log.e(TAG, "Error sending events to flurry", e);
      onFailure(e);
    }
  }

  protected abstract void onSuccess();

  protected abstract void onFailure(Throwable err);
}
