/*
 * Question or content entry read from a raw database map. It has set, collection and display
 * fields, and it also keeps every raw entry in userFields.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.db.DBDataParser;

import java.util.HashMap;
import java.util.Map;

public class ChestQuestion {
    /**
     * The two itemType kinds. DEFAULT_TYPE is passed to DBDataParser as the fallback value for
     * itemType.
     */
    public static final String TYPE_CONTENT = "content";
    public static final String TYPE_QUESTION = "question";
    public static final String DEFAULT_TYPE = TYPE_QUESTION;

    public String id;
    public boolean compactAnswers;
    public String setId;
    public String setPosition;
    public String title;
    public String setTitle;
    public String topics;
    public String collection;
    public boolean disabled;
    public int number;
    public String collectionID;
    public String icon;
    public String itemType;

    public Map<String, Object> userFields = new HashMap<>();


    public static ChestQuestion fromMap(HashMap<String, Object> map) {
        ChestQuestion question = new ChestQuestion();
        // number is parsed from its text form, so 5 or "5" gives 5 and a missing key gives 0. A
        // decimal value such as 5.0 throws NumberFormatException.
        question.number = map.get("number") != null ? Integer.valueOf(map.get("number").toString()) : 0;

        question.id = DBDataParser.getNotNull(map, "_id");
        question.topics = DBDataParser.getNotNull(map, "topics");
        question.collection = DBDataParser.getNotNull(map, "collection");
        question.title = DBDataParser.getNotNull(map, "title");
        question.collectionID = DBDataParser.getNotNull(map, "collectionID");
        question.disabled = DBDataParser.getBool(map, "disabled");
        question.setId = DBDataParser.getNotNull(map, "setId");
        question.setTitle = DBDataParser.getNotNull(map, "setTitle");
        question.setPosition = DBDataParser.getNotNull(map, "setPosition");
        question.compactAnswers = DBDataParser.getBool(map, "compactAnswers");
        question.itemType = DBDataParser.getNotNull(map, "itemType", DEFAULT_TYPE);
        question.icon = DBDataParser.getNullable(map, "icon");

        // Every raw entry is copied into userFields, including the entries already mapped to
        // fields above. This lets callers reach keys that this class does not model as fields.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            question.userFields.put(entry.getKey(), entry.getValue());
        }

        return question;
    }

}
