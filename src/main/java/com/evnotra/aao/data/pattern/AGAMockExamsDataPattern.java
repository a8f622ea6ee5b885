/*
 * Parses a JSON array string into a list of AGAMockExam objects with Gson, using an anonymous
 * TypeToken subclass so the generic element type survives erasure; null input yields null.
 */
package com.evnotra.aao.data.pattern;

import com.evnotra.aao.model.AGAMockExam;
import com.evnotra.ammoshell.data.pattern.AMDataPattern;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AGAMockExamsDataPattern extends AMDataPattern<List<AGAMockExam>> {
    @Override
    public List<AGAMockExam> parse(String data) {
        Type listExamsType = new TypeToken<List<AGAMockExam>>() {}.getType();
        Gson gson = new Gson();
        return gson.fromJson(data, listExamsType);
    }
}
