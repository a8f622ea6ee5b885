/*
 * Loads an icon drawable from a path. Image paths are first rewritten to their @3x variant. The
 * result is looked up through the assets helper, and if that gives null, the same relative path is
 * tried under the app's data directory.
 */
package com.evnotra.aao.ui.activity.survey.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evnotra.ammoshell.utils.AMAssetsUtils;
import com.evnotra.ammoshell.utils.AMDocumentsUtils;
import com.evnotra.ammoshell.utils.AMURLUtils;

final class DrawableHelper {

    private final Context context;

    DrawableHelper(final Context context) {
        this.context = context;
    }

    Drawable getIcon( final String path ) {
        return loadDrawable(path);
    }

    private Drawable loadDrawable( final String path ) {
        String pathRespectingResolution = getPathRespectingResolution(AMURLUtils.AMURLType.AssetsOrDocuments.removeMarkersFromUrl(path));

        // A null from the assets lookup triggers the fallback lookup, and the second lookup's
        // result is returned unchanged.
        Drawable result = AMAssetsUtils.getDrawable(context, pathRespectingResolution);
        if (result == null) {
            pathRespectingResolution = context.getApplicationInfo().dataDir + "/" + pathRespectingResolution;
            result = AMDocumentsUtils.getDrawable(context, pathRespectingResolution);
        }

        return result;
    }

    // Points image paths at their @3x variant
    private static String getPathRespectingResolution(final String path) {
        String imageExt = null;

        if (path.endsWith(".png")) {
            imageExt = ".png";
        } else if (path.endsWith(".jpg")) {
            imageExt = ".jpg";
        } else if (path.endsWith(".jpeg")) {
            imageExt = ".jpeg";
        }

        return imageExt != null ? path.replace(imageExt, String.format("@3x%s", imageExt)) : path;
    }

}
