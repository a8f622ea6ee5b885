/*
 * Plain holder whose public fields Gson fills from a collection's JSON raw resource in
 * ChestSynchronizerUtils; the nested enum names the two directions a field-to-column mapping can
 * run.
 */
package com.evnotra.aao.data.sync;

import java.util.HashMap;
import java.util.List;

public class ChestMappingSchema {
    public enum AGAMappingDirection {
        FieldToColumn,
        ColumnToField,
    }

    public String collection;
    public boolean downloadable;
    public List<String> resolvableFields;
    public List<HashMap<String, Object>> downloads;
    public List<HashMap<String, Object>> fields;
    public List<HashMap<String, Object>> ftsFields;
    public List<HashMap<String, Object>> dynamicFields;
}
