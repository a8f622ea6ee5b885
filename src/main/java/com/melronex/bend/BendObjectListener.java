package com.melronex.bend;

import androidx.annotation.Nullable;

import com.squareup.okhttp.Response;

/**
 * Listener to be used when making calls to Data collection.
 *
 * @see BendObjectCollection
 */
public interface BendObjectListener {


    /**
     * Called when the server responded the call, independently of the response's body.
     *
     * @param response Response object of the request.
     * @param body     BendObject returned by the server response.
     */
    void onSuccess(@Nullable Response response, @Nullable BendObject body, boolean fromCache);

    /**
     * Called when there is an error on the client side or the server responded with a response code different that the expected.
     *
     * @param response Response object of the request.
     * @param error    Exception thrown or null in case the server responded with a non 2xx code.
     */
    void onFailure(@Nullable Response response, @Nullable Throwable error);
}
