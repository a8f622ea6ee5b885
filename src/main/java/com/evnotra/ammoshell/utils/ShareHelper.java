/*
 * Builds and launches share intents: plain-text and email choosers, a feedback email whose subject
 * holds app and device details, and Twitter sharing. Twitter sharing prefers the installed app and
 * otherwise opens the web compose page. shareData chooses between those two Twitter paths by
 * asking which activities accept an image send. shareTheApp rebuilds the chooser from per-app
 * labeled intents so that mail apps get a subject and an email MIME type. The class keeps no state
 * of its own.
 */
package com.evnotra.ammoshell.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.evnotra.ammoshell.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    public static final String EMAIL_TEMPLATE = "";

    public void share(Context context, String title, String message) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");

        context.startActivity(Intent.createChooser(intent, context.getResources().getText(R.string.send_to)));
    }

    public void sendFeedback(Context context, String username, String versionName, int versionCode) {
        Intent intent = new Intent();
        // Falls back to the to_email resource when username is null or empty. The same username
        // also goes into the body, with null replaced by an empty string.
        final String emailTo = TextUtils.isEmpty(username) ? context.getString(R.string.to_email) : username;
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(username == null ? "" : username));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});

        String manufacturer = android.os.Build.BRAND;
        // Capitalises the brand, so "aBCD" becomes "Abcd"; substring(0, 1) needs BRAND to be
        // non-empty.
        manufacturer = manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1).toLowerCase();
        String modelNumber = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String appName = context.getString(R.string.app_name);
        // Passes six string arguments to feedback_subject in this order: app name, version name,
        // version code, brand, model, OS release.
        intent.putExtra(Intent.EXTRA_SUBJECT,
                String.format(context.getString(R.string.feedback_subject),
                        appName, versionName,
                        Integer.toString(versionCode), manufacturer, modelNumber, osVersion));

        intent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(intent, context.getResources().getText(R.string.send_to)));
    }

    public void sendMessage(Activity activity, String email, String subject){
        ShareCompat.IntentBuilder.from(activity)
                .setType("message/rfc822")
                .addEmailTo(email)
                .setSubject(subject)
                .setText(EMAIL_TEMPLATE)
                .setChooserTitle(activity.getResources().getText(R.string.send_to))
                .startChooser();
    }

    public void shareToTwitter(Context context, String message, String ogUrl, String image) {
        // Each part is percent-encoded before it goes into the query string, so spaces or
        // ampersands in the text cannot split the parameters.
        message = Uri.encode(message);
        ogUrl = Uri.encode(ogUrl);
        image = Uri.encode(image);
        String uri = String.format("https://twitter.com/intent/tweet?text=%1$s&url=%2$s&img=%3$s", message, ogUrl, image);

        Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pins the intent to the first resolver whose package starts with "com.twitter". With no
        // match, the VIEW intent is left for the system to resolve.
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        context.startActivity(shareIntent);
    }


    /**
     * In the web fallback, titleTxt becomes the tweet text, messageTxt the url parameter and the
     * image content URI the img parameter.
     */
    public void shareData(Context context, String titleTxt, String messageTxt, String dir, String path, String ext) {
        PackageManager pm = context.getPackageManager();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        boolean hasTwitter = false;
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo info = resInfo.get(i);
            String packageName = info.activityInfo.packageName;
            // Any package name containing "twitter" counts here, while the direct send below
            // targets the one fixed package "com.twitter.android".
            if (packageName.contains("twitter")) {
                hasTwitter = true;
                break;
            }
        }
        File mainImageFile = null;
        // With a null path, neither branch attaches an image.
        if (path != null) {
            AMFileInteractor rec = AMFileInteractor.getInstance(context);
            mainImageFile = rec.getFile(dir, path, ext);
        }
        if (hasTwitter) {
            // Send directly to the Twitter app
            Intent shareIntent1 = new Intent();
            shareIntent1.setAction(Intent.ACTION_SEND);
            shareIntent1.putExtra(Intent.EXTRA_TEXT, titleTxt + " " + messageTxt);
            if (mainImageFile != null) {
                // The authority passed is the app's package name, so a FileProvider must be
                // declared under that authority. The grant flags let the receiving app open the
                // content URI.
                Uri imageUri = FileProvider.getUriForFile(
                        context, context.getPackageName(), mainImageFile);
                shareIntent1.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent1.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            shareIntent1.setType("image/*");
            shareIntent1.setPackage("com.twitter.android");
            context.startActivity(shareIntent1);
        } else {
            String image = "";
            if (mainImageFile != null) {
                Uri imageUri = FileProvider.getUriForFile(
                        context, context.getPackageName(), mainImageFile);
                image = imageUri.toString();
            }
            shareToTwitter(context, titleTxt, messageTxt, image);
        }
    }

    public void shareTheApp(Context context, String title, String message) {

        Resources resources = context.getResources();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // The default chooser wraps the original intent; it is replaced below when no email client
        // matched.
        Intent sendIntent = Intent.createChooser(intent, resources.getString(R.string.share_lbl));
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage each match in a LabeledIntent with its label and icon
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            // A package containing "android.email" becomes the base target of the chooser rather
            // than an extra entry. If several packages match, the last one wins.
            if (packageName.contains("android.email")) {
                intent.setPackage(packageName);
            } else {
                Intent ltIntent = new Intent();
                ltIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                ltIntent.setAction(Intent.ACTION_SEND);

                // Packages containing "android.gm" or "inbox" also get the subject and the
                // message/rfc822 type. All others get only the text and no type.
                if (packageName.contains("android.gm") || packageName.contains("inbox")) {
                    ltIntent.putExtra(Intent.EXTRA_TEXT, message);
                    ltIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    ltIntent.setType("message/rfc822");
                } else {
                    ltIntent.putExtra(Intent.EXTRA_TEXT, message);
                }
                intentList.add(
                        new LabeledIntent(ltIntent,
                                packageName, ri.loadLabel(pm), ri.icon
                        ));
            }
        }

        // Without an email-client match, the first per-app intent becomes the chooser's target so
        // that no app is listed twice.
        if (intent.getPackage() == null && !intentList.isEmpty()) {
            sendIntent = Intent.createChooser(intentList.remove(0), resources.getString(R.string.share_lbl));
        }

        // If the list is empty, the chooser offers only its base target.
        sendIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                intentList.toArray(new LabeledIntent[intentList.size()]));

        context.startActivity(sendIntent);
    }


}
