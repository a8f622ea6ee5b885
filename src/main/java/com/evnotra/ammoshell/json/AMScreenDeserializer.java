/*
 * Keeps a static registry from type strings to AMScreen subclasses; registerContent adds or
 * replaces an entry, and getClass returns the registered class, or AMScreen itself for a null or
 * unknown type.
 */
package com.evnotra.ammoshell.json;

import com.evnotra.ammoshell.model.AMScreen;

import java.util.HashMap;
import java.util.Map;

public class AMScreenDeserializer {
    static private Map<String, Class<? extends AMScreen>> sRegistry = new HashMap<String, Class<? extends AMScreen>>();

    static public Class<? extends AMScreen> getClass(String type) {
        Class<? extends AMScreen> ret = AMScreen.class;

        if (type != null) {
            if ((ret = sRegistry.get(type)) == null) ret = AMScreen.class;
        }
        return ret;
    }

    static public void registerContent(String type, Class<? extends AMScreen> clazz) {
        sRegistry.put(type, clazz);
    }

}
