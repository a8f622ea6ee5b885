package com.evnotra.ammoshell.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evnotra.ammoshell.ui.AMScreenFactory;

/**
 * Opens a screen from a deep link "scheme://screen-url", for instance
 * "cse://qa-question-list?title=Chapter%201": the part after "://" is a screen url for
 * AMScreenFactory. The scheme itself only marks the link.
 */
public final class AMDeepLinker {

    private static final String TAG = AMDeepLinker.class.getSimpleName();

    private AMDeepLinker() {
    }

    /**
     * @return true when a screen was started; false for an empty link or a screen type that no
     * activity is registered for
     */
    public static boolean openScreenByUrl(Context context, Uri uri) {
        String screenUrl = getScreenUrl(uri);
        if (TextUtils.isEmpty(screenUrl)) {
            return false;
        }

        Intent intent = AMScreenFactory.getInstance().setupActivityIntent(context, screenUrl, null);
        if (intent == null) {
            Log.w(TAG, "No screen registered for " + screenUrl);
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * The link without its "scheme://" prefix; a link without a scheme is returned whole, null
     * stays null.
     */
    public static String getScreenUrl(Uri uri) {
        if (uri == null) {
            return null;
        }
        String url = uri.toString();
        String scheme = uri.getScheme();
        if (scheme != null && url.startsWith(scheme + "://")) {
            return url.substring(scheme.length() + 3);
        }
        if (scheme != null && url.startsWith(scheme + ":")) {
            return url.substring(scheme.length() + 1);
        }
        return url;
    }
}
