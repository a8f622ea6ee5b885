/*
 * Calls a named custom server-side function by POSTing the args map to "/rpc/:apiKey/custom/" plus
 * the URL-encoded name, with the caller's cache policy and listener.
 */
package com.melronex.bend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melronex.bend.utils.BendHttpUtils;

import java.util.Map;

public class BendRpc {

    public static void callRpc(@NonNull String rpcName,
                               @Nullable Map args, BendLruCache.CachePolicy cachePolicy, @Nullable final BendJsonListener listener) {

        String rpcPath = "/rpc/:apiKey/custom/" + BendHttpUtils.urlEncodeUTF8(rpcName);

        BendClient.getInstance().send("POST", rpcPath, args, cachePolicy, listener);

    }
}
