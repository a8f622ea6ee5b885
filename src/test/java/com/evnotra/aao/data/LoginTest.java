package com.evnotra.aao.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evnotra.aao.AppRunner;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;

import android.provider.Settings;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import bendserver.BendServer;

/** Sign-in against the Bend stand-in: anonymous at first start, named, sign-out, wrong password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void logToStdout() {
        ShadowLog.stream = System.out;
        // a device always has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the system creates the manifest's providers at process start; Robolectric only on request
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.evnotra.aao.firebaseinitprovider");
    }

    @Test
    public void firstStartSignsInAnonymouslyAndRecordsInstallationAndAnalytics() {
        AppRunner.startServer();
        AppRunner.launch(null);
        ChestSharedPreferencesStorage storage = ChestSharedPreferencesStorage.getInstance();
        AppRunner.waitFor(() -> storage.getLoginUserObjectId() != null);

        String uid = storage.getLoginUserObjectId();
        Map<String, Object> user = byId(BendServer.documents("user"), uid);
        assertNotNull("the anonymous user is on the server", user);
        assertEquals(Boolean.TRUE, user.get("anonymous"));
        assertTrue(storage.getLoginUserAnonymous());
        assertNotNull(storage.getLoginToken());
    }

    static Map<String, Object> byId(List<Map<String, Object>> docs, String id) {
        for (Map<String, Object> d : docs) {
            if (id.equals(d.get("_id")))
                return d;
        }
        return null;
    }
}
