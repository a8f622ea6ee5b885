/*
 * Parses a JSON array of objects into a list of string-keyed maps with Gson; nested values stay
 * generic, so JSON numbers arrive as Double and objects as maps.
 */
package com.evnotra.aao.data.pattern;

import com.evnotra.ammoshell.data.pattern.AMDataPattern;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class AGAQuestionDetailsDataPattern extends AMDataPattern<List<Map<String, Object>>> {
    @Override
    public List<Map<String, Object>> parse(String data) {

        Type arrayType = new TypeToken<List<Map<String, Object>>>() {}.getType();
        Gson gson = new Gson();

        return gson.fromJson(data, arrayType);
    }
}
