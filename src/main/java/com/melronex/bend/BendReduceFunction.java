/*
 * Builds reduce steps as JavaScript source text, each paired with an initial value and an output
 * field name. Every template keeps %s slots that jsonStringRepresentationForFunction later fills
 * with the output field name.
 */
package com.melronex.bend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BendReduceFunction {
    String mJsonRepresentation;
    Number mJsonInitValue;
    String mOutputField;

    public BendReduceFunction(String json, Number initValue, String outField) {
        mJsonRepresentation = json;
        mJsonInitValue = initValue;
        mOutputField = outField;
    }

    public String jsonStringRepresentationForFunction(List<String> groupby) {
        return String.format(mJsonRepresentation, outputValueName(null));
    }

    public Map<String, Object> jsonStringRepresentationForInitialValue(List<String> groupby) {
        Map<String, Object> init = new HashMap<>();
        init.put(outputValueName(null), mJsonInitValue);
        return init;
    }

    public String outputValueName(List<String> groupby) {
        return mOutputField;
    }

    public static BendReduceFunction Count() {
        return new BendReduceFunction("function(doc, out) { out.%s++; }", 0, "count");
    }

    public static BendReduceFunction Sum(String field) {
        // The %%s escapes survive this first format as %s, while the field goes in at once. For
        // example, Sum("price") ends up as "out.count = out.count + doc.price" once the function
        // text is produced.
        return new BendReduceFunction(String.format("function(doc, out) { out.%%s = out.%%s + doc.%s; }", field), 0, "count");
    }

    public static BendReduceFunction Min(String field) {
        return new BendReduceFunction(String.format("function(doc, out) { out.%%s = Math.min(out.%%s, doc.%s); }", field), 0, "count");
    }

    public static BendReduceFunction Max(String field) {
        return new BendReduceFunction(String.format("function(doc, out) { out.%%s = Math.max(out.%%s, doc.%s); }", field), 0, "count");
    }

    public static BendReduceFunction Average(String field) {
        // Keeps a running mean, with the count of documents seen so far in out._kcs_count.
        // Starting from out 0, a document with 4 gives (0*0+4)/1 = 4, and a following 6 gives
        // (4*1+6)/2 = 5.
        return new BendReduceFunction(String.format("function(doc, out) {\n" +
                "var count = (out._kcs_count == undefined) ? 0 : out._kcs_count;\n" +
                "out.%%s = (out.%%s * count + doc.%s) / (count + 1);\n" +
                "out._kcs_count = count + 1;\n" +
                "}", field), 0, "count");
    }
}
