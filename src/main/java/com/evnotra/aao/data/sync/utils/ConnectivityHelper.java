package com.evnotra.aao.data.sync.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks shared by login and sync.
 */
public final class ConnectivityHelper {

    private ConnectivityHelper() {
    }

    /**
     * True when the active network is connected or about to be; false with no active network.
     */
    public static boolean isConnectedOrIsConnecting(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
