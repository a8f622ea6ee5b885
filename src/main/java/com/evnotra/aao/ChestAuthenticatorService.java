/*
 * Backs the sync account. onBind hands out the binder of the ChestAuthenticator built in onCreate,
 * which Android calls first. getAccount builds the Chest Sync account, taking its type from a
 * string resource rather than from ACCOUNT_TYPE.
 */
package com.evnotra.aao;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evnotra.aao.data.sync.auth.ChestAuthenticator;

/**
 * A bound Service that instantiates the authenticator
 * when started.
 */
public class ChestAuthenticatorService extends Service {

    public final static String ACCOUNT_NAME = "Chest Sync";
    /**
     * Equal to the application id.
     */
    public final static String ACCOUNT_TYPE = BuildConfig.APPLICATION_ID;

    private ChestAuthenticator mAuthenticator;

    public static Account getAccount(Context context) {

        final String accountName = "Chest Sync";
        final String accountType = context.getString(R.string.account_type);

        return new Account(accountName, accountType);
    }

    @Override
    public void onCreate() {
        mAuthenticator = new ChestAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
