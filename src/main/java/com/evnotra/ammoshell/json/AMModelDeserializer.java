/*
 * Gson deserializer for AMItemStyle that parses the same JSON object twice: once into the typed
 * style, and once into a generic map stored as userInfo, so keys with no matching field stay
 * reachable.
 */
package com.evnotra.ammoshell.json;

import com.evnotra.ammoshell.model.AMItemStyle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class AMModelDeserializer implements JsonDeserializer<AMItemStyle> {
    @Override
    public AMItemStyle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext content) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        // A fresh Gson with no adapters registered, so parsing AMItemStyle here does not call back
        // into this deserializer.
        Gson gson = new GsonBuilder()
                .create();
        AMItemStyle m = gson.fromJson(obj, AMItemStyle.class);
        Map<String, Object> map = gson.fromJson(obj, Map.class);
        m.userInfo = map;

        return m;
    }
}
