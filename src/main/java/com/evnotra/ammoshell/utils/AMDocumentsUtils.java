package com.evnotra.ammoshell.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the app's documents: files stored under the app data directory
 * (context.getApplicationInfo().dataDir), such as downloaded content. Paths may be absolute or
 * relative to that directory. A missing file gives null (or false), never an exception.
 */
public final class AMDocumentsUtils {

    private AMDocumentsUtils() {
    }

    /**
     * Opens the file; the caller closes the stream. Null when there is no such file.
     */
    public static InputStream getStream(Context context, String path) {
        File file = getFile(context, path);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * The file decoded as a bitmap drawable, or null when it is missing or not an image.
     */
    public static Drawable getDrawable(Context context, String path) {
        File file = getFile(context, path);
        if (file == null || !file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    public static boolean isExist(Context context, String path) {
        File file = getFile(context, path);
        return file != null && file.isFile();
    }

    /**
     * The file that the path names: itself when absolute, else under the app data directory.
     */
    public static File getFile(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context.getApplicationInfo().dataDir, path);
    }
}
