/*
 * Parses a JSON array string into a list of AGAMockExamQuestion objects with Gson, using an
 * anonymous TypeToken subclass so the element type survives erasure; a null string yields a null
 * list.
 */
package com.evnotra.aao.data.pattern;

import com.evnotra.aao.model.AGAMockExamQuestion;
import com.evnotra.ammoshell.data.pattern.AMDataPattern;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AGAMockExamsQuestionDataPattern extends AMDataPattern<List<AGAMockExamQuestion>> {
    @Override
    public List<AGAMockExamQuestion> parse(String data) {
        Type listExamsType = new TypeToken<List<AGAMockExamQuestion>>() {}.getType();
        Gson gson = new Gson();
        return gson.fromJson(data, listExamsType);
    }
}
