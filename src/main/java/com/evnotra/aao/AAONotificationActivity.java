/*
 * Shows a notification payload taken from the launching intent's extras as a non-cancelable alert.
 * When the user accepts, it opens the screen the payload names through AMScreenFactory, passing
 * the nested params bundle as a map. The activity only hosts the dialog: every button finishes it,
 * and it finishes at once when there are no extras.
 */
package com.evnotra.aao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evnotra.ammoshell.ui.AMScreenFactory;

import java.util.HashMap;
import java.util.Map;

public final class AAONotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null) {
            displayAlertDialog(intent.getExtras());
        } else {
            Toast.makeText(this, "No data received", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    private void displayAlertDialog(Bundle extras) {
        final String screen = extras.getString("screen");
        // A missing message becomes empty text, and a missing title falls back to the app name.
        String message = extras.getString("message") != null ? extras.getString("message") : "";
        String title = extras.getString("title") != null ? extras.getString("title") : getString(R.string.app_name);
        final Bundle params = extras.getBundle("params");

        // Not cancelable, so back or an outside tap cannot close the dialog without a button
        // press.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openScreen(screen, params);
                finish();
            }
        };

        String actionButton = extras.getString("actionButton");
        String cancelButton = extras.getString("cancelButton");

        // Button choice, e.g.: no labels give one OK button; a screen with only an action label
        // gives that label plus a default Not Now; no screen with only a cancel label gives View
        // Now plus that cancel label. Every positive button goes through openScreen, which does
        // nothing when screen is empty.
        if (TextUtils.isEmpty(actionButton) && TextUtils.isEmpty(cancelButton)) {
            dialog.setPositiveButton("OK", clickListener);
        } else if (!TextUtils.isEmpty(screen)) {
            actionButton = TextUtils.isEmpty(actionButton) ? "View Now" : actionButton;
            cancelButton = TextUtils.isEmpty(cancelButton) ? "Not Now" : cancelButton;

            dialog.setPositiveButton(actionButton, clickListener);
            dialog.setNegativeButton(cancelButton, cancelListener);
        } else {
            actionButton = TextUtils.isEmpty(actionButton) ? "View Now" : actionButton;
            dialog.setPositiveButton(actionButton, clickListener);
            if (!TextUtils.isEmpty(cancelButton)) {
                dialog.setNegativeButton(cancelButton, cancelListener);
            }
        }
        dialog.create().show();

    }

    /**
     * Starts the factory's intent for a non-empty screen, or shows a toast when the factory
     * returns null.
     */
    private void openScreen(String screen, Bundle bundle) {
        if (TextUtils.isEmpty(screen)) {
            return;
        }
        if (generateIntent(screen, bundle) != null) {
            startActivity(generateIntent(screen, bundle));
        } else {
            Toast.makeText(this, "Could not load screen", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A non-empty screen gets an intent built with the params map; an empty one falls back to the
     * factory's default screen intent.
     */
    private Intent generateIntent(String screen, Bundle extras) {

        if (!TextUtils.isEmpty(screen)) {
            Map<String, Object> params = convertBundleToMap(extras);

            return AMScreenFactory.getInstance().setupActivityIntent(this, screen, params);
        } else {
            return AMScreenFactory.getInstance().getActivityIntent(this, "default");
        }
    }

    /**
     * Copies each top-level key and value into a new map; a null bundle gives an empty map.
     */
    private Map<String, Object> convertBundleToMap(Bundle extras) {
        Map<String, Object> params = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                params.put(key, extras.get(key));
            }
        }
        return params;
    }

}
