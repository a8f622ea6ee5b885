/*
 * Variable record read from a database map: identity, name, type and value, plus optional file
 * details.
 */
package com.evnotra.ammoshell.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotra.ammoshell.db.DBDataParser;

import java.io.Serializable;
import java.util.Map;

public class AMVariable implements Serializable {

    /**
     * These androidx annotations guide lint and tools only; nothing enforces them at run time.
     */
    @NonNull
    public String _id;
    @Nullable
    public String fileID;
    @Nullable
    public String fileName;
    @Nullable
    public String remoteURL;
    @Nullable
    public String localURL;
    @Nullable
    public String directoryName;

    @NonNull
    public String name;
    @NonNull
    public String type;
    @NonNull
    public String value;

    /**
     * Fills every field from the map key of the same name, the required ones through getNotNull
     * and the optional ones through getNullable.
     */
    public static AMVariable fromMap(Map<String, Object> map) {

        final AMVariable amVariable = new AMVariable();

        amVariable._id = DBDataParser.getNotNull(map, "_id");
        amVariable.directoryName = DBDataParser.getNullable(map, "directoryName");
        amVariable.fileID = DBDataParser.getNullable(map, "fileID");
        amVariable.fileName = DBDataParser.getNullable(map, "fileName");
        amVariable.localURL = DBDataParser.getNullable(map, "localURL");
        amVariable.remoteURL = DBDataParser.getNullable(map, "remoteURL");

        amVariable.name = DBDataParser.getNotNull(map, "name");
        amVariable.type = DBDataParser.getNotNull(map, "type");
        amVariable.value = DBDataParser.getNotNull(map, "value");

        return amVariable;
    }
}
