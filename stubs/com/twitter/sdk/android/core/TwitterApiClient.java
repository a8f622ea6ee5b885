// Stand-in for com.twitter.sdk.android.core.TwitterApiClient (Twitter Kit, not served): a Retrofit
// client whose services call the Twitter API's paths on the local Bend stand-in server
// (<base>/twitter/...), since Twitter itself can't be reached here.
package com.twitter.sdk.android.core;

import com.google.gson.Gson;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.IOException;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class TwitterApiClient {

    private final StatusesService statusesService;

    /**
     * @param baseUrl address of the server, e.g. http://127.0.0.1:8090
     */
    public TwitterApiClient(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(new GsonConverterFactory(new Gson()))
                .build();
        statusesService = retrofit.create(StatusesService.class);
    }

    public StatusesService getStatusesService() {
        return statusesService;
    }

    /**
     * Reads response bodies as JSON into the declared type.
     */
    private static final class GsonConverterFactory extends Converter.Factory {
        private final Gson gson;

        GsonConverterFactory(Gson gson) {
            this.gson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    try (Reader reader = value.charStream()) {
                        return gson.fromJson(reader, type);
                    } catch (com.google.gson.JsonParseException e) {
                        throw new IOException("Unreadable response", e);
                    }
                }
            };
        }
    }
}
