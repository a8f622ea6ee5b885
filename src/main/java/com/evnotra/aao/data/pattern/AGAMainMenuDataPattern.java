/*
 * Parses a JSON array string into a list of AGAMainMenu objects with Gson, using an anonymous
 * TypeToken subclass so the generic element type survives erasure; null input yields null.
 */
package com.evnotra.aao.data.pattern;

import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.ammoshell.data.pattern.AMDataPattern;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AGAMainMenuDataPattern extends AMDataPattern<List<AGAMainMenu>> {
    @Override
    public List<AGAMainMenu> parse(String data) {

        Type arrayType = new TypeToken<List<AGAMainMenu>>() {}.getType();
        Gson gson = new Gson();

        return gson.fromJson(data, arrayType);
    }
}
