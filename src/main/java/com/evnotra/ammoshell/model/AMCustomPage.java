/*
 * Serializable custom page record that fromMap fills from a database row map.
 */
package com.evnotra.ammoshell.model;

import com.evnotra.ammoshell.db.DBDataParser;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AMCustomPage implements Serializable {
    public String _id;
    public String name;
    public String content;
    public String templateID;
    public List<AMVariable> variables;

    public static AMCustomPage fromMap(Map<String, Object> userData) {
        AMCustomPage customPage = new AMCustomPage();
        customPage._id = DBDataParser.getNotNull(userData, "_id");
        customPage.content = DBDataParser.getNotNull(userData, "content");
        customPage.name = DBDataParser.getNotNull(userData, "name");
        // templateID is read through getNullable, while _id, content and name use getNotNull;
        // variables is not set here and stays null.
        customPage.templateID = DBDataParser.getNullable(userData, "templateID");
        return customPage;
    }
}
