/*
 * Reads typed values from the column maps that AMDatabaseTool produces, going through toString, so
 * Long, Double and String values are all handled the same way.
 */
package com.evnotra.ammoshell.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class DBDataParser {

	/**
	 * A missing key or null value throws NullPointerException.
	 */
	@NonNull
	public static String get(Map<String, Object> map, String key) { return map.get(key).toString(); }

	/**
	 * Returns 0 when the map is null or the value is missing; a Long 12 gives 12, but a Double
	 * 12.0 throws NumberFormatException.
	 */
	public static int getInt(Map<String, Object> map, String key) {
		int i = 0;
		if (map != null && map.get(key) != null) {
			i = Integer.valueOf(map.get(key).toString());
		}
		return i;
	}

	@NonNull
	public static String getNotNull(Map<String, Object> map, String key) {
		return map.get(key) != null?map.get(key).toString():"";
	}

    @NonNull
    public static String getNotNull(Map<String, Object> map, String key, String def) {
        return map.get(key) != null?map.get(key).toString():def;
    }

	/**
	 * True only for the text "1" or "true"; an integer column holding 1 is a Long whose text is
	 * "1".
	 */
	public static boolean getBool(Map<String, Object> map, String key) {
		return map.get(key) != null && ((map.get(key).toString().equals("1") ||
				map.get(key).toString().equals("true")));
	}

	@Nullable
	public static String getNullable(Map<String, Object> map, String key) {
		return map.get(key) != null ? map.get(key).toString() : null;
	}

}
