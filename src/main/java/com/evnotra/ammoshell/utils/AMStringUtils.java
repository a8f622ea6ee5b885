/*
 * Joins one field from each map, or a collection of strings, into a single string. The comma forms
 * wrap every item in single quotes and put commas between them, so values 1 and 2 give "'1','2'".
 */
package com.evnotra.ammoshell.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AMStringUtils {

    /**
     * An empty collection returns "", and a missing field is written as 'null'. The counter check
     * leaves the comma off after the last item.
     */
    public static String mapToCommaSeparatedString(Collection<HashMap<String, Object>> path, String field) {
        if (path.size() == 0) {
            return "";
        }
        StringBuilder strBuilder = new StringBuilder();
        int i = 0;
        for (Map map : path) {
            Object value = map.get(field);
            strBuilder.append("'");
            strBuilder.append(value);
            strBuilder.append("'");
            if (++i < path.size()){
                strBuilder.append(",");
            }
        }
        return strBuilder.toString();
    }

    /**
     * Values are joined with no separator, so 1 and 2 give "12"; an empty collection gives "".
     */
    public static String mapToString(Collection<HashMap<String, Object>> path, String field) {
        StringBuilder strBuilder = new StringBuilder();
        for (Map map : path) {
            Object value = map.get(field);
            strBuilder.append(value);
        }
        return strBuilder.toString();
    }

    public static String mapToCommaSeparatedString(Collection<String> strings) {
        if (strings == null) {
            return "";
        }
        StringBuilder strBuilder = new StringBuilder();
        int i = 0;
        for (String str : strings) {
            strBuilder.append("'");
            strBuilder.append(str);
            strBuilder.append("'");
            if (++i < strings.size()){
                strBuilder.append(",");
            }
        }
        return strBuilder.toString();
    }
}
