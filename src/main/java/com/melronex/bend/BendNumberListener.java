/*
 * Callback for operations that return a single number, with a flag for cached results.
 */
package com.melronex.bend;

import androidx.annotation.Nullable;

import com.squareup.okhttp.Response;

public interface BendNumberListener {
    void onSuccess(@Nullable Response response, @Nullable Number number, boolean isCache);

    void onFailure(@Nullable Response response, @Nullable Throwable t);
}
