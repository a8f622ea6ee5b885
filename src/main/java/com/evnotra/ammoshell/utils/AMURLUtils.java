package com.evnotra.ammoshell.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.sqliteasset.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

public class AMURLUtils {
    /**
     * The max heap in KB divided by 8, so a 256 MB heap gives 32768. Bitmap drawables are sized by
     * their bitmap bytes in KB and other drawables count as 1, so this mostly limits bytes.
     */
    private static LruCache<String, Drawable> mImageMemoryCache = new LruCache<String, Drawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(@NonNull String key, @NonNull Drawable value) {
            // Math.max stops a tiny bitmap, such as a 10x10 ARGB one of 400 bytes, from counting
            // as 0.
            if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
                return Math.max(1, ((BitmapDrawable) value).getBitmap().getByteCount() / 1024);
            }
            return 1;
        }
    };

    /**
     * Goes through getImage, so resources, the cache, assets and data files are all tried; returns
     * null when none of them has the image.
     */
    public static Bitmap getImageBitmap(@NonNull Context context, @NonNull String imageUrl) {
        Bitmap result = null;
        Drawable drawable = getImage(context, imageUrl);
        if (drawable != null) {
            result = drawableToBitmap(drawable);
        }
        return result;
    }

    /**
     * A BitmapDrawable hands back its own bitmap object, which the image cache may also hold. Any
     * other drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size, or 1x1 when the
     * size is unknown, as with color drawables that report -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds have to match the canvas, since a drawable draws only inside its bounds and a new
        // one starts with empty bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Assets are tried first, then the same relative path under the app data directory. A URL that
     * is not a documents URL, or a path found in neither place, returns null.
     */
    public static InputStream getStream(@NonNull Context context, @NonNull String url) {
        InputStream stream = null;
        AMURLType urlType = AMURLType.fromUrl(url);
        switch (urlType) {
            case AssetsOrDocuments: {
                String path = urlType.removeMarkersFromUrl(url);
                // assets folder
                stream = AMAssetsUtils.getStream(context, path);
                //documents folder
                if (stream == null) {
                    stream = AMDocumentsUtils.getStream(context, context.getApplicationInfo().dataDir + "/" + path);
                }
                break;
            }
            case Undefined:
            default:
                break;
        }

        return stream;
    }

    public static Uri getUri(@NonNull Context context, @NonNull String url) {
        Uri uri = null;
        AMURLType urlType = AMURLType.fromUrl(url);
        switch (urlType) {
            case AssetsOrDocuments: {
                String path = urlType.removeMarkersFromUrl(url);
                // assets folder
                if (AMAssetsUtils.isExist(context, path)) {
                    uri = Uri.parse("file:///android_asset/" + path);
                    break;
                }
                //documents folder
                if (AMDocumentsUtils.isExist(context, path)) {
                    uri = Uri.fromFile(new File(context.getApplicationInfo().dataDir + "/" + path));
                    break;
                }
            }
            case Undefined:
            default:
                break;
        }

        return uri;
    }

    public static File getFileForSharing(@NonNull Context context, @NonNull String url) throws IOException {
        File shareFile = new File(context.getFilesDir(), String.format("shared-file.%s", getFileExtension(url)));
        InputStream input = openFileForSharing(context, url);
        FileOutputStream output;
        try {
            output = new FileOutputStream(shareFile);
        } catch (IOException e) {
            close(input);
            throw e;
        }
        copyStream(input, output);
        return shareFile;
    }

    /**
     * Assets are tried first. On IOException the same path is opened under the data directory, and
     * a FileNotFoundException from there goes to the caller.
     */
    private static InputStream openFileForSharing(Context context, String url) throws FileNotFoundException {
        AMURLType urlType = AMURLType.fromUrl(url);
        String path = urlType.removeMarkersFromUrl(url);
        AssetManager assetManager = context.getAssets();
        try {
            return assetManager.open(path);
        } catch (IOException e) {
            return new FileInputStream(new File(context.getApplicationInfo().dataDir, path));
        }
    }

    private static String getFileExtension(String path) {
        int dot = path.lastIndexOf(".");
        return dot > -1 ? path.substring(dot + 1) : "";
    }

    /**
     * Copies in 4 KB chunks until read returns -1. The finally block closes both streams even if a
     * read or write fails.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int read;

            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            close(input);
            close(output);
        }
    }

    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    public static Uri prepareUriForExternalApplication(@NonNull Context context, @NonNull String url) {
        Uri uri = null;
        AMURLType urlType = AMURLType.fromUrl(url);
        switch (urlType) {
            case AssetsOrDocuments: {
                InputStream inputStream = AMURLUtils.getStream(context, url);
                String path = urlType.removeMarkersFromUrl(url);
                String destinationDirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ammoshell/shares";
                String destinationPath = destinationDirName + "/" + path;
                File destinationFile = new File(destinationPath);
                File destinationDir = new File(destinationDirName);
                try {
                    // Sets the shares directory to octal 0755: read, write and execute for the
                    // owner, read and execute for everyone else. A failure is only printed.
                    chmod(destinationDir, 0755);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uri = Uri.fromFile(destinationFile);
                if (!destinationFile.exists()) {
                    File destinationSubDirs = new File(uri.getPath().replace(uri.getLastPathSegment(), ""));
                    // mkdirs returns false for a directory that already exists, so the isDirectory
                    // check lets the copy go ahead in that case.
                    if (inputStream != null && (destinationSubDirs.mkdirs() || destinationSubDirs.isDirectory())) {
                        try {
                            Utils.writeExtractedFileToDisk(inputStream, new FileOutputStream(destinationPath));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case Undefined:
            default:
                break;
        }

        return uri;
    }

    /**
     * Calls the hidden static android.os.FileUtils.setPermissions through reflection, passing -1
     * for both ids, and returns its int result. A missing class or method, or any error during the
     * call, is thrown to the caller.
     */
    public static int chmod(File path, int mode) throws Exception {
        Class fileUtils = Class.forName("android.os.FileUtils");
        Method setPermissions =
                fileUtils.getMethod("setPermissions", String.class, int.class, int.class, int.class);
        return (Integer) setPermissions.invoke(null, path.getAbsolutePath(), mode, -1, -1);
    }

    public static Drawable getImage(@NonNull Context context, @NonNull String imageUrl) {
        Drawable drawable = null;

        if (imageUrl.equals("documents:///mtPhotos//")) return drawable;

        drawable = loadImageDrawableFromRes(context, imageUrl);
        if (drawable != null) return drawable;

        AMURLType urlType = AMURLType.fromUrl(imageUrl);
        switch (urlType) {
            case AssetsOrDocuments: {
                return getDrawableFromAssets(context, imageUrl, urlType);
            }
            case Http:
                break;
            case Undefined: {
                return getDrawableFromAssets(context, "assets/" + imageUrl, urlType);
            }
            case Sql:
            default:
                break;
        }

        return drawable;
    }

    public static Drawable getDrawableFromAssets(@NonNull Context context, @NonNull String imageUrl, AMURLType urlType) {
        Drawable drawable = mImageMemoryCache.get(imageUrl);
        if (drawable != null) {
            return drawable;
        }

        String path = null;
        try {
            // URLDecoder turns "%20" and "+" into spaces, so "a%20b.png" is read as "a b.png".
            // A malformed escape such as a lone "%" is caught and leaves the drawable null.
            path = URLDecoder.decode(urlType.removeMarkersFromUrl(imageUrl), "UTF-8");
            // assets folder
            drawable = AMAssetsUtils.getDrawable(context, path);

            //documents folder
            if (drawable == null) {
                drawable = AMDocumentsUtils.getDrawable(context, context.getApplicationInfo().dataDir + "/" + path);
            }

            if (drawable != null) {
                mImageMemoryCache.put(imageUrl, drawable);
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    public static void loadImage(@NonNull Context context, @NonNull ImageView imageView, @NonNull String imageUrl) {
        if (loadImageFromRes(context, imageView, imageUrl)) return;

        AMURLType urlType = AMURLType.fromUrl(imageUrl);
        switch (urlType) {
            case AssetsOrDocuments: {
                Drawable drawable = mImageMemoryCache.get(imageUrl);
                if (drawable == null) {
                    String path = urlType.removeMarkersFromUrl(imageUrl);
                    try {
                        String encodedPath;
                        try {
                            encodedPath = URLDecoder.decode(path, "UTF-8");
                        } catch (IllegalArgumentException e) {
                            // A malformed escape such as a lone "%" is looked up as written.
                            encodedPath = path;
                        }
                        String substitutedSpacePath = path.replace(" ", "%20");
                        // assets folder
                        drawable = AMAssetsUtils.getDrawable(context, encodedPath);
                        if (drawable == null) {
                            drawable = AMAssetsUtils.getDrawable(context, substitutedSpacePath);
                        }
                        if (drawable == null) {
                            drawable = AMAssetsUtils.getDrawable(context, path);
                        }
                        //documents folder
                        if (drawable == null) {
                            drawable = AMDocumentsUtils.getDrawable(context, context.getApplicationInfo().dataDir + "/" + encodedPath);
                        }
                        if (drawable == null) {
                            drawable = AMDocumentsUtils.getDrawable(context, context.getApplicationInfo().dataDir + "/" + substitutedSpacePath);
                        }
                        if (drawable == null) {
                            drawable = AMDocumentsUtils.getDrawable(context, context.getApplicationInfo().dataDir + "/" + path);
                        }

                        if (drawable != null) {
                            mImageMemoryCache.put(imageUrl, drawable);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                imageView.setImageDrawable(drawable);
                break;
            }
            case Http:
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
                break;
            case Sql:
                break;
            case Undefined:
            default:
                break;
        }
    }

    public static boolean loadImageFromRes(@NonNull Context context, @NonNull ImageView imageView, @NonNull String imageUrl) {
        imageUrl = imageUrl.replace("documents:///assets/", "");
        imageUrl = imageUrl.replace(".png","");
        int imageId = context.getResources().getIdentifier(imageUrl,"drawable", context.getPackageName());
        if (imageId != 0){
            imageView.setImageResource(imageId);
            return true;
        }
        return false;
    }

    /**
     * Uses the same name mapping as loadImageFromRes but returns the resource drawable, or null.
     * getImage calls it before any asset lookup.
     */
    public static Drawable loadImageDrawableFromRes(@NonNull Context context, @NonNull String imageUrl){
        imageUrl = imageUrl.replace("documents:///assets/", "");
        imageUrl = imageUrl.replace(".png","");
        int imageId = context.getResources().getIdentifier(imageUrl,"drawable", context.getPackageName());
        if (imageId != 0){
            return  context.getResources().getDrawable(imageId);
        }
        return null;
    }

    /**
     * Only documents URLs are read, and only from assets, not from the data directory; every other
     * type returns null.
     */
    public static String loadJson(@NonNull Context context, @NonNull String url) {
        String content = null;

        AMURLType urlType = AMURLType.fromUrl(url);

        switch (urlType) {
            case AssetsOrDocuments: {
                content = AMAssetsUtils.getContent(context, urlType.removeMarkersFromUrl(url));
                break;
            }
            case Http:
            case Sql:
            case Undefined:
            default:
                break;
        }

        return content;
    }

    /**
     * Drops every cached drawable; views already showing one keep it.
     */
    public static void cleanCache() {
        mImageMemoryCache.evictAll();
    }

    /**
     * fromUrl checks only the first three types, in order, so it never returns Market, and
     * play.google.com links come back as Http.
     */
    public enum AMURLType {
        AssetsOrDocuments(new String[]{"documents:///", "documents://"}),
        Http(new String[]{"http://", "https://"}),
        Sql(new String[]{"sql://"}),
        Undefined(null),
        Market(new String[]{"http://play.google.com/", "https://play.google.com/"});

        public String[] markers;

        AMURLType(String[] markers) {
            this.markers = markers;
        }

        /**
         * Only the first marker the URL starts with is removed. Undefined has null markers and
         * returns the URL unchanged.
         */
        public String removeMarkersFromUrl(String url) {
            if (markers == null) return url;

            for (String marker : markers) {
                if (url.startsWith(marker)) {
                    url = url.replace(marker, "");
                    break;
                }
            }
            return  url;
        }

        private static boolean doesUrlMatchMarkers(String url, String[] markers) {
            boolean result = false;

            for (String marker : markers) {
                result = url.startsWith(marker);
                if (result) {
                    break;
                }
            }

            return result;
        }

        public static AMURLType fromUrl(String url) {
            AMURLType type = Undefined;

            if (doesUrlMatchMarkers(url, AssetsOrDocuments.markers)) {
                type = AssetsOrDocuments;
            } else if (doesUrlMatchMarkers(url, Http.markers)) {
                type = Http;
            } else if (doesUrlMatchMarkers(url, Sql.markers)) {
                type = Sql;
            }

            return type;
        }
    }
}
