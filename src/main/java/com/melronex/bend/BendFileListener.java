/*
 * Callback for a single file load. A null file means not found, and isCache flags a cached reply.
 */
package com.melronex.bend;

import androidx.annotation.Nullable;

import com.squareup.okhttp.Response;

public interface BendFileListener {
    void onSuccess(@Nullable Response response, @Nullable BendFile bendFile, boolean isCache);

    void onFailure(@Nullable Response response, @Nullable Throwable t);
}
