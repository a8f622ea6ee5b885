// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served): keeps the kits the app
// starts and initialises each once; no outside service is contacted.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;

    private final List<Kit> mKits = new ArrayList<>();

    private Fabric() {
    }

    /**
     * Initialises the given kits that are not yet running. Later calls add their new kits to the
     * same instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (kits != null) {
            for (Kit kit : kits) {
                if (kit != null && !sInstance.mKits.contains(kit)) {
                    sInstance.mKits.add(kit);
                    kit.onInitialize(appContext);
                }
            }
        }
        return sInstance;
    }
}
