/*
 * Callback for file listings, whose result list is declared non-null though it may be empty.
 */
package com.melronex.bend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.okhttp.Response;

import java.util.List;

public interface BendFilesListener {
    void onSuccess(@Nullable Response response, @NonNull List<BendFile> bendFiles);

    void onFailure(@Nullable Response response, @Nullable Throwable t);
}
