package com.melronex.bend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melronex.bend.utils.BendHttpUtils;
import com.melronex.bend.utils.BendJsonUtils;
import com.squareup.okhttp.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * This handles User collection operations.
 *
 * @see BendUser
 */
public class BendUserCollection extends BendBaseCollection {

    public BendUserCollection() {
        super("user", BendUser.class);
    }

    private BendUserCollection(String collectionName) {
        super(collectionName);
    }

    /**
     * Log in into SDK using a username and password
     *
     * @param username Username
     * @param password Password
     * @param listener Event listener to process the response.
     */
    public void login(@NonNull final String username, @NonNull final String password, @Nullable final BendUserListener listener) {

        // The credentials map is built inline and handed to the private login, which sets the auth
        // token and the current user.
        login(new HashMap<String, Object>() {{
            put("username", username);
            put("password", password);
        }}, new BendUserListener() {
            @Override
            public void onSuccess(@Nullable Response response, @Nullable BendUser user, boolean fromCache) {
                // The current user is the object parsed from the login response, so the password
                // entered here is put back on it before the listener runs. The listener receives
                // getCurrentUser(), not the user argument.
                BendUser.getCurrentUser().setPassword(password);
                if (listener != null)
                    listener.onSuccess(response, BendUser.getCurrentUser(), fromCache);
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                if (listener != null)
                    listener.onFailure(response, error);
            }
        });
    }

    /**
     * Sends the login request anonymously; on success stores the auth token and sets the current user.
     *
     * @param params   Login parameters.
     * @param listener Event listener to process the response.
     */
    private void login(@NonNull final Map<String, Object> params, @Nullable final BendUserListener listener) {
        // The login request is sent from inside BendClient.runAnonymously, as are create and
        // delete below.
        BendClient.runAnonymously(new Runnable() {
            @Override
            public void run() {
                BendClient.getInstance().send("POST", "/user/:apiKey/login/", params, BendLruCache.CachePolicy.NetworkOnly, new BendJsonListener() {
                    @Override
                    public void onSuccess(@Nullable Response response, String body, boolean fromCache) {
                        // Cached answers skip the check. A network answer needs status 200;
                        // anything else goes to onFailure with a null error.
                        if (!fromCache && (response == null || response.code() != 200)) {
                            if (listener != null)
                                listener.onFailure(response, null);
                            return;
                        }
                        BendUser user = BendJsonUtils.bendUserFromJson(body);
                        // The token comes from the "authtoken" entry of the user's metadata. It is
                        // set before setCurrentUser, so the installation sync that call starts
                        // begins after the new token is in place.
                        BendClient.setAuthToken((String) user.getBmd().get("authtoken"));
                        BendUser.setCurrentUser(user);
                        if (listener != null)
                            listener.onSuccess(response, user, fromCache);
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                        if (listener != null)
                            listener.onFailure(response, error);
                    }
                });
            }
        });
    }

    /**
     * Bypasses the normal login process and sets the given user as the current user.
     *
     * @param userIdentifier User to log in into the SDK.
     */
    public void forceLogin(BendUser userIdentifier) {
        // Only the current user changes, and the installation is synced as in setCurrentUser. The
        // auth token from any earlier login stays as it was.
        BendUser.setCurrentUser(userIdentifier);
    }

    /**
     * Log out from the sdk.
     */
    public void logout() {
        // Clearing the user also unsets the installation's user and starts its sync; the token is
        // cleared after that.
        BendUser.setCurrentUser(null);
        BendClient.setAuthToken(null);
    }

    /**
     * Creates a new user and logs it in.
     *
     * @param username Username
     * @param password Password
     * @param listener Event listener to process the response.
     */
    public void signup(@NonNull final String username, @NonNull final String password, @Nullable final BendUserListener listener) {
        // Two requests in a row: create, then a normal login with the same credentials. If create
        // succeeds and login fails, the account exists but the listener only gets onFailure.
        BendUser user = new BendUser(username, password);
        create(user, new BendListener() {
            @Override
            public void onSuccess(@Nullable Response response) {
                login(username, password, new BendUserListener() {

                    @Override
                    public void onSuccess(@Nullable Response response, @Nullable BendUser user, boolean fromCache) {
                        if (listener != null)
                            listener.onSuccess(response, user, fromCache);
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                        if (listener != null)
                            listener.onFailure(response, error);
                    }
                });
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                if (listener != null)
                    listener.onFailure(response, error);
            }
        });
    }

    /**
     * Registers a new user.
     *
     * @param user     User to be registered.
     * @param listener Event listener to process the response.
     */
    public void create(@NonNull final BendUser user, @Nullable final BendListener listener) {
        BendClient.runAnonymously(new Runnable() {
            @Override
            public void run() {
                BendClient.getInstance().send("POST", "/user/:apiKey/", user, BendLruCache.CachePolicy.NetworkOnly, new BendJsonListener() {
                    @Override
                    public void onSuccess(@Nullable Response response, String body, boolean fromCache) {
                        // Cached answers skip the check; registration counts only with status 201.
                        if (!fromCache && (response == null || response.code() != 201)) {
                            if (listener != null)
                                listener.onFailure(response, null);
                            return;
                        }
                        BendUser userRegistered = BendJsonUtils.bendUserFromJson(body);
                        // The server's fields are merged into the caller's user object, and keys
                        // it did not return are kept.
                        user.putAll(userRegistered);
                        if (listener != null)
                            listener.onSuccess(response);
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                        if (listener != null)
                            listener.onFailure(response, error);
                    }
                });
            }
        });
    }

    /**
     * Deletes a user.
     *
     * @param user     Current BendUser to be deleted.
     * @param listener Event listener to process the response.
     */
    public void delete(@NonNull final BendUser user, @Nullable final BendListener listener) {
        // The id goes in URL-encoded, with no trailing slash. The user object is sent as the
        // DELETE body.
        final String path = String.format("/user/:apiKey/%s", BendHttpUtils.urlEncodeUTF8(user.getId()));

        BendClient.runAnonymously(new Runnable() {
            @Override
            public void run() {
                BendClient.getInstance().send("DELETE", path, user, BendLruCache.CachePolicy.NetworkOnly, new BendJsonListener() {
                    @Override
                    public void onSuccess(@Nullable Response response, String body, boolean fromCache) {
                        // Success means status 204, and the body is ignored.
                        if (!fromCache && (response == null || response.code() != 204)) {
                            if (listener != null)
                                listener.onFailure(response, null);
                            return;
                        }

                        if (listener != null)
                            listener.onSuccess(response);
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                        if (listener != null)
                            listener.onFailure(response, error);
                    }
                });
            }
        });
    }

    /**
     * Updates the information of a given user.
     *
     * @param user     Current BendUser to be updated.
     * @param listener Event listener to process the response.
     */
    public void update(@NonNull final BendUser user, @Nullable final BendListener listener) {
        final String path = String.format("/user/:apiKey/%s", BendHttpUtils.urlEncodeUTF8(user.getId()));
        // Unlike create and delete, update is not wrapped in runAnonymously.
        BendClient.getInstance().send("PUT", path, user, BendLruCache.CachePolicy.NetworkOnly, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, String body, boolean fromCache) {
                // A network answer needs status 200; anything else goes to onFailure with a null
                // error.
                if (!fromCache && (response == null || response.code() != 200)) {
                    if (listener != null)
                        listener.onFailure(response, null);
                    return;
                }

                BendUser updatedUser = BendJsonUtils.bendUserFromJson(body);
                // The server's fields are merged into the passed user in place; the listener only
                // gets the response.
                user.putAll(updatedUser);

                if (listener != null)
                    listener.onSuccess(response);
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                if (listener != null)
                    listener.onFailure(response, error);
            }
        });
    }

    /**
     * Retrieve a user by its identifier.
     *
     * @param id       Unique Identifier of the user.
     * @param options  Options to send with the load request.
     * @param listener Listener to process the response.
     */
    public void load(@NonNull final String id, @Nullable String[] options, final BendLruCache.CachePolicy cachePolicy, @Nullable final BendUserListener listener) {
        String resourceRoute = "/user/:apiKey/:id/".replace(":id", BendHttpUtils.urlEncodeUTF8(id));
        if (options != null && options.length > 0) {
            String q = BendHttpUtils.resolvesToString(options);
            resourceRoute = String.format("%s?%s", resourceRoute, q);
        }

        // The caller's cache policy applies, and a cache hit skips the status check.
        BendClient.getInstance().send("GET", resourceRoute, null, cachePolicy, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, String body, boolean fromCache) {
                if (!fromCache && (response == null || response.code() != 200)) {
                    if (listener != null)
                        listener.onFailure(response, null);
                    return;
                }

                BendUser bendUser = BendJsonUtils.bendUserFromJson(body);

                if (listener != null)
                    listener.onSuccess(response, bendUser, fromCache);
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                if (listener != null)
                    listener.onFailure(response, error);
            }
        });
    }

    /**
     * Retrieve a user by its email.
     *
     * @param email    Email of the intended user to retrieve.
     * @param listener Listener to process the response.
     */
    public void lookupByEmail(@NonNull final String email, @Nullable final BendUserListener listener) {
        // Builds the one-entry query {"email": email} for lookup().
        lookup(new HashMap<String, Object>() {{
            put("email", email);
        }}, listener);
    }

    /**
     * Retrieve a user by its username.
     *
     * @param username Username of the intended user to retrieve.
     * @param listener Listener to process the response.
     */
    public void lookupByUsername(@NonNull final String username, @Nullable final BendUserListener listener) {
        lookup(new HashMap<String, Object>() {{
            put("username", username);
        }}, listener);
    }

    /**
     * Retrieve a user by different search parameters.
     *
     * @param query    A dictionary which represents the search criteria.
     * @param listener Listener to process the response.
     */
    public void lookup(@NonNull final Map<String, Object> query, @Nullable final BendUserListener listener) {
        // Always a network call. The answer must have status 200, and its body is parsed as a
        // single user.
        BendClient.getInstance().send("POST", "/user/:apiKey/_lookup", query, BendLruCache.CachePolicy.NetworkOnly, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, String body, boolean fromCache) {
                if (!fromCache && (response == null || response.code() != 200)) {
                    if (listener != null)
                        listener.onFailure(response, null);
                    return;
                }
                BendUser bendUser = BendJsonUtils.bendUserFromJson(body);

                if (listener != null)
                    listener.onSuccess(response, bendUser, fromCache);
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                if (listener != null)
                    listener.onFailure(response, error);
            }
        });
    }


}
