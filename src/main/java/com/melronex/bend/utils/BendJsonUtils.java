/*
 * Turns JSON text into the library's model objects by way of Gson. Parsing goes through
 * mapFromJson for a single object or mapsFromJson for an array, and the resulting HashMaps are
 * wrapped in BendObject, BendUser, BendFile, or a caller-supplied class. Null or empty JSON yields
 * an empty map or list, while malformed JSON is not caught. mapToJson goes the other way,
 * serializing a map.
 */
package com.melronex.bend.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melronex.bend.BendFile;
import com.melronex.bend.BendObject;
import com.melronex.bend.BendUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BendJsonUtils {

    /**
     * The class must have an accessible no-argument constructor and be a BendObject type, or the
     * cast fails. If instantiation fails, the error is printed and null is returned.
     */
    @Nullable
    public static BendObject customBendObjectFromMap(@NonNull Map map, @NonNull Class cls) {
        BendObject bendObject = null;
        try {
            bendObject = (BendObject) cls.newInstance();
            bendObject.putAll(map);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return bendObject;
    }

    @NonNull
    public static BendObject bendObjectFromJson(@Nullable String json) {
        Map map = mapFromJson(json);
        return new BendObject(map);
    }

    @NonNull
    public static BendUser bendUserFromJson(@Nullable String json) {
        Map map = mapFromJson(json);
        return new BendUser(map);
    }

    @NonNull
    public static BendFile bendBlobFromJson(@Nullable String json) {
        Map map = mapFromJson(json);
        return new BendFile(map);
    }

    @NonNull
    public static ArrayList<BendObject> bendObjectsFromJson(@Nullable String json) {
        ArrayList<HashMap<String, Object>> maps = mapsFromJson(json);
        ArrayList<BendObject> bendObjects = new ArrayList<>();
        for (Map map : maps) {
            bendObjects.add(new BendObject(map));
        }
        return bendObjects;
    }

    /**
     * The list can contain null entries when cls cannot be instantiated, since the result of
     * customBendObjectFromMap is added unchecked.
     */
    @NonNull
    public static ArrayList<BendObject> customBendObjectsFromJson(@Nullable String json, @NonNull Class cls) {
        ArrayList<HashMap<String, Object>> maps = mapsFromJson(json);
        ArrayList<BendObject> bendObjects = new ArrayList<>();
        for (Map map : maps) {
            bendObjects.add(customBendObjectFromMap(map, cls));
        }
        return bendObjects;
    }

    @NonNull
    public static ArrayList<BendUser> bendUsersFromJson(@Nullable String json) {
        ArrayList<HashMap<String, Object>> maps = mapsFromJson(json);
        ArrayList<BendUser> bendUsers = new ArrayList<>();
        for (Map map : maps) {
            bendUsers.add(new BendUser(map));
        }
        return bendUsers;
    }

    @NonNull
    public static ArrayList<BendFile> bendBlobsFromJson(@Nullable String json) {
        ArrayList<HashMap<String, Object>> maps = mapsFromJson(json);
        ArrayList<BendFile> bendFiles = new ArrayList<>();
        for (Map map : maps) {
            bendFiles.add(new BendFile(map));
        }
        return bendFiles;
    }

    @NonNull
    public static String mapToJson(@NonNull Map map) {
        Gson gson = new Gson();
        return gson.toJson(map, Map.class);
    }

    /**
     * Gson returns null for null or empty input, which is replaced by an empty HashMap. With an
     * Object value type, JSON numbers come back as Double, e.g. 5 becomes 5.0.
     */
    @NonNull
    public static Map<String, Object> mapFromJson(@Nullable String json) {
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(json, type);

        if(map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Same as mapFromJson, but for a top-level JSON array; null or empty input gives an empty
     * list.
     */
    @NonNull
    public static ArrayList<HashMap<String, Object>> mapsFromJson(@Nullable String json) {
        Type type = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();
        Gson gson = new Gson();
        ArrayList<HashMap<String, Object>> maps = gson.fromJson(json, type);

        if(maps == null) {
            maps = new ArrayList<>();
        }
        return maps;
    }

}
