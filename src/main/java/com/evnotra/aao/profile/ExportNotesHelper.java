/*
 * Puts a notes export behind a check for a signed-in, non-anonymous user and, once the user
 * confirms, asks a remote procedure to email all of that user's notes. exportNotes uses canExport
 * to pick one of two dialogs. Its YES button leads to doExport, while its Sign In button hands
 * control to the caller's SignInHandler, so the caller can run sign-in and later call exportNotes
 * again. The export result is only written to the log, and the user gets no message about it.
 */
package com.evnotra.aao.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evnotra.aao.data.sync.provider.ChestNotesEndpoint;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.melronex.bend.BendJsonListener;
import com.melronex.bend.BendLruCache;
import com.melronex.bend.BendRpc;
import com.melronex.bend.BendUser;
import com.squareup.okhttp.Response;

import java.util.HashMap;
import java.util.Map;

public class ExportNotesHelper {

    private final Context context;
    /**
     * May be null, in which case the Sign In button starts nothing.
     */
    private final SignInHandler handler;

    public ExportNotesHelper(Context context, SignInHandler handler) {
        this.context = context;
        this.handler = handler;
    }


    /**
     * A current user alone is not enough: a login stored as anonymous also fails, so anonymous
     * users get the sign-in dialog.
     */
    private boolean canExport() {
        return BendUser.getCurrentUser() != null && !ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous();
    }

    /**
     * Asks to export all notes by email, or asks to sign in first when no signed-in user is present.
     */
    public void exportNotes() {
        if (canExport()) {
            new AlertDialog.Builder(context)
                    .setTitle("Export Notes")
                    .setMessage("Do you want to export all notes? You will be sent an email of your notes.")
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doExport();
                        }
                    })
                    .create()
                    .show();
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("Export Notes")
                    .setMessage("You must be signed in to export your notes.")
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The null check lets a helper built without a handler still show the
                            // dialog safely.
                            if (handler != null) {
                                handler.handleSignIn();
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }

    private void doExport() {
        ChestNotesEndpoint endpoint = ChestNotesEndpoint.getInstance(context);
        Map<String, Object> params = new HashMap<>();
        BendUser user = BendUser.getCurrentUser();
        // Prefers the user's "email" attribute and falls back to the username, so a user with no
        // email attribute and username "reader01" sends "reader01" as the address.
        String email = (user != null && user.get("email") != null) ? user.get("email").toString() : user.getUsername();
        // The endpoint's product id is sent with the email, so the server knows which product's
        // notes to export.
        params.put("productId", endpoint.getProductId());
        params.put("email", email);
        // The NetworkOnly cache policy asks for the call to go to the server, and it is not
        // answered from a cached result.
        BendRpc.callRpc("qa-export-notes", params, BendLruCache.CachePolicy.NetworkOnly, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, @Nullable String result, boolean isFromCache) {
                // Success is only logged, and the response body in result is not read.
                Log.i("ExportNotesHelper", "Notes exported.");
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                Log.w("ExportNotesHelper", "Error exporting notes.");
            }
        });
    }

    /**
     * Callback the caller supplies to start its own sign-in flow from the export dialog.
     */
    public interface SignInHandler {
        void handleSignIn();
    }
}
