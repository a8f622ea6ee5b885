/*
 * Serializable custom template record; fromMap copies _id, code and name from a database row map,
 * each through DBDataParser.getNotNull.
 */
package com.evnotra.ammoshell.model;

import com.evnotra.ammoshell.db.DBDataParser;

import java.io.Serializable;
import java.util.Map;

public class AMCustomTemplate implements Serializable {
    public String _id;
    public String name;
    public String code;

    public static AMCustomTemplate fromMap(Map<String, Object> userData) {
        AMCustomTemplate customPage = new AMCustomTemplate();
        customPage._id = DBDataParser.getNotNull(userData, "_id");
        customPage.code = DBDataParser.getNotNull(userData, "code");
        customPage.name = DBDataParser.getNotNull(userData, "name");
        return customPage;
    }
}
