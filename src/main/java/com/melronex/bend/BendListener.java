/*
 * Callback for operations that return no data, only the HTTP response or a failure.
 */
package com.melronex.bend;

import androidx.annotation.Nullable;

import com.squareup.okhttp.Response;

public interface BendListener {
    void onSuccess(@Nullable Response response);

    void onFailure(@Nullable Response response, @Nullable Throwable t);
}
