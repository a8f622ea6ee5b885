/*
 * Keeps a static registry from type strings to Fragment subclasses; registerFragment adds or
 * replaces an entry, and getClass returns the registered class, or plain Fragment when the type is
 * null or not registered.
 */
package com.evnotra.ammoshell.json;

import android.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class AMFragmentDeserializer {
    static private Map<String, Class<? extends Fragment>> sRegistry = new HashMap<String, Class<? extends Fragment>>();

    static public  Class<? extends Fragment> getClass(String type) {
        Class<? extends Fragment> ret = Fragment.class;

        if(type!=null) {
            if ((ret = sRegistry.get(type))==null) ret = Fragment.class;
        }
        return ret;
    }

    static public  void registerFragment(String type, Class<? extends Fragment> clazz) {
        sRegistry.put(type, clazz);
    }

}
