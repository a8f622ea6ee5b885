package com.evnotra.ammoshell.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files bundled in the APK's assets. Paths are relative to the assets folder; leading
 * slashes are ignored, so "/app_data/x" and "app_data/x" name the same asset. A missing asset
 * gives null (or false), never an exception.
 */
public final class AMAssetsUtils {

    private AMAssetsUtils() {
    }

    /**
     * Opens the asset; the caller closes the stream. Null when there is no such asset.
     */
    public static InputStream getStream(Context context, String path) {
        String assetPath = toAssetPath(path);
        if (assetPath == null || assetPath.isEmpty()) {
            return null;
        }
        try {
            return context.getAssets().open(assetPath);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isExist(Context context, String path) {
        InputStream stream = getStream(context, path);
        if (stream == null) {
            return false;
        }
        closeQuietly(stream);
        return true;
    }

    /**
     * The whole asset as UTF-8 text, or null when it is missing or cannot be read.
     */
    public static String getContent(Context context, String path) {
        InputStream stream = getStream(context, path);
        if (stream == null) {
            return null;
        }
        try {
            return AMFileInteractor.toString(stream, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The asset decoded as a bitmap drawable, or null when it is missing or not an image.
     */
    public static Drawable getDrawable(Context context, String path) {
        InputStream stream = getStream(context, path);
        if (stream == null) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
        } finally {
            closeQuietly(stream);
        }
    }

    private static String toAssetPath(String path) {
        if (path == null) {
            return null;
        }
        int start = 0;
        while (start < path.length() && path.charAt(start) == '/') {
            start++;
        }
        return path.substring(start);
    }

    private static void closeQuietly(InputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
