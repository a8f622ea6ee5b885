/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed token is written onto the Bend
 * installation record and synchronized, and each incoming message's data map is either broadcast
 * inside the app while it is in the foreground or turned into a tap-to-open notification
 * otherwise. The notification path builds a PendingIntent to SplashActivity that can carry a
 * "screen" value, so "message" and "screen" are the only data keys the background path reads.
 */
package com.evnotra.aao.data.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evnotra.aao.AAOApplication;
import com.evnotra.aao.BuildConfig;
import com.evnotra.aao.R;
import com.evnotra.aao.ui.activity.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melronex.bend.BendInstallation;

import java.util.Locale;
import java.util.Map;

public class AAOFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "AAOFms";
    private static final String AAO_MESSAGE_CHANNEL_ID = "com.evnotra.aao.data.gcm.MESSAGE_CHANNEL";

    // Overriding onNewToken to get the device token
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "FCM Token refreshed");
        // Stores the new token and the system and app versions on the current installation record
        // and saves it. Each refresh overwrites the previous values.
        BendInstallation.getCurrentInstallation().setGcmRegistrationId(token);
        BendInstallation.getCurrentInstallation().put("systemVersion", Build.VERSION.RELEASE);
        // The version string joins name and code, for example name 2.3 with code 41 gives
        // "2.3.41"; the number is formatted with the default locale.
        BendInstallation.getCurrentInstallation().put("appVersion", String.format(Locale.getDefault(), "%s.%d", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        BendInstallation.synchronizeCurrentInstallation(null);
    }

    // Broadcasts the data while the app is in the foreground, otherwise shows a notification
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());

        // Only the data payload is used on either path; the notification part of the message is
        // logged but never read.
        if (AAOApplication.getInstance().isForeground()) {
            sendBroadcast(remoteMessage.getData());
        } else {
            displayNotification(remoteMessage.getData());
        }
    }

    private void sendBroadcast(Map<String, String> data) {
        Intent intent = new Intent();
        intent.setAction("com.evnotra.chest.NOTIFICATION");
        // Setting the package limits delivery to receivers inside this app; every data entry is
        // copied as a String extra under its own key.
        intent.setPackage(getPackageName());
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        sendBroadcast(intent);
    }

    private void displayNotification(Map<String, String> data) {

        PendingIntent pendingIntent = generatePendingIntent(data);
        // A missing "message" key leaves the notification body empty rather than null.
        String message = "";

        if (data.containsKey("message")) {
            message = data.get("message");
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Channels exist only from Android O; creating a channel whose id already exists does
            // not reset the user's settings for it, so repeating this on every message is
            // harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(AAO_MESSAGE_CHANNEL_ID,
                        getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The fixed id 1 means each new notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(1, new NotificationCompat.Builder(this, AAO_MESSAGE_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_aao)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .build());
        }
    }

    private PendingIntent generatePendingIntent(Map<String, String> data) {
        Intent intent = generateIntent(data.get("screen"));
        if (null != intent) {
            // If SplashActivity is already in the task, the activities above it are cleared and it
            // receives this intent instead of a new instance being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras with the latest message's; recent Android versions require a mutability flag such
        // as FLAG_IMMUTABLE.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Intent generateIntent(String screen) {
        Intent intent = new Intent(this, SplashActivity.class);
        // The start_screen extra is added only for a non-null, non-empty screen value, so
        // SplashActivity sees no such extra otherwise.
        if (!TextUtils.isEmpty(screen)) {
            intent.putExtra("start_screen", screen);
        }
        return intent;
    }
}
