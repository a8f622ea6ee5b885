/*
 * Reads the display size and maps the device density to a bucket whose fixed factor converts
 * between dip and pixels.
 */
package com.evnotra.ammoshell.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenUtil {
    public enum ScreenDensity {
        LDPI(0.75f),
        MDPI(1.0f),
        HDPI(1.5f),
        XHDPI(2.0f),
        XXHDPI(3.0f),
        XXXHDPI(4.0f);

        private float factor;

        ScreenDensity(float factor) {
            this.factor = factor;
        }

        /**
         * Example: at XHDPI (factor 2.0), 16 dip gives 32 px, and toDip reverses it.
         */
        public float toPixels(float dip) {
            return dip * factor;
        }

        public float toDip(float px) {
            return px / factor;
        }
    }

    public static int[] getSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Returned as a pair of pixels, width first, then height.
        return new int[]{point.x, point.y};
    }

    public static ScreenDensity getScreenDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        // Uses exact float equality, so a density such as 2.625 matches none of these values and
        // falls through to XXXHDPI, as does anything above 3.0.
        if (density == 0.75f) {
            return ScreenDensity.LDPI;
        } else if (density == 1.0f) {
            return ScreenDensity.MDPI;
        } else if (density == 1.5f) {
            return ScreenDensity.HDPI;
        } else if (density == 2.0f) {
            return ScreenDensity.XHDPI;
        } else if (density == 3.0f) {
            return ScreenDensity.XXHDPI;
        } else {
            return ScreenDensity.XXXHDPI;
        }
    }
}
