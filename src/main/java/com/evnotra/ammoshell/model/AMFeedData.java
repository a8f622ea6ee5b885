/*
 * Feed data that keeps the raw items alongside a normalized form: a list of rows, each row a list
 * of maps.
 */
package com.evnotra.ammoshell.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AMFeedData implements Serializable {
    /**
     * Can be List<Object>, where Object can be Map<String, Object> or List<Map<String, Object>>
     */
    public List<Object> items = new ArrayList<Object>();
    public List<List<Map<String, Object>>> normalizedItems = new ArrayList<List<Map<String, Object>>>();
    public AMTimespan displayInTimespan;
    public String json;

    public void setItems(List<Object> filteredJson) {
        normalizedItems.clear();
        items = filteredJson;
        // The first element decides the shape. If it is a Map, all items become one row. Otherwise
        // each item is cast to a row list. For example, [{a},{b}] gives one row of two maps, and
        // [[{a}],[{b}]] gives two rows. A null or empty input leaves normalizedItems empty.
        Object firstObject = (items != null && items.size() > 0) ? items.get(0) : null;
        if (firstObject != null && firstObject instanceof Map) {
            ArrayList<Map<String, Object>> normalizedRow = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> item : (List<Map<String, Object>>) (List) items) {
                normalizedRow.add(item);
            }
            normalizedItems.add(normalizedRow);
        } else if (items != null) {
            for (Object items : items) {
                normalizedItems.add((List<Map<String, Object>>) items);
            }
        }
    }
}
