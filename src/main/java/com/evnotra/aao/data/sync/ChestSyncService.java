package com.evnotra.aao.data.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service through which the sync adapter framework runs ChestSyncAdapter (declared with
 * res/xml/syncadapter.xml). One adapter serves the whole process.
 */
public class ChestSyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    private static ChestSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new ChestSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
