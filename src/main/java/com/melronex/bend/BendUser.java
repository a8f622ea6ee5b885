/*
 * A user record kept as BendObject map entries, holding username and password as plain values. A
 * single process-wide current user lives in a static field.
 */
package com.melronex.bend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class BendUser extends BendObject {

    private static BendUser sCurrentUser;

    public BendUser() {
        super();
    }

    public BendUser(@NonNull Map map) {
        super(map);
    }

    public BendUser(@NonNull String username, @NonNull String password) {
        super();
        put("username", username);
        put("password", password);
    }

    public @NonNull String getUsername() {
        return (String) get("username");
    }

    public void setUsername(@NonNull String username) {
        put("username", username);
    }

    public @NonNull String getPassword() {
        return (String) get("password");
    }

    public void setPassword(@NonNull String password) {
        put("password", password);
    }

    public static @Nullable
    BendUser getCurrentUser() {
        return sCurrentUser;
    }

    /**
     * Any change of current user, including to null, is also set on the current installation,
     * which is then synchronized with no callback.
     */
    public static void setCurrentUser(@Nullable BendUser user) {
        sCurrentUser = user;
        BendInstallation.getCurrentInstallation().setUser(sCurrentUser);
        BendInstallation.synchronizeCurrentInstallation(null);
    }
}
