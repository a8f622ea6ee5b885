/*
 * Runs a piece of work that needs a signed-in Bend user. execute first makes sure a current user
 * exists, and rebuilds one from the stored login token and user object id when none is set. It
 * then calls the subclass's run, or calls fail when the user can't be restored. Restoring the user
 * is asynchronous, so run may be called later from the user query's callback rather than inside
 * execute.
 */
package com.evnotra.aao.data.sync.bend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.melronex.bend.BendClient;
import com.melronex.bend.BendLruCache;
import com.melronex.bend.BendObject;
import com.melronex.bend.BendObjectsListener;
import com.melronex.bend.BendQuery;
import com.melronex.bend.BendUser;
import com.melronex.bend.BendUserCollection;
import com.squareup.okhttp.Response;

import java.util.List;

public abstract class BendExecutionTask {

  private final String TAG = BendExecutionTask.class.getSimpleName();

  public void execute() {
    // Only when no current user is set does the restore path run; otherwise run is called directly
    // and synchronously.
    if (BendUser.getCurrentUser() == null) {
      String loginToken = ChestSharedPreferencesStorage.getInstance().getLoginToken();
      String loginUserObjectId = ChestSharedPreferencesStorage.getInstance().getLoginUserObjectId();

      if (loginToken != null && loginUserObjectId != null) {
        // The token is set before the query so that the user lookup itself is sent authenticated.
        BendClient.setAuthToken(loginToken);

        BendQuery query =
            new BendQuery()
                .addCondition("_id", BendQuery.BendOperation.Equals, loginUserObjectId);

        new BendUserCollection()
            .query(
                query,
                null,
                BendLruCache.CachePolicy.NetworkOnly,
                new BendObjectsListener() {
                  @Override
                  public void onSuccess(
                      @Nullable Response response,
                      @NonNull List<BendObject> objects,
                      boolean fromCache) {
                    // The first returned object becomes the current user before run, so code
                    // inside run that reads BendUser.getCurrentUser sees it.
                    if (objects.size() >= 1) {
                      BendUser.setCurrentUser((BendUser) objects.get(0));

                      BendExecutionTask.this.run();
                    } else {
                      // No matching user record calls fail with a null throwable, so fail
                      // implementations must accept null.
                      BendExecutionTask.this.fail(null);
                    }
                  }

                  @Override
                  public void onFailure(@Nullable Response response, @Nullable Throwable err) {
                    BendExecutionTask.this.fail(err);
                  }
                });
      } else {
        // Missing stored credentials fail at once, without any network call.
        fail(new Throwable("BendExecutionTask: token or userObjectId null"));
      }
    } else {
      run();
    }
  }

  protected abstract void run();

  /**
   * The throwable may be null when the user query returns no record.
   */
  protected abstract void fail(Throwable throwable);
}
