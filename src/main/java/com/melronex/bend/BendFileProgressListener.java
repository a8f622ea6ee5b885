/*
 * Callback for uploads that create a file record, reporting byte progress and then the saved
 * record.
 */
package com.melronex.bend;

import androidx.annotation.Nullable;

import com.squareup.okhttp.Response;

public interface BendFileProgressListener {
    void onSuccess(@Nullable Response response, @Nullable BendFile bendFile);

    void onProgress(long bytesSent, long totalBytes);

    void onFailure(@Nullable Response response, @Nullable Throwable t);
}
