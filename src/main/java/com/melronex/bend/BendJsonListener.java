/*
 * Low-level callback receiving a reply's raw JSON text and whether it came from cache.
 */
package com.melronex.bend;

import androidx.annotation.Nullable;

import com.squareup.okhttp.Response;

public interface BendJsonListener {
    void onSuccess(@Nullable Response response, @Nullable String json, boolean isCache);

    void onFailure(@Nullable Response response, @Nullable Throwable t);
}
