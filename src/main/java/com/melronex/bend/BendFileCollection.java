/*
 * Wraps the server's blob endpoints: listing, loading, deleting and saving file records, plus
 * uploading their bytes. Each method builds a URL template under /blob/:apiKey/, hands it to the
 * shared BendClient with a BendJsonListener, and turns the reply's status code into calls on the
 * caller's listener, which may be null. Uploads run in two stages. First save() must succeed,
 * because it merges the server's JSON into the BendFile, and _uploadUrl is read from there. Only
 * then are the bytes sent. The fileName and Bitmap overloads add one more save in front of this
 * chain.
 */
package com.melronex.bend;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melronex.bend.utils.BendHttpUtils;
import com.melronex.bend.utils.BendJsonUtils;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Holds no state, so every call builds its own request and one instance, or a fresh one as the
 * byte upload creates, can serve any number of calls.
 */
public class BendFileCollection {

    //region Query methods

    public void query(@Nullable BendQuery query, @Nullable String[] resolves, BendLruCache.CachePolicy cachePolicy, @Nullable final BendFilesListener listener) {
        // The query string comes first and the resolves list is joined after it with '&', or with
        // '?' when no query was given. A query plus resolves gives
        // /blob/:apiKey/?<query>&<resolves>, and resolves alone gives /blob/:apiKey/?<resolves>.
        String urlTemplate = "/blob/:apiKey/";
        boolean hasQuery = false;
        if (query != null) {
            hasQuery = true;
            urlTemplate += "?" + query.toQueryString();
        }
        if (resolves != null && resolves.length > 0) {
            urlTemplate += (hasQuery ? "&" : "?") + BendHttpUtils.resolvesToString(resolves);
        }

        BendClient.getInstance().send("GET", urlTemplate, null, cachePolicy, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, @Nullable String json, boolean isCache) {
                final ArrayList<BendFile> list = new ArrayList<BendFile>();
                // A cached reply counts as found whatever the response. Any network status other
                // than 200 still reaches onSuccess, with an empty list rather than a failure, so
                // the listener always receives a list object.
                if (isCache || (response != null && response.code() == 200)) { // found
                    list.addAll(BendJsonUtils.bendBlobsFromJson(json));
                }
                if (null != listener) {
                    listener.onSuccess(response, list);
                }
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                if (null != listener) {
                    listener.onFailure(response, t);
                }
            }
        });
    }

    //endregion

    //region Load methods

    public void load(@NonNull String id, @Nullable String[] resolves, BendLruCache.CachePolicy cachePolicy, @Nullable final BendFileListener listener) {
        // The id is URL-encoded before it replaces :id, so characters such as '/' or '?' in an id
        // cannot change the request path.
        String urlTemplate = "/blob/:apiKey/:id/";
        urlTemplate = urlTemplate.replace(":id", BendHttpUtils.urlEncodeUTF8(id));
        if (resolves != null && resolves.length > 0) {
            urlTemplate += "?" + BendHttpUtils.resolvesToString(resolves);
        }
        BendClient.getInstance().send("GET", urlTemplate, null, cachePolicy, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, @Nullable String json, boolean isCache) {
                BendFile bendFile = null;
                // As in query, a non-200 network reply is reported as success with a null
                // BendFile. The isCache flag is passed on so the caller can tell a cached copy
                // from a fresh one.
                if (isCache || (response != null && response.code() == 200)) { // found
                    bendFile = BendJsonUtils.bendBlobFromJson(json);
                }
                if (null != listener) {
                    listener.onSuccess(response, bendFile, isCache);
                }
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                if (null != listener) {
                    listener.onFailure(response, t);
                }
            }
        });
    }

    //endregion

    //region Save methods

    /**
     * Deletes the saved files for a given file id.
     *
     * @param id       The file id
     * @param resolves null if there is no expansions (`_acl`, for example) or string array with the fields
     */
    public void delete(@NonNull String id, @Nullable String[] resolves, @Nullable final BendListener listener) {
        String urlTemplate = "/blob/:apiKey/:id/";
        urlTemplate = urlTemplate.replace(":id", BendHttpUtils.urlEncodeUTF8(id));
        if (resolves != null && resolves.length > 0) {
            urlTemplate += "?" + BendHttpUtils.resolvesToString(resolves);
        }
        BendClient.getInstance().send("DELETE", urlTemplate, null, BendLruCache.CachePolicy.NetworkOnly/*always ask to server*/, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, @Nullable String json, boolean isCache) {
                // Only 204 counts as deleted. Any other status, 200 included, goes to onFailure
                // with a null Throwable, which is how a listener tells a server refusal from a
                // transport error.
                if (isCache || (response != null && response.code() == 204)) { // deleted
                    if (null != listener) {
                        listener.onSuccess(response);
                    }
                } else {
                    // some error
                    if (null != listener) {
                        listener.onFailure(response, null);
                    }
                }
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                if (null != listener) {
                    listener.onFailure(response, t);
                }
            }
        });
    }

    /**
     * Uploads the image data represented by the bitmap.
     */
    public void upload(@NonNull final BendFile bendFile, @NonNull Bitmap bitmap, @Nullable final BendProgressListener listener) {
        // The whole bitmap is encoded into memory as PNG. PNG is lossless, so the quality value of
        // 100 has no effect, and the bytes are labelled image/png for the byte upload.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageArray = stream.toByteArray();
        upload(bendFile, imageArray, "image/png", listener);
    }

    /**
     * Uploads the bytes data.
     */
    public void upload(@NonNull final BendFile bendFile, @NonNull final byte[] data, final String mimeType, @Nullable final BendProgressListener listener) {
        // initiate upload
        bendFile.put("mimeType", mimeType);
        // The size is the byte count as a decimal string, so a 2048-byte array gives "2048". Both
        // fields are set before the save because the BendFile itself is the body that save sends.
        bendFile.put("size", String.valueOf(data.length));
        // The bytes are sent only after this save succeeds. A failed save reaches the listener.
        new BendFileCollection().save(bendFile, null, new BendListener() {
            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                if (null != listener) {
                    listener.onFailure(response, t);
                }
            }

            @Override
            public void onSuccess(@Nullable Response saveResponse) {
        // Read inside onSuccess because _uploadUrl only appears after save() has merged the
        // server's reply into bendFile.
        final String uploadUrl = (String) bendFile.get("_uploadUrl");
        // Progress events from BendClient are forwarded as they arrive, carrying the bytes sent so
        // far and the total.
        BendClient.getInstance().upload(uploadUrl, data, mimeType, new BendProgressListener() {
            @Override
            public void onSuccess(@Nullable Response response) {
                // Unlike save, this stage accepts only 200. Any other status, or a null response,
                // goes to onFailure with a null Throwable.
                if (response != null && response.code() == 200) {
                    // success
                    if (null != listener) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (null != listener) {
                        listener.onFailure(response, null);
                    }
                }
            }

            @Override
            public void onProgress(long bytesSent, long totalBytes) {
                if (null != listener) {
                    listener.onProgress(bytesSent, totalBytes);
                }
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                if (null != listener) {
                    listener.onFailure(response, t);
                }
            }
        });
            }
        });
    }


    public void upload(@NonNull final String fileName, final boolean isPublic, @NonNull final byte[] data, final String mimeType, @Nullable final BendFileProgressListener listener) {
        // Creates a record with the given name and visibility and saves it, then runs the byte
        // upload, which itself saves the same object again before sending the data.
        final BendFile bendFile = new BendFile(isPublic);
        bendFile.setFileName(fileName);
        save(bendFile, null, new BendListener() {
            @Override
            public void onSuccess(@Nullable Response response) {
                upload(bendFile, data, mimeType, new BendProgressListener() {
                    @Override
                    public void onSuccess(@Nullable Response response) {
                        if (null != listener) {
                            // The caller gets back the same BendFile instance, now holding
                            // whatever fields the server returned from the saves.
                            listener.onSuccess(response, bendFile);
                        }
                    }

                    @Override
                    public void onProgress(long bytesSent, long totalBytes) {
                        if (null != listener) {
                            listener.onProgress(bytesSent, totalBytes);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                        if (null != listener) {
                            listener.onFailure(response, t);
                        }
                    }
                });

            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                if (null != listener) {
                    listener.onFailure(response, t);
                }
            }
        });
    }

    /**
     * uploads the bitmap
     */
    public void upload(@NonNull final Bitmap bitmap, @Nullable String fileName, final boolean isPublic, final @Nullable String workflow, @Nullable final BendFileProgressListener listener) {
        // Same chain as the byte overload above, but for a bitmap with an optional workflow. The
        // bitmap is PNG-encoded only after the first save succeeds, so a failed save costs no
        // encoding.
        final BendFile bendFile = new BendFile(isPublic);
        bendFile.setFileName(fileName);
        bendFile.setWorkflow(workflow);
        save(bendFile, null, new BendListener() {
            @Override
            public void onSuccess(@Nullable Response response) {
                upload(bendFile, bitmap, new BendProgressListener() {
                    @Override
                    public void onSuccess(@Nullable Response response) {
                        if (null != listener) {
                            listener.onSuccess(response, bendFile);
                        }
                    }

                    @Override
                    public void onProgress(long bytesSent, long totalBytes) {
                        if (null != listener) {
                            listener.onProgress(bytesSent, totalBytes);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                        if (null != listener) {
                            listener.onFailure(response, t);
                        }
                    }
                });

            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                if (null != listener) {
                    listener.onFailure(response, t);
                }
            }
        });
    }

    /**
     * Saves (Inserts or Updates) a given bendFile.
     *
     * @param bendFile The bendFile
     */
    public void save(@NonNull final BendFile bendFile, @Nullable String[] resolves, @Nullable final BendListener listener) {
        // check if it's an update
        String id = bendFile.getId();
        // TextUtils.isEmpty treats null and "" alike. Any non-empty id makes this a PUT to
        // /blob/:apiKey/<id>/, and otherwise it is a POST to /blob/:apiKey/ to create the record.
        boolean isUpdate = !TextUtils.isEmpty(id);

        // build the url template
        String urlTemplate = isUpdate ? "/blob/:apiKey/:id/" : "/blob/:apiKey/";
        if (isUpdate) {
            urlTemplate = urlTemplate.replace(":id", BendHttpUtils.urlEncodeUTF8(id));
        }
        if (resolves != null && resolves.length > 0) {
            urlTemplate += "?" + BendHttpUtils.resolvesToString(resolves);
        }

        String httpVerb = isUpdate ? "PUT" : "POST";
        BendClient.getInstance().send(httpVerb, urlTemplate, bendFile, BendLruCache.CachePolicy.NetworkOnly/*always ask to server*/, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, @Nullable String json, boolean isCache) {
                // Both 200 and 201 count as saved. Any other status goes to onFailure with a null
                // Throwable.
                if (isCache || (response != null && (response.code() == 200 || response.code() == 201))) { // saved
                    // replace the contents from server's result
                    bendFile.putAll(BendJsonUtils.bendBlobFromJson(json));
                    // putAll above overwrites the keys the reply carries and keeps local keys it
                    // lacks. It runs before the listener so the caller sees the updated object.
                    if (null != listener) {
                        listener.onSuccess(response);
                    }
                } else {
                    // some error
                    if (null != listener) {
                        listener.onFailure(response, null);
                    }
                }
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable t) {
                if (null != listener) {
                    listener.onFailure(response, t);
                }
            }
        });
    }

    //endregion
}
