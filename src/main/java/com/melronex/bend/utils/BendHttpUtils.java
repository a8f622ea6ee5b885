/*
 * Builds HTTP request pieces as strings: a Basic authorization value, a comma-joined resolve
 * parameter, and UTF-8 URL-encoded text or query strings. Each method is static and independent,
 * and the encoding failures they catch are printed and turned into null or skipped output rather
 * than thrown.
 */
package com.melronex.bend.utils;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class BendHttpUtils {

    /**
     * Base64-encodes "user:masterKey" as UTF-8 with NO_WRAP, so the value has no line breaks.
     * Returns null only if UTF-8 encoding is reported unsupported.
     */
    @Nullable
    public static String generateBasicAuthHeaderValue(@NonNull String user, @NonNull String masterKey) {
        String userCredentials = String.format("%s:%s", user, masterKey);
        String basicAuth = null;
        try {
            basicAuth = Base64.encodeToString(userCredentials.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return basicAuth;
    }

    /**
     * Produces "resolve=a,b,c" for {"a","b","c"}; an empty array yields just "resolve=". Elements
     * are appended unencoded.
     */
    @NonNull
    public static String resolvesToString(@NonNull String[] resolves) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("resolve=");
        boolean firstResolve = true;
        for (String resolve : resolves) {
            if (firstResolve) {
                stringBuilder.append(resolve);
            } else {
                stringBuilder.append(String.format(",%s", resolve));
            }
            firstResolve = false;
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null instead of throwing when UTF-8 is unsupported, which callers must check.
     */
    @Nullable
    public static String urlEncodeUTF8(@NonNull String stringToEncode) {
        String encodedString = null;
        try {
            encodedString = URLEncoder.encode(stringToEncode, "UTF-8");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
        }
        return encodedString;
    }

    /**
     * Joins entries as key=value pairs separated by "&", in the map's iteration order; an empty
     * map gives "".
     */
    @NonNull
    public static String urlEncodeUTF8(@NonNull Map<String, Object> query) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }

            String key = urlEncodeUTF8(entry.getKey());
            // Every value must be non-null, because toString is called on it directly.
            String value = urlEncodeUTF8(entry.getValue().toString());
            // A pair whose key or value could not be encoded is left out.
            if (key != null && value != null) {
                stringBuilder.append(String.format("%s=%s", key, value));
            }
        }
        return stringBuilder.toString();
    }

}
