package com.evnotra.ammoshell.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * How many users picked each answer of a question, read from a qaAnswerTally row. The row's
 * "tallies" column holds the counts as a JSON array in the order of the question's answer variants
 * (qaAnswerVariant.position), e.g. [12, 30, 5, 3]. It may also arrive already parsed as a list.
 */
public class AMAnswerTally implements Serializable {

    private final List<Integer> counts;

    public AMAnswerTally(List<Integer> counts) {
        this.counts = counts != null ? counts : new ArrayList<Integer>();
    }

    /**
     * An empty map, a missing or unreadable "tallies" value gives a tally with no counts, whose
     * total is 0.
     */
    public static AMAnswerTally fromMap(Map<String, Object> row) {
        List<Integer> counts = new ArrayList<>();
        Object value = row != null ? row.get("tallies") : null;
        List<?> raw = null;
        if (value instanceof List) {
            raw = (List<?>) value;
        } else if (value instanceof Object[]) {
            raw = Arrays.asList((Object[]) value);
        } else if (value != null && value.toString().trim().length() > 0) {
            try {
                raw = new Gson().fromJson(value.toString(), List.class);
            } catch (JsonParseException e) {
                raw = null;
            }
        }
        if (raw != null) {
            for (Object o : raw) {
                counts.add(toCount(o));
            }
        }
        return new AMAnswerTally(counts);
    }

    private static int toCount(Object o) {
        if (o instanceof Number) {
            return Math.max(0, ((Number) o).intValue());
        }
        if (o != null) {
            try {
                return Math.max(0, (int) Double.parseDouble(o.toString()));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Sum of the counts of every answer.
     */
    public int total() {
        int sum = 0;
        for (Integer c : counts) {
            sum += c;
        }
        return sum;
    }

    /**
     * Count for the answer at this position; 0 for a position the row has no count for.
     */
    public int get(int index) {
        if (index < 0 || index >= counts.size()) {
            return 0;
        }
        return counts.get(index);
    }
}
