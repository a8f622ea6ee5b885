/*
 * Callback for installation loads, where the installation is null if the server had no record.
 */
package com.melronex.bend;

import androidx.annotation.Nullable;

import com.squareup.okhttp.Response;

public interface BendInstallationListener {
    void onSuccess(@Nullable Response response, @Nullable BendInstallation bendInstallation, boolean isCache);

    void onFailure(@Nullable Response response, @Nullable Throwable t);
}
