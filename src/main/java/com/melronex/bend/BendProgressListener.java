package com.melronex.bend;

import androidx.annotation.Nullable;

import com.squareup.okhttp.Response;

/**
 * This interface reports the response to a file upload request.
 */
public interface BendProgressListener {

    /**
     * Called when the file has been upload successfully.
     *
     * @param response Response object of the request.
     */
    void onSuccess(@Nullable Response response);

    /**
     * Called when there is an error on the client side or the server responded with a response code different that the expected.
     *
     * @param response Response object of the request.
     * @param error    Exception thrown or null in case the server responded with a non 2xx code.
     */
    void onFailure(@Nullable Response response, @Nullable Throwable error);

    /**
     * It periodically gets called during the upload of a file to update the progress
     *
     * @param bytesWritten Bytes written to network pipe
     * @param totalSize    Total Bytes to write
     */
    void onProgress(long bytesWritten, long totalSize);

}
