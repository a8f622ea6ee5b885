/*
 * Loads per-collection mapping schemas from JSON raw resources named after the collection and
 * keeps them in a static map, so each resource is read and parsed with Gson at most once per
 * process when it succeeds.
 */
package com.evnotra.aao.data.sync;

import android.content.Context;
import android.util.Log;

import androidx.annotation.RawRes;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

public class ChestSynchronizerUtils {

    private static HashMap<String, ChestMappingSchema> sMappingSchemas = new HashMap<String, ChestMappingSchema>();

    /**
     * Returns null when no raw resource matches the name or reading or parsing throws; the
     * exception is only logged and is thrown before the put, so nothing is cached and the next
     * call tries again.
     */
    public static ChestMappingSchema getMappingSchema(Context context, String collectionName) {
        // Getting mapping object
        ChestMappingSchema mappingSchema = sMappingSchemas.get(collectionName);
        if (mappingSchema == null) {
            // mapping not cached
            try {
                // getting schema json resource id
                int res = context.getResources().getIdentifier("raw/" + collectionName, null, context.getPackageName());

                // try to get raw res as a string
                String mappingSchemaString = ChestSynchronizerUtils.readRawResource(context, res);

                // creating schema object
                mappingSchema = new Gson().fromJson(mappingSchemaString, ChestMappingSchema.class);

                // adding schema object to cache
                sMappingSchemas.put(collectionName, mappingSchema);

            } catch (Exception e) {
                Log.w("ChestSynchronizerUtils", String.format("Mapping schema for '%s' not found", collectionName), e);
            }
        }

        return mappingSchema;
    }

    private static String readRawResource(Context context, @RawRes int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            // The stream is decoded as UTF-8 in chunks of up to 1024 chars; an IOException while
            // reading is printed and whatever was read so far is returned.
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return writer.toString();
    }
}
