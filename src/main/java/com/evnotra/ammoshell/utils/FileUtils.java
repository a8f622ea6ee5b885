/*
 * Copies a bundled asset to a filesystem path on first use, once write-storage permission is held,
 * and then runs chmod on the copy. An existing destination is returned as is, without copying
 * again. A null result means permission was missing and a request was just issued, so the caller
 * must try again after the user answers.
 */
package com.evnotra.ammoshell.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final int BUF_SIZE = 4 * 1024;

    /**
     * Below API 23 this returns true even without the permission. From API 23 on, a missing
     * permission triggers a request with code 1, which needs context to be an Activity.
     */
    private static boolean checkPermissions(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
        else return true;
    }

    public static File copyFileFromAssetsIfNeeded(Context context, String assetFile, String destFileName) throws IOException {
        if(checkPermissions(context)){
            File fileDest = new File(destFileName);
            if(fileDest.exists())
                return fileDest;
            InputStream assetsFile = context.getAssets().open(assetFile);
            try {
                OutputStream out = new FileOutputStream(fileDest);
                try {
                    copy(assetsFile, out);
                } finally {
                    out.close();
                }
            } finally {
                assetsFile.close();
            }
            // Waiting makes the mode change finish before the file is returned. An interrupt
            // restores the thread's interrupt flag rather than dropping it.
            Process chmod = Runtime.getRuntime().exec("chmod 777 " + fileDest.getAbsolutePath());
            try {
                chmod.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return fileDest;
        }
        else return null;
    }

    /**
     * Returns the number of bytes copied, or -1 if either stream is null; it closes neither
     * stream.
     */
    public static long copy(InputStream from,
                            OutputStream to)
        throws IOException {
        if ((from == null) || (to == null)) {
            return -1;
        }
        byte[] buf = new byte[BUF_SIZE];
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }


}
