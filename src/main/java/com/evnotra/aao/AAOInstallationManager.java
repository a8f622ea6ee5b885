/*
 * Pushes the current device installation record to the Bend backend, attaching the Firebase push
 * token, the Android release and the app version, and does nothing until the installation has an
 * id. The record is edited and synchronized inside a Runnable run on behalf of the master account,
 * and the sync result is only logged.
 */
package com.evnotra.aao;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melronex.bend.BendClient;
import com.melronex.bend.BendInstallation;
import com.melronex.bend.BendListener;
import com.squareup.okhttp.Response;

public class AAOInstallationManager {

    private static final String TAG = "AAO_I_M";

    private AAOInstallationManager() {
    }

    static void updateInstallation() {
        if (BendInstallation.getCurrentInstallation().getId() == null) {
            return;
        }
        Log.i("AAO_IM", "Installation ID: " + BendInstallation.getCurrentInstallation().getId());

        // Read on the calling thread before the Runnable is queued, so the captured token is the
        // value at call time.
        final String gcmToken = FirebaseInstanceId.getInstance().getToken();
        BendClient.runOnBehalfOfMaster(new Runnable() {
            @Override
            @SuppressLint("DefaultLocale")
            public void run() {
                BendInstallation.getCurrentInstallation().setGcmRegistrationId(gcmToken);
                BendInstallation.getCurrentInstallation().put("systemVersion", Build.VERSION.RELEASE);
                BendInstallation.getCurrentInstallation().put("appVersion", String.format("%s.%d", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
                BendInstallation.synchronizeCurrentInstallation(new BendListener() {
                    @Override
                    public void onSuccess(@Nullable Response response) {
                        Log.i(TAG, "Success: " + response);
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                        Log.i(TAG, "Failure: " + response);
                    }
                });
            }
        });

    }

}
