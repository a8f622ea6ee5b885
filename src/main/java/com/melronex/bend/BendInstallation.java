/*
 * Describes this device's install record and keeps one shared copy of it in a static field that
 * the static methods read and replace. initializeCurrentInstallation fills that copy with device
 * and app details from a Context. Once an auth token exists, synchronizeCurrentInstallation makes
 * sure the record has an id, either by reusing one kept in shared preferences or by creating and
 * saving a new one. It then saves the record with its user resolved. Fields filled on the device
 * are merged over whatever the server returns, so local values win.
 */
package com.melronex.bend;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melronex.bend.utils.BendSharedPreferenceStorage;
import com.squareup.okhttp.Response;

import java.util.Map;
import java.util.UUID;

public class BendInstallation extends BendObject {

    /**
     * Starts with no id. Once an id is obtained this field is swapped for another object rather
     * than changed in place, so a reference taken earlier from getCurrentInstallation does not see
     * that id.
     */
    private static BendInstallation sCurrentInstallation = new BendInstallation();

    private BendInstallation() {
    } // forces to use the `getCurrentInstallation` method

    /**
     * Copy constructor used to wrap a loaded object or to take a snapshot of the shared
     * installation.
     */
    BendInstallation(Map map) {
        super(map);
    }

    @Nullable
    public String getDeviceId() {
        return (String) get("deviceId");
    }

    void setDeviceId(@Nullable String deviceId) {
        setNullOrValue("deviceId", deviceId);
    }

    @Nullable
    public String getDeviceName() {
        return (String) get("deviceName");
    }

    void setDeviceName(@Nullable String deviceName) {
        setNullOrValue("deviceName", deviceName);
    }

    @Nullable
    public String getDeviceVersion() {
        return (String) get("deviceVersion");
    }

    void setDeviceVersion(@Nullable String deviceVersion) {
        setNullOrValue("deviceVersion", deviceVersion);
    }

    @Nullable
    public String getDeviceModel() {
        return (String) get("deviceModel");
    }

    void setDeviceModel(@Nullable String deviceModel) {
        setNullOrValue("deviceModel", deviceModel);
    }

    @Nullable
    public String getAppVersion() {
        return (String) get("appVersion");
    }

    void setAppVersion(@Nullable String appVersion) {
        setNullOrValue("appVersion", appVersion);
    }

    @Nullable
    public String getSystemVersion() {
        return (String) get("systemVersion");
    }

    void setSystemVersion(@Nullable String systemVersion) {
        setNullOrValue("systemVersion", systemVersion);
    }

    @Nullable
    public String getSystemName() {
        return (String) get("systemName");
    }

    void setSystemName(@Nullable String systemName) {
        setNullOrValue("systemName", systemName);
    }

    //region GCM registration id

    @Nullable
    public String getGcmRegistrationId() {
        return (String) get("gcmRegistrationId");
    }

    public void setGcmRegistrationId(@Nullable String gcmRegistrationId) {
        setNullOrValue("gcmRegistrationId", gcmRegistrationId);
    }

    //endregion

    //region User

    void setUser(@Nullable BendUser bendUser) {
        // Null clears the link. Otherwise the user must already have an id, because only a
        // reference made of the collection "user" and that id is stored, never the user's fields.
        if (bendUser == null) {
            remove("user");
        } else {
            if (TextUtils.isEmpty(bendUser.getId())) {
                throw new AssertionError("user's bend object id must be set");
            }
            // The ref to the user
            BendRef ref = new BendRef("user", bendUser.getId());
            put("user", ref);
        }
    }

    @Nullable
    public BendUser getUser() {
        // Reads the stored reference back as a map. Returns null when the key is missing or the
        // reference yields no object.
        if (containsKey("user")) {
            BendRef ref = new BendRef((Map) get("user"));
            BendObject bendObject = ref.getBendObject();
            if (bendObject != null) {
                return new BendUser(bendObject);
            }
        }
        return null;
    }

    //endregion

    //region Current Installation

    /**
     * Gets the current installation associated with this handset.
     */
    @NonNull
    public static BendInstallation getCurrentInstallation() {
        return sCurrentInstallation;
    }

    /**
     * loads the current installation, if not loaded
     */
    private static void loadCurrentInstallationIfNecessary(@Nullable final BendInstallationListener listener) {
        // There are three cases. If an id is already set, it is reported at once with no response.
        // If no id is stored on the device, one is created and saved. If a stored id exists, that
        // record is loaded from the server.
        if (sCurrentInstallation.getId() != null) {
            // current installation was loaded
            if (null != listener) {
                listener.onSuccess(null, sCurrentInstallation, false);
            }
        } else { // can be loaded, or newly created
            String currentInstallationId = BendSharedPreferenceStorage.getInstance().getCurrentInstallationId();
            if (TextUtils.isEmpty(currentInstallationId)) {
                // create new installation
                currentInstallationId = UUID.randomUUID().toString().replace("-", "");
                BendSharedPreferenceStorage.getInstance().setCurrentInstallationId(currentInstallationId);

                // The save works on a copy, so the shared object is untouched unless the save
                // succeeds. On success the shared fields are copied over the snapshot, so local
                // values override the server's, and the snapshot becomes the shared installation.
                final BendInstallation currentInstallationSnapshot = new BendInstallation(sCurrentInstallation);
                currentInstallationSnapshot.setId(currentInstallationId);
                new BendInstallationCollection().save(currentInstallationSnapshot, null, new BendListener() {
                    @Override
                    public void onSuccess(@Nullable Response response) {
                        currentInstallationSnapshot.putAll(sCurrentInstallation);
                        sCurrentInstallation = currentInstallationSnapshot;
                        if (null != listener) {
                            listener.onSuccess(response, sCurrentInstallation, false);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                        if (null != listener) {
                            listener.onFailure(response, t);
                        }
                    }
                });

            } else { // load the current installation
                // This branch only reports what it loaded and leaves the shared installation
                // alone, so merging is up to the caller. A null result means the server has no
                // record for the stored id.
                new BendObjectCollection("installation").load(currentInstallationId, null, BendLruCache.CachePolicy.NetworkOnly, new BendObjectListener() {
                    @Override
                    public void onSuccess(@Nullable Response response, @Nullable BendObject bendObject, boolean isCache) {
                        if (bendObject != null) {
                            BendInstallation bendInstallation = new BendInstallation(bendObject);
                            if (null != listener) {
                                listener.onSuccess(response, bendInstallation, isCache);
                            }
                        } else {
                            if (null != listener) {
                                listener.onSuccess(response, null, isCache);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                        if (null != listener) {
                            listener.onFailure(response, t);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills in the current installation with desired values
     */
    private void fillWithDefaults(@NonNull Context context) {
        // Each setter removes its key when given null, so a platform value that comes back null
        // leaves no entry.
        setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        setDeviceName(Build.MODEL);
        // Tablet or Phone comes from the app's is_tablet boolean resource and is not measured
        // here.
        setDeviceModel(context.getResources().getBoolean(R.bool.is_tablet) ? "Tablet" : "Phone");
        setDeviceVersion(Build.MANUFACTURER + " " + Build.PRODUCT);
        setSystemName("Android");
        // SDK level as a string, so level 30 gives "30".
        setSystemVersion("" + Build.VERSION.SDK_INT);

        try {
            // On NameNotFoundException appVersion stays unset while the fields above are already
            // filled. versionName "2.4" with versionCode 7 gives "2.4.7".
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // e.g. version = 1.0.18 , build-number = 18
            setAppVersion(String.format("%s.%d", pInfo.versionName, pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    static void initializeCurrentInstallation(@NonNull Context context) {
        // Fills the current shared object in place. It must run before synchronizing for the
        // device fields to be present.
        sCurrentInstallation.fillWithDefaults(context);
    }

    /**
     * saves the current installation associated with this handset
     */
    public static void synchronizeCurrentInstallation(@Nullable final BendListener listener) {

        // Without an auth token nothing is sent, and the listener fails with both arguments null.
        if (BendClient.getAuthToken() != null) { // this can be done only when logged in
            // if the current installation has no id yet, load it first
            if (sCurrentInstallation.getId() != null) {
                // Saves a copy, so whatever the save does to its argument does not touch the
                // shared object. It also asks the server to resolve the user reference.
                BendInstallation bendInstallation = new BendInstallation(sCurrentInstallation);
                new BendInstallationCollection().save(bendInstallation, new String[]{"user"}, listener);
            } else {
                // Once this callback has put an object with an id in the shared field, the
                // recursive call below takes the save branch.
                loadCurrentInstallationIfNecessary(new BendInstallationListener() {
                    @Override
                    public void onSuccess(@Nullable Response response, @Nullable BendInstallation bendInstallation, boolean isCache) {

                        // A stored id that the server does not know yet is saved as a new record.
                        if (bendInstallation == null) {
                            // The stored id is non-empty here, because only the load branch
                            // reports null and that branch runs only when preferences hold an id.
                            bendInstallation = new BendInstallation();
                            bendInstallation.setId(BendSharedPreferenceStorage.getInstance().getCurrentInstallationId());
                        }

                        // update the content
                        if (BendInstallation.sCurrentInstallation.size() > 0) {
                            // Device-filled values overwrite the loaded ones, and then the merged
                            // object replaces the shared installation.
                            bendInstallation.putAll(BendInstallation.sCurrentInstallation);
                        }
                        BendInstallation.sCurrentInstallation = bendInstallation;

                        // synchronize again
                        synchronizeCurrentInstallation(listener);
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                        if (null != listener) {
                            listener.onFailure(response, t);
                        }
                    }
                });
            }
        } else {
            // not logged in: notify the listener of the failure
            if (null != listener) {
                listener.onFailure(null, null /*Throwable*/);
            }
        }

    }

    //endregion
}
