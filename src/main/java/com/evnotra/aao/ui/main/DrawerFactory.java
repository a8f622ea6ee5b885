/*
 * Builds the fragment for a drawer item. It resolves a class from the item's lowercased name
 * through `AMFragmentDeserializer`, creates it with `newInstance`, and attaches the item's name
 * and content as arguments. One lazily created instance serves all callers. Instantiation and
 * access failures are printed and turned into a null return.
 */
package com.evnotra.aao.ui.main;

import android.app.Fragment;
import android.os.Bundle;

import com.evnotra.aao.ui.main.model.DrawerItem;
import com.evnotra.ammoshell.json.AMFragmentDeserializer;

import java.util.Locale;

/**
 * Factory class for instantiating fragments displayed by DrawerActivity
 */
public class DrawerFactory {

    private static DrawerFactory instance;
    private final static Object syncObj = new Object();


    private DrawerFactory() {

    }

    public static DrawerFactory getInstance() {
        // The lock makes concurrent first calls share a single instance.
        synchronized (syncObj) {
            if (instance == null)
                instance = new DrawerFactory();
            return instance;
        }
    }

    public Fragment instantiateFragment(DrawerItem item) {

        try {
            // `Locale.ROOT` keeps the lookup key the same whatever the device language is.
            Class<?> screenClass = AMFragmentDeserializer.getClass(item.getName()
                    .toLowerCase(Locale.ROOT));
            Fragment fragment = (Fragment) screenClass.newInstance();

            Bundle bundle = new Bundle();
            bundle.putString("name", item.getName());
            // The created fragment can read its drawer name and content back from the "name" and
            // "content" arguments.
            bundle.putSerializable("content", item.getContent());
            fragment.setArguments(bundle);
            return fragment;

        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Reached only after a reflection failure, so callers must handle a null fragment.
        return null;

    }
}
