/*
 * Signs the user in to the Bend backend and mirrors the login state in
 * ChestSharedPreferencesStorage so it can be reused later. The no-argument login picks a path:
 * credential login when online with a stored username and password, a local offline restore when
 * not connected, a stored-token login when credentials are missing, and an anonymous device login
 * when nothing usable is stored. Credential and anonymous logins also refresh the installation
 * record, and an anonymous login starts a sync. Credential and offline results reach the
 * LoginListener through a Handler, while token-login results are delivered directly.
 */
package com.evnotra.aao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.aao.data.sync.utils.ConnectivityHelper;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.ammoshell.utils.SharedPreferencesHelper;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.melronex.bend.BendClient;
import com.melronex.bend.BendListener;
import com.melronex.bend.BendLruCache;
import com.melronex.bend.BendObject;
import com.melronex.bend.BendObjectsListener;
import com.melronex.bend.BendQuery;
import com.melronex.bend.BendUser;
import com.melronex.bend.BendUserCollection;
import com.melronex.bend.BendUserListener;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class AAOLoginManager {

    private static final String TAG = "AAOLoginManager";
    /**
     * Used for connectivity checks, resource strings, toasts, preferences and the advertising id
     * lookup.
     */
    private final Context context;

    public AAOLoginManager(Context context) {
        this.context = context;
    }

    /**
     * Logs in with explicit credentials; on success it stores the user id, username, auth token
     * and a non-anonymous flag, and saves the user locally. If the previous session was anonymous,
     * it merges that user's progress into the new account, then notifies the listener 500 ms
     * later.
     */
    public void login(final String username,
                      final String password,
                      final LoginListener loginListener) {

        // Both values are captured before the network call so the merge below refers to the
        // session that existed when this login started.
        final boolean wasAnon = isCurrentUserAnonymous();
        String previousUserId = BendUser.getCurrentUser() != null ? BendUser.getCurrentUser().getId() : null;

        new BendUserCollection().login(username, password, new BendUserListener() {
            @Override
            public void onSuccess(@Nullable Response response, @Nullable final BendUser user, boolean fromCache) {
                if (user != null) {
                    AAOInstallationManager.updateInstallation();

                    ChestSharedPreferencesStorage.getInstance().setLoginUserObjectId(user.getId());
                    ChestSharedPreferencesStorage.getInstance().setLoginUsername(user.getUsername());
                    ChestSharedPreferencesStorage.getInstance().setLoginToken(BendClient.getAuthToken());
                    ChestSharedPreferencesStorage.getInstance().setLoginUserAnonymous(false);

                    // The flag was written to storage just above and is read straight back, so the
                    // user object is tagged anonymous=false.
                    user.put("anonymous", ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous());

                    ChestSharedPreferencesStorage.getInstance().saveUser(user);

                    // Only an anonymous-to-real transition merges; switching between two real
                    // accounts leaves progress untouched here.
                    if (wasAnon) {
                        ChestSynchronizer.getInstance().mergeAnonymousUserProgress(previousUserId, user.getId());
                    }

                    onLoginSuccess(loginListener);
                } else {
                    // A success callback without a user counts as a rejected login, not as an
                    // error.
                    onLoginFailed(loginListener);
                }
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                onLoginError(response, throwable, loginListener);
            }

        });

    }

    /**
     * Restores a session from stored data. A stored user with both username and password, plus a
     * network, gives a credential login. A stored user without a network gives an offline restore.
     * A stored user missing either value, or no stored user at all, goes to fallbackLogin.
     */
    public void login(final LoginListener loginListener) {
        BendUser user = ChestSharedPreferencesStorage.getInstance().getUser();
        if (user == null) {
            fallbackLogin(loginListener);
        } else {
            if (ConnectivityHelper.isConnectedOrIsConnecting(context)) {
                String username = user.getUsername();
                String password = user.getPassword();
                if (username != null && password != null) {
                    login(username, password, loginListener);
                } else {
                    fallbackLogin(loginListener);
                }
            } else {
                // Success is reported without any server check; the stored user simply becomes the
                // current user.
                loginOffline();
                onLoginSuccess(loginListener);
            }
        }
    }

    /**
     * Uses the stored token and user object id only when both are present. Otherwise it starts an
     * anonymous login, which takes no listener, so the caller gets no callback on that branch.
     */
    private void fallbackLogin(LoginListener loginListener) {
        String token = ChestSharedPreferencesStorage.getInstance().getLoginToken();
        String userObjectId = ChestSharedPreferencesStorage.getInstance().getLoginUserObjectId();
        if (token != null && userObjectId != null) {
            loginWithTokenAndUserId(token, userObjectId, loginListener);
        } else {
            loginAnonymously();
        }
    }

    public void logout() {
        // clean up any data
        if (BendUser.getCurrentUser() == null) {
            return;
        }

        // Local user data and progress are dropped only for a real account; an anonymous session
        // keeps them on the device.
        if (!isCurrentUserAnonymous()) {
            ChestSharedPreferencesStorage.getInstance().dropUsersData();
            ChestSynchronizer.getInstance().dropUsersProgress(true);
        }

        new BendUserCollection().logout();

        // With token, id and stored user cleared, a later login(listener) falls through
        // fallbackLogin to an anonymous login instead of restoring this session.
        ChestSharedPreferencesStorage.getInstance().setLoginToken(null);
        ChestSharedPreferencesStorage.getInstance().setLoginUserObjectId(null);
        ChestSharedPreferencesStorage.getInstance().deleteUser();

        // Leaves the app signed in as the device's anonymous user rather than with no user.
        loginAnonymously();
    }

    /**
     * Logs in as a per-device anonymous user with a fixed password literal. The username is the
     * advertising id, or ANDROID_ID when no advertising id was obtained.
     */
    @SuppressLint("HardwareIds")
    public void loginAnonymously() {
        retrieveAdId(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                final String androidId;

                // The argument is the id from retrieveAdId; null means the lookup failed or
                // returned no id.
                if (arg != null) {
                    androidId = arg.toString();
                } else {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                new BendUserCollection().login(androidId, "ammoammo", new BendUserListener() {
                    @Override
                    public void onSuccess(@Nullable Response response, @Nullable BendUser user, boolean fromCache) {
                        if (user != null) {
                            // Keeps this anonymous session's token under its own preference key,
                            // separate from the login token stored below.
                            new SharedPreferencesHelper(context).saveData("installation_owner_auth_token", BendClient.getAuthToken());

                            AAOInstallationManager.updateInstallation();

                            ChestSharedPreferencesStorage.getInstance().setLoginUserObjectId(user.getId());
                            ChestSharedPreferencesStorage.getInstance().setLoginUsername(user.getUsername());
                            ChestSharedPreferencesStorage.getInstance().setLoginToken(BendClient.getAuthToken());
                            ChestSharedPreferencesStorage.getInstance().setLoginUserAnonymous(true);

                            FlurryAgent.setUserId(user.getId());

                            // The anonymous flag is also pushed to the server; the outcome is only
                            // logged and does not hold back the sync that follows.
                            user.put("anonymous", true);
                            new BendUserCollection().update(user, new BendListener() {
                                @Override
                                public void onSuccess(@Nullable Response response) {
                                    Log.i(TAG, "Response code: " + (response != null ? response.code() : "no response"));
                                }

                                @Override
                                public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                                    Log.i(TAG, "Response code: " + (response != null ? response.code() : "no response"));
                                }
                            });

                            AAOApplication.getInstance().sync();
                        } else {
                            Toast.makeText(context, context.getString(R.string.login_filed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                        // A 404 is taken to mean no account exists for this device id yet. The
                        // account is created with the anonymous flag, and on success the whole
                        // method runs again, fetching the advertising id afresh and logging in.
                        if (response != null && response.code() == 404) {
                            BendUser anonUser = new BendUser(androidId, "ammoammo");
                            anonUser.put("anonymous", true);
                            new BendUserCollection().create(anonUser, new BendListener() {
                                @Override
                                public void onSuccess(@Nullable Response response) {
                                    loginAnonymously();
                                }

                                @Override
                                public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                                    // Errors map to messages the same way as in the outer handler:
                                    // no response gives no-internet, status 500 or above gives
                                    // server error, anything else gives the generic failure, e.g.
                                    // a 403 shows login_filed.
                                    if (response == null) {
                                        Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                    } else if (response.code() >= 500) {
                                        Toast.makeText(context, context.getString(R.string.login_server_error), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.login_filed), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else if (response == null) {
                            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        } else if (response.code() >= 500) {
                            Toast.makeText(context, context.getString(R.string.login_server_error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.login_filed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Restores a session from a stored token by fetching, network only, the user record whose _id
     * matches. The token is set on the client before the query is issued so the query runs with
     * it.
     */
    private void loginWithTokenAndUserId(String token, String userObjectId, final LoginListener loginListener) {
        BendQuery query = new BendQuery("_id", BendQuery.BendOperation.Equals, userObjectId);

        BendClient.setAuthToken(token);
        new BendUserCollection().query(query, null, BendLruCache.CachePolicy.NetworkOnly, new BendObjectsListener() {
            @Override
            public void onSuccess(@Nullable Response response, @NonNull List<BendObject> objects, boolean fromCache) {
                // Only the first returned object is used, cast to BendUser and made current.
                if (objects.size() >= 1) {
                    BendUser user = (BendUser) objects.get(0);
                    BendUser.setCurrentUser(user);

                    // Re-applies the locally stored anonymous flag, saves the user, and pushes the
                    // change to the server without any listener for the result.
                    user.put("anonymous", ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous());
                    ChestSharedPreferencesStorage.getInstance().saveUser(user);

                    new BendUserCollection().update(user, null);

                    // Unlike the credential path, the listener is called directly here rather than
                    // posted through a Handler.
                    if (loginListener != null) {
                        loginListener.onLoginSuccess();
                    }
                } else if (loginListener != null) {
                    loginListener.onLoginFailed();
                }
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                // No HTTP response at all means the server was not reached, so the stored user is
                // restored locally; the error is still reported to the listener afterwards.
                if (response == null) {
                    loginOffline();
                }

                if (loginListener != null) {
                    loginListener.onLoginError(response, throwable);
                }
            }

        });
    }

    /**
     * Makes the locally saved user current without contacting the server, and does nothing if none
     * is saved.
     */
    private void loginOffline() {
        BendUser user = ChestSharedPreferencesStorage.getInstance().getUser();

        if (user != null) {
            BendUser.setCurrentUser(user);
            FlurryAgent.setUserId(user.getId());
        }
    }

    /**
     * Runs the blocking Play services lookup on a background thread and hands the id to the
     * observer from onPostExecute on the main thread. The Observable argument is always null. The
     * id is null when unavailable or when one of the three caught exceptions occurs.
     */
    private void retrieveAdId(final Observer observer) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String adId = null;
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (idInfo != null) {
                        adId = idInfo.getId();
                    }
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException exception) {
                    Log.w(TAG, "Error retrieving Advertising ID", exception);
                }
                return adId;
            }

            @Override
            protected void onPostExecute(String adId) {
                if (observer != null) {
                    observer.update(null, adId);
                }
            }

        }.execute();
    }

    /**
     * True only when a current user exists, has an anonymous key, and that value is true.
     */
    private boolean isCurrentUserAnonymous() {
        return BendUser.getCurrentUser() != null && BendUser.getCurrentUser().containsKey("anonymous") && (boolean) BendUser.getCurrentUser().get("anonymous");
    }

    /**
     * Posts the success callback to the calling thread's Looper after a 500 ms delay; a null
     * listener is ignored.
     */
    private void onLoginSuccess(final LoginListener loginListener) {
        if (loginListener == null) {
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginListener.onLoginSuccess();
            }
        }, 500);

    }

    /**
     * Posts the failure to the calling thread's Looper with no delay; a null listener is ignored.
     */
    private void onLoginFailed(final LoginListener loginListener) {
        if (loginListener == null) {
            return;
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loginListener.onLoginFailed();
            }
        });

    }

    private void onLoginError(final Response response, final Throwable throwable, final LoginListener loginListener) {
        if (loginListener == null) {
            return;
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loginListener.onLoginError(response, throwable);
            }
        });
    }

    /**
     * Login result contract: success, a rejected login (no user returned or no matching record),
     * or an error carrying the HTTP response, which is null when none arrived, and the throwable.
     */
    public interface LoginListener {

        void onLoginSuccess();

        void onLoginFailed();

        void onLoginError(Response response, Throwable throwable);
    }

}
