/*
 * Wraps three remote calls in static methods: a password reset, a second reset variant and account
 * creation. Each method sends a parameter map over the network only and turns the asynchronous
 * callback into a small listener interface. A success callback is still checked for an HTTP status
 * outside 200–299, and such a status is reported as a failure; a null response on the success path
 * counts as success. Account creation also maps failure statuses to a title and message pair.
 * Every listener call is guarded, so a null listener simply drops the outcome.
 */
package com.evnotra.ammoshell.utils;

import androidx.annotation.Nullable;

import com.melronex.bend.BendJsonListener;
import com.melronex.bend.BendLruCache;
import com.melronex.bend.BendRpc;
import com.squareup.okhttp.Response;

import java.util.HashMap;

public class BendClientExtended {
    /**
     * Outcome of a reset request; neither callback carries any detail about why it failed.
     */
    public interface RestorePasswordListener{
        void onSuccess();
        void onFailure();
    }
    public static void restorePassword(String email, final RestorePasswordListener listener) {
        // Sends the address under the key "username", unlike the "email" key used by the other two
        // calls.
        BendRpc.callRpc("reset-password",
                new HashMap<String, Object>() {
                    {
                        put("username", email);
                     }
                },
                BendLruCache.CachePolicy.NetworkOnly,
                new BendJsonListener() {
                    @Override
                    public void onSuccess(@Nullable Response response, @Nullable String json, boolean fromCache) {
                        // A success callback can still carry an error status. For example, code
                        // 404 passes the >= 300 test and goes to onFailure, while 204 falls
                        // through to onSuccess.
                        if (response != null && (response.code() >= 300 || response.code() < 200)) {
                            if (listener != null) listener.onFailure();
                        } else if (listener != null) listener.onSuccess();
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                        if (listener != null) listener.onFailure();
                    }
                });
    }
/**
 * Same flow as restorePassword, but it calls "chest-reset-password" and puts the address under
 * "email".
 */
public static void chestRestorePassword(String email, final RestorePasswordListener listener) {
    BendRpc.callRpc("chest-reset-password",
            new HashMap<String, Object>() {
                {
                    put("email", email);
                }
            },
            BendLruCache.CachePolicy.NetworkOnly,
            new BendJsonListener() {
                @Override
                public void onSuccess(@Nullable Response response, @Nullable String json, boolean fromCache) {
                    if (response != null && (response.code() >= 300 || response.code() < 200)) {
                        if (listener != null) listener.onFailure();
                    } else if (listener != null) listener.onSuccess();
                }

                @Override
                public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                    if (listener != null) listener.onFailure();
                }
            });
}
    /**
     * onFailure receives a user-facing title and message chosen from the response status.
     */
    public interface CreateAccListener{
        void onSuccess();
        void onFailure(String title, String error);
    }
    public static void chestCreateAcc(
            String firstname,
            String lastname,
            String email,
            String password,
            String professionalcategory,
            final CreateAccListener listener) {
        // Each parameter must be effectively final, because the double-brace map initializer is an
        // anonymous class that captures them.
        BendRpc.callRpc("chest-create-account",
                    new HashMap<String, Object>() {
                        {
                            put("email", email);
                            put("password", password);
                            put("firstname", firstname);
                            put("lastname", lastname);
                            put("professionalcategory", professionalcategory);
                        }
                    },
                    BendLruCache.CachePolicy.NetworkOnly,
                    new BendJsonListener() {
                        @Override
                        public void onSuccess(@Nullable Response response, @Nullable String json, boolean fromCache) {
                            if (response != null && (response.code() >= 300 || response.code() < 200)) {
                                // An error status that reaches the success callback gets the same
                                // status-to-message mapping as a real failure.
                                if (listener != null) processError(response, listener);
                            } else if (listener != null) listener.onSuccess();
                        }

                        @Override
                        public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                            // response may be null here, and processError reports that as a
                            // generic server error.
                            if (listener != null) processError(response, listener);
                        }

                        // Chooses the text from the status code alone and ignores the JSON body
                        // and any Throwable. For example, 412 yields "Account Exists", while 500
                        // or a null response yields "Server Error".
                        private void processError(@Nullable Response response, CreateAccListener listener){
                            String errorMessage;
                            String title;
                            if (response == null) {
                                title = "Server Error";
                                errorMessage = "Unable to process your request at this time. Please try again later.";
                            }
                            else {
                                if (response.code() == 401) {
                                    title = "Sign-In Failed";
                                    errorMessage = "Please check your credentials and try again.";
                                }
                                else if (response.code() == 400) {
                                    title = "Unable to Sign In";
                                    errorMessage = "Please try again later.";
                                }
                                else if (response.code() == 412) {
                                    title = "Account Exists";
                                    errorMessage = "An account for this user already exists. Please sign in instead.";
                                }
                                else {
                                    title = "Server Error";
                                    errorMessage = "Unable to process your request at this time. Please try again later.";
                                }
                            }
                            listener.onFailure(title, errorMessage);
                        }
                    });
    }
}
