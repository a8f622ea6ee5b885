// Stand-in for the Bend REST backend (no Bend server can be had): the query language of the local
// replacement server — Mongo-style conditions as BendQuery writes them, sorting and dotted paths.
package bendserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Evaluates MongoDB-style filters and sort specs against documents held as plain maps and lists,
 * but only for a subset of MongoDB's operators; anything outside it raises BadQuery instead.
 */
final class Query {

    /** A query the server cannot evaluate; answered as 400. */
    static final class BadQuery extends RuntimeException {
        BadQuery(String message) {
            super(message);
        }
    }

    private Query() {
    }

    /** True when the document meets every condition of the query; null or {} matches all. */
    static boolean matches(Map<String, Object> doc, Map<String, Object> query) {
        if (query == null) {
            return true;
        }
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            String key = entry.getKey();
            Object cond = entry.getValue();
            switch (key) {
                case "$and": {
                    for (Map<String, Object> sub : subQueries(key, cond)) {
                        if (!matches(doc, sub)) {
                            return false;
                        }
                    }
                    break;
                }
                case "$or": {
                    boolean any = false;
                    for (Map<String, Object> sub : subQueries(key, cond)) {
                        if (matches(doc, sub)) {
                            any = true;
                            break;
                        }
                    }
                    if (!any) {
                        return false;
                    }
                    break;
                }
                case "$nor": {
                    for (Map<String, Object> sub : subQueries(key, cond)) {
                        if (matches(doc, sub)) {
                            return false;
                        }
                    }
                    break;
                }
                default:
                    // MongoDB accepts top-level operators such as $expr, $where and $text, but
                    // here every top-level operator except $and, $or and $nor is rejected.
                    if (key.startsWith("$")) {
                        throw new BadQuery("unknown top-level operator " + key);
                    }
                    if (!fieldMatches(values(doc, key), cond)) {
                        return false;
                    }
            }
        }
        return true;
    }

    private static List<Map<String, Object>> subQueries(String op, Object cond) {
        List<Object> list = Json.asList(cond);
        if (list == null || list.isEmpty()) {
            throw new BadQuery(op + " needs a non-empty array");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object item : list) {
            Map<String, Object> m = Json.asMap(item);
            if (m == null) {
                throw new BadQuery(op + " needs an array of objects");
            }
            out.add(m);
        }
        return out;
    }

    private static boolean isOperatorMap(Object cond) {
        Map<String, Object> m = Json.asMap(cond);
        if (m == null || m.isEmpty()) {
            return false;
        }
        for (String k : m.keySet()) {
            if (!k.startsWith("$")) {
                return false;
            }
        }
        return true;
    }

    /**
     * values: what the path reaches in the document (several when it crosses an array); an empty
     * list means the field is missing.
     */
    private static boolean fieldMatches(List<Object> values, Object cond) {
        if (!isOperatorMap(cond)) {
            return equalsAny(values, cond);
        }
        Map<String, Object> ops = Json.asMap(cond);
        for (Map.Entry<String, Object> op : ops.entrySet()) {
            Object arg = op.getValue();
            switch (op.getKey()) {
                case "$eq":
                    if (!equalsAny(values, arg)) return false;
                    break;
                case "$ne":
                    if (equalsAny(values, arg)) return false;
                    break;
                case "$lt":
                    if (!compareAny(values, arg, c -> c < 0)) return false;
                    break;
                case "$lte":
                    if (!compareAny(values, arg, c -> c <= 0)) return false;
                    break;
                case "$gt":
                    if (!compareAny(values, arg, c -> c > 0)) return false;
                    break;
                case "$gte":
                    if (!compareAny(values, arg, c -> c >= 0)) return false;
                    break;
                case "$in": {
                    boolean any = false;
                    for (Object candidate : inList(op.getKey(), arg)) {
                        if (equalsAny(values, candidate)) {
                            any = true;
                            break;
                        }
                    }
                    if (!any) return false;
                    break;
                }
                case "$nin":
                    for (Object candidate : inList(op.getKey(), arg)) {
                        if (equalsAny(values, candidate)) return false;
                    }
                    break;
                case "$all":
                    for (Object candidate : inList(op.getKey(), arg)) {
                        if (!equalsAny(values, candidate)) return false;
                    }
                    break;
                case "$exists": {
                    boolean exists = !values.isEmpty();
                    if (exists != Json.truthy(arg)) return false;
                    break;
                }
                case "$size": {
                    boolean any = false;
                    for (Object v : values) {
                        List<Object> list = Json.asList(v);
                        // MongoDB rejects a $size argument that is not a number, but here such an
                        // argument simply makes the condition fail.
                        if (list != null && arg instanceof Number && list.size() == ((Number) arg).intValue()) {
                            any = true;
                        }
                    }
                    if (!any) return false;
                    break;
                }
                case "$regex":
                    if (!regexAny(values, arg, Json.str(ops.get("$options")))) return false;
                    break;
                case "$options":
                    if (!ops.containsKey("$regex")) throw new BadQuery("$options without $regex");
                    break;
                case "$not":
                    // MongoDB requires $not to hold an operator document or a regex, but here a
                    // plain value is also accepted, so {"$not": 5} acts like {"$ne": 5}.
                    if (fieldMatches(values, arg)) return false;
                    break;
                // Field operators that MongoDB supports but this switch lacks, such as $elemMatch,
                // $type and $mod, end here as BadQuery.
                default:
                    throw new BadQuery("unknown operator " + op.getKey());
            }
        }
        return true;
    }

    private static List<Object> inList(String op, Object arg) {
        List<Object> list = Json.asList(arg);
        if (list == null) {
            throw new BadQuery(op + " needs an array");
        }
        return list;
    }

    /** Equality as Mongo reads it: an array field matches when any element equals the value. */
    private static boolean equalsAny(List<Object> values, Object wanted) {
        if (values.isEmpty()) {
            return wanted == null;
        }
        for (Object v : values) {
            if (same(v, wanted)) {
                return true;
            }
            List<Object> list = Json.asList(v);
            // MongoDB also matches an array query against an element that is itself that array,
            // but here a list is compared only with the whole field, so {"t":[1,2]} misses a
            // document whose t is [[1,2],3].
            if (list != null && !(wanted instanceof List)) {
                for (Object item : list) {
                    if (same(item, wanted)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b) == 0;
        }
        // Key order is ignored here, whereas MongoDB equality on embedded documents needs the same
        // field order, so {"x":1,"y":2} matches {"y":2,"x":1} here but not in MongoDB.
        if (a instanceof Map && b instanceof Map) {
            Map<String, Object> ma = Json.asMap(a);
            Map<String, Object> mb = Json.asMap(b);
            if (ma.size() != mb.size()) return false;
            for (Map.Entry<String, Object> e : ma.entrySet()) {
                if (!mb.containsKey(e.getKey()) || !same(e.getValue(), mb.get(e.getKey()))) return false;
            }
            return true;
        }
        if (a instanceof List && b instanceof List) {
            List<Object> la = Json.asList(a);
            List<Object> lb = Json.asList(b);
            if (la.size() != lb.size()) return false;
            for (int i = 0; i < la.size(); i++) {
                if (!same(la.get(i), lb.get(i))) return false;
            }
            return true;
        }
        return a.equals(b);
    }

    private interface Test {
        boolean ok(int comparison);
    }

    /** Range operators compare only values of the same kind (numbers with numbers, strings with strings). */
    private static boolean compareAny(List<Object> values, Object arg, Test test) {
        for (Object v : values) {
            List<Object> list = Json.asList(v);
            List<Object> candidates = list != null ? list : Collections.singletonList(v);
            for (Object c : candidates) {
                if (c instanceof Number && arg instanceof Number) {
                    if (test.ok(compareNumbers((Number) c, (Number) arg))) return true;
                } else if (c instanceof String && arg instanceof String) {
                    if (test.ok(((String) c).compareTo((String) arg))) return true;
                } else if (c instanceof Boolean && arg instanceof Boolean) {
                    if (test.ok(Boolean.compare((Boolean) c, (Boolean) arg))) return true;
                }
            }
        }
        return false;
    }

    private static boolean regexAny(List<Object> values, Object pattern, String options) {
        if (!(pattern instanceof String)) {
            throw new BadQuery("$regex needs a string");
        }
        int flags = 0;
        if (options != null) {
            for (char c : options.toCharArray()) {
                switch (c) {
                    case 'i': flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE; break;
                    case 'm': flags |= Pattern.MULTILINE; break;
                    case 's': flags |= Pattern.DOTALL; break;
                    case 'x': flags |= Pattern.COMMENTS; break;
                    default: throw new BadQuery("unknown $options flag " + c);
                }
            }
        }
        Pattern p;
        try {
            p = Pattern.compile((String) pattern, flags);
        } catch (PatternSyntaxException e) {
            throw new BadQuery("bad $regex: " + e.getDescription());
        }
        for (Object v : values) {
            List<Object> list = Json.asList(v);
            List<Object> candidates = list != null ? list : Collections.singletonList(v);
            for (Object c : candidates) {
                if (c instanceof String && p.matcher((String) c).find()) {
                    return true;
                }
            }
        }
        return false;
    }

    static int compareNumbers(Number a, Number b) {
        if (isWhole(a) && isWhole(b)) {
            return Long.compare(a.longValue(), b.longValue());
        }
        return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
    }

    private static boolean isWhole(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    /** Every value a dotted path reaches; arrays on the way are walked element by element. */
    static List<Object> values(Object doc, String path) {
        List<Object> current = new ArrayList<>();
        current.add(doc);
        for (String part : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object v : current) {
                collect(v, part, next);
            }
            current = next;
            if (current.isEmpty()) {
                break;
            }
        }
        return current;
    }

    private static void collect(Object v, String part, List<Object> out) {
        Map<String, Object> m = Json.asMap(v);
        if (m != null) {
            if (m.containsKey(part)) {
                out.add(m.get(part));
            }
            return;
        }
        List<Object> list = Json.asList(v);
        if (list != null) {
            if (part.matches("\\d+")) {
                int i = Integer.parseInt(part);
                if (i < list.size()) {
                    out.add(list.get(i));
                }
                return;
            }
            for (Object item : list) {
                Map<String, Object> im = Json.asMap(item);
                if (im != null && im.containsKey(part)) {
                    out.add(im.get(part));
                }
            }
        }
    }

    /** The first value a dotted path reaches, or null. */
    static Object value(Object doc, String path) {
        List<Object> v = values(doc, path);
        return v.isEmpty() ? null : v.get(0);
    }

    /** Sorts in place, stable, by a spec such as {"position":1,"title":-1}. */
    static void sort(List<Map<String, Object>> docs, Map<String, Object> spec) {
        if (spec == null || spec.isEmpty()) {
            return;
        }
        Comparator<Map<String, Object>> cmp = null;
        for (Map.Entry<String, Object> e : spec.entrySet()) {
            final String path = e.getKey();
            final int dir = (e.getValue() instanceof Number && ((Number) e.getValue()).intValue() < 0)
                    || "-1".equals(String.valueOf(e.getValue())) || "desc".equalsIgnoreCase(String.valueOf(e.getValue())) ? -1 : 1;
            // MongoDB sorts an array field by its smallest element ascending and its largest
            // descending, but here the first value the path reaches is used, and a whole array is
            // compared by its JSON text.
            Comparator<Map<String, Object>> c = (a, b) -> dir * order(value(a, path), value(b, path));
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        docs.sort(cmp);
    }

    /** Total order across kinds: missing/null, numbers, strings, objects, arrays, booleans. */
    static int order(Object a, Object b) {
        int ka = kind(a);
        int kb = kind(b);
        if (ka != kb) {
            return Integer.compare(ka, kb);
        }
        switch (ka) {
            case 1: return compareNumbers((Number) a, (Number) b);
            case 2: return ((String) a).compareTo((String) b);
            case 5: return Boolean.compare((Boolean) a, (Boolean) b);
            case 3:
            // MongoDB compares embedded documents and arrays field by field, but here their JSON
            // text is compared character by character, so {"a":10} sorts before {"a":9}.
            case 4: return Json.write(a).compareTo(Json.write(b));
            default: return 0;
        }
    }

    private static int kind(Object v) {
        if (v == null) return 0;
        if (v instanceof Number) return 1;
        if (v instanceof String) return 2;
        if (v instanceof Map) return 3;
        if (v instanceof List) return 4;
        if (v instanceof Boolean) return 5;
        return 2;
    }
}
