/*
 * Static entry points that send the app's data to the backend and report each outcome through a
 * small listener. Each Bend RPC is issued from inside a BendExecutionTask, so a signed-in user is
 * restored before the call is made. Activity events go only to the "save-events" RPC and are
 * skipped for anonymous users. Analytic events go to the "save-analytics" RPC and, separately, to
 * Flurry through FlurryExecutionTask. Listeners may be null; every callback checks for null before
 * calling one.
 */
package com.evnotra.aao.data.sync.bend;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melronex.bend.BendInstallation;
import com.melronex.bend.BendJsonListener;
import com.melronex.bend.BendLruCache;
import com.melronex.bend.BendRpc;
import com.melronex.bend.BendUser;
import com.melronex.bend.utils.BendJsonUtils;
import com.melronex.bend.utils.BendSharedPreferenceStorage;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ChestApiCalls {

  public static void findUpdatedCollections(
      final List<HashMap<String, Object>> collections,
      final IFindUpdatedCollectionListener listener) {
    // The RPC is built in run, so it waits until BendExecutionTask has a current user; a failed
    // restore goes to fail instead.
    new BendExecutionTask() {
      @Override
      protected void run() {
        HashMap<String, Object> rpcObj = new HashMap<String, Object>();
        rpcObj.put("items", collections);

        BendRpc.callRpc(
            "find-updated-collections",
            rpcObj,
            BendLruCache.CachePolicy.NetworkOnly,
            new BendJsonListener() {
              @Override
              public void onSuccess(
                  @Nullable Response response, @NonNull String jsonString, boolean fromCache) {
                // The result starts empty, so a response that is missing, isn't 200 or has an
                // empty body reports a null error and an empty list, not null.
                ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
                if (response != null && response.code() == 200 && !TextUtils.isEmpty(jsonString)) {
                  result = BendJsonUtils.mapsFromJson(jsonString);
                }

                if (listener != null) {
                  listener.onComplete(null, result);
                }
              }

              @Override
              public void onFailure(@Nullable Response response, @Nullable Throwable err) {
                if (listener != null) {
                  listener.onComplete(err, null);
                }
              }
            });
      }

      @Override
      protected void fail(Throwable throwable) {
        if (listener != null) {
          listener.onComplete(throwable, null);
        }
      }
    }.execute();
  }

  public static void saveActivityEvents(
      final List<HashMap<String, Object>> events, final ISaveActivityEventsListener listener) {
    // userId is captured here, before BendExecutionTask can restore a user, so when no user is set
    // at this moment the request carries no userID.
    BendUser currentUser = BendUser.getCurrentUser();
    final String userId;

    userId = currentUser == null ? null : currentUser.getId();

    // The flag is true only when a user exists, has an "anonymous" key and that value is true; for
    // example, no user gives false, a missing key gives false, and a key holding false gives
    // false.
    boolean isAnonymousUser =
        currentUser == null ? false : currentUser.containsKey("anonymous") ? true : false;
    isAnonymousUser =
        !isAnonymousUser ? false : ((Boolean) currentUser.get("anonymous")).booleanValue();

    // Anonymous users send nothing, and the listener gets a null error with success false.
    if (isAnonymousUser) {
      if (listener != null) {
        listener.onComplete(null, false);
      }
      return;
    }

    sendEventsToBlendPlatform("save-events", userId, events, listener);
  }

  public static void saveAnalyticEvents(
      final List<HashMap<String, Object>> events, final ISaveActivityEventsListener listener) {
    // The listener hears only the Bend RPC result, because the Flurry dispatch below is given no
    // listener.
    sendEventsToBlendPlatform(
        "save-analytics",
        BendUser.getCurrentUser() != null ? BendUser.getCurrentUser().getId() : null,
        events,
        listener);
    sendEventsToFlurryPlatform(events, null);
  }

  private static String getInstallationId() {
    // Prefers the live installation's id and falls back to the id kept in Bend's shared
    // preferences when the current installation has none.
    return BendInstallation.getCurrentInstallation().getId() != null
        ? BendInstallation.getCurrentInstallation().getId()
        : BendSharedPreferenceStorage.getInstance().getCurrentInstallationId();
  }

  private static void sendEventsToBlendPlatform(
      final String method,
      final String userId,
      final List<HashMap<String, Object>> events,
      final ISaveActivityEventsListener listener) {
    new BendExecutionTask() {
      @Override
      protected void run() {
        HashMap<String, Object> rpcObj = new HashMap<String, Object>();
        rpcObj.put("platform", "android");
        rpcObj.put("installationID", getInstallationId());
        // The userID key is left out entirely when there is no user, rather than sent as null.
        if (userId != null) {
          rpcObj.put("userID", userId);
        }
        rpcObj.put("events", events);

        BendRpc.callRpc(
            method,
            rpcObj,
            BendLruCache.CachePolicy.NetworkOnly,
            new BendJsonListener() {
              @Override
              public void onSuccess(
                  @Nullable Response response, @Nullable String jsonString, boolean fromCache) {
                if (listener != null) {
                  // Success means a response with code 200; any other code reports a null error
                  // but false.
                  listener.onComplete(
                      null, response != null && response.code() == 200 ? true : false);
                }
              }

              @Override
              public void onFailure(@Nullable Response response, @Nullable Throwable err) {
                if (listener != null) {
                  listener.onComplete(err, false);
                }
              }
            });
      }

      @Override
      protected void fail(Throwable throwable) {
        if (listener != null) {
          listener.onComplete(throwable, false);
        }
      }
    }.execute();
  }

  private static void sendEventsToFlurryPlatform(
      final List<HashMap<String, Object>> events, final ISaveActivityEventsListener listener) {
    // The installation id is resolved on the calling thread, before the background dispatch
    // starts.
    new FlurryExecutionTask(getInstallationId(), events) {
      @Override
      protected void onSuccess() {
        if (listener != null) {
          listener.onComplete(null, true);
        }
      }

      @Override
      protected void onFailure(Throwable err) {
        if (listener != null) {
          listener.onComplete(err, false);
        }
      }
    }.execute();
  }

  public interface ISaveActivityEventsListener {
    void onComplete(Throwable throwable, boolean success);
  }

  public interface IFindUpdatedCollectionListener {
    void onComplete(Throwable throwable, List<HashMap<String, Object>> newCollections);
  }
}
