// Stand-in for the Bend REST backend (no Bend server can be had): the save-events work of the local
// replacement server. Each activity event becomes (or updates) one of the user's activity documents,
// keyed as the app keys its local rows, so a repeated event updates instead of duplicating.
package bendserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns each received event into an update of one of the user's activity documents in the Store,
 * keyed by ids such as questionID-userID, so a repeated event overwrites instead of duplicating.
 * An event whose eventID is already in the event log is skipped, and each other event is logged
 * with its outcome text, including ignored or refused ones. apply checks and loops over the events
 * and applyOne picks the work by event name. upsertBase copies the stored document or starts a new
 * one, and save stamps it against the stored version before writing. Mock exam attempts are graded
 * from stored answer variants or the user's earlier attempt, with results per top-level taxonomy
 * topic.
 */
final class Events {

    /** Raw events as received, keyed by eventID (a resent event is applied once). */
    static final String EVENT_LOG = "_event";

    /** The user's activity collections, cleared by QA.Clear (all but the credits). */
    static final String[] ACTIVITY = {"qaUserFavorite", "qaUserAttempt", "qaMockExamAttempt", "qaUserNote",
            "qaUserCredit", "surveyForm"};

    private final Store store;

    Events(Store store) {
        this.store = store;
    }

    /** Applies the events of one save-events call for the user; returns how many were applied. */
    int apply(Map<String, Object> user, Map<String, Object> body) {
        List<Object> events = Json.asList(body.get("events"));
        if (events == null) {
            throw new IllegalArgumentException("events must be an array");
        }
        String uid = (String) user.get("_id");
        int applied = 0;
        for (Object o : events) {
            Map<String, Object> event = Json.asMap(o);
            if (event == null || !(event.get("event") instanceof String)) {
                throw new IllegalArgumentException("every event needs a name");
            }
            String eventId = Json.str(event.get("eventID"));
            if (eventId != null && store.get(EVENT_LOG, eventId) != null) {
                continue; // already applied
            }
            Map<String, Object> params = Json.asMap(event.get("params"));
            if (params == null) {
                params = new LinkedHashMap<>();
            }
            Object occurredAt = event.get("occurredAt") instanceof Number ? event.get("occurredAt") : Store.now();
            String outcome = applyOne(user, uid, (String) event.get("event"), params, occurredAt, event);

            Map<String, Object> logged = new LinkedHashMap<>();
            logged.put("_id", eventId != null ? eventId : Store.newId());
            logged.put("event", event.get("event"));
            logged.put("scope", event.get("scope"));
            logged.put("occurredAt", event.get("occurredAt"));
            logged.put("params", Json.copy(params));
            logged.put("platform", body.get("platform"));
            logged.put("installationID", body.get("installationID"));
            logged.put("user", ref("user", uid));
            logged.put("outcome", outcome);
            Store.stamp(logged, null, uid);
            store.put(EVENT_LOG, logged);
            applied++;
        }
        return applied;
    }

    private String applyOne(Map<String, Object> user, String uid, String name, Map<String, Object> p,
                            Object occurredAt, Map<String, Object> event) {
        switch (name) {
            case "QA.Attempt": {
                String qid = Json.str(p.get("questionID"));
                if (qid == null) return "ignored: no questionID";
                Map<String, Object> doc = upsertBase("qaUserAttempt", qid + "-" + uid, uid, occurredAt);
                doc.put("question", ref("qaQuestion", qid));
                if (p.get("answerID") != null) {
                    doc.put("answer", ref("qaAnswerVariant", Json.str(p.get("answerID"))));
                }
                doc.put("isCorrect", Json.truthy(p.get("isCorrect")));
                if (p.containsKey("label")) {
                    doc.put("assessment", p.get("label") == null ? "" : Json.str(p.get("label")));
                }
                save("qaUserAttempt", doc, uid);
                return "qaUserAttempt " + doc.get("_id");
            }
            case "QA.Label": {
                String qid = Json.str(p.get("questionID"));
                if (qid == null) return "ignored: no questionID";
                Map<String, Object> doc = upsertBase("qaUserAttempt", qid + "-" + uid, uid, occurredAt);
                doc.put("question", ref("qaQuestion", qid));
                doc.put("assessment", p.get("label") == null ? "" : Json.str(p.get("label")));
                save("qaUserAttempt", doc, uid);
                return "qaUserAttempt " + doc.get("_id");
            }
            case "QA.Favorite": {
                String qid = Json.str(p.get("questionID"));
                if (qid == null) return "ignored: no questionID";
                Map<String, Object> doc = upsertBase("qaUserFavorite", qid + "-" + uid, uid, occurredAt);
                doc.put("question", ref("qaQuestion", qid));
                doc.put("deleted", !Json.truthy(p.get("isFavorite")));
                save("qaUserFavorite", doc, uid);
                return "qaUserFavorite " + doc.get("_id");
            }
            case "QA.Note": {
                String noteId = Json.str(p.get("noteGUID"));
                String qid = Json.str(p.get("questionID"));
                if (noteId == null || qid == null) return "ignored: no noteGUID or questionID";
                Map<String, Object> existing = store.get("qaUserNote", noteId);
                if (existing != null && !uid.equals(ownerId(existing))) return "refused: note of another user";
                Map<String, Object> doc = upsertBase("qaUserNote", noteId, uid, occurredAt);
                doc.put("question", ref("qaQuestion", qid));
                doc.put("contentType", p.get("type") != null ? Json.str(p.get("type")) : "text");
                doc.put("text", p.get("text") == null ? "" : Json.str(p.get("text")));
                doc.put("deleted", Json.truthy(p.get("deleted")));
                String blobId = Json.str(p.get("audioBlobID"));
                if (blobId != null && store.get(Store.BLOBS, blobId) != null) {
                    Map<String, Object> file = new LinkedHashMap<>();
                    file.put("_type", "BendFile");
                    file.put("_id", blobId);
                    doc.put("audioBlobM4A", file);
                    doc.put("audioBlobID", blobId);
                }
                save("qaUserNote", doc, uid);
                return "qaUserNote " + noteId;
            }
            case "QA.MockExam.Attempt": {
                String attemptId = Json.str(p.get("attemptID"));
                if (attemptId == null) return "ignored: no attemptID";
                Map<String, Object> existing = store.get("qaMockExamAttempt", attemptId);
                if (existing != null && !uid.equals(ownerId(existing))) return "refused: attempt of another user";
                Map<String, Object> doc = upsertBase("qaMockExamAttempt", attemptId, uid, occurredAt);
                if (p.get("examID") != null) {
                    doc.put("exam", ref("qaExam", Json.str(p.get("examID"))));
                }
                grade(doc, Json.asList(p.get("questions")), uid);
                save("qaMockExamAttempt", doc, uid);
                return "qaMockExamAttempt " + attemptId;
            }
            case "QA.Credit.Claim": {
                String cid = Json.str(p.get("collectionID"));
                if (cid == null) return "ignored: no collectionID";
                String type = p.get("type") != null ? Json.str(p.get("type")) : "CME";
                String missing = missingProductCode(user, cid, type);
                if (missing != null) {
                    return "refused: " + type + " credits of " + cid + " need product " + missing;
                }
                Map<String, Object> doc = upsertBase("qaUserCredit", cid + "-" + uid, uid, occurredAt);
                for (Map.Entry<String, Object> e : p.entrySet()) {
                    if (!e.getKey().equals("collectionID") && !e.getKey().startsWith("_")) {
                        // The form's yes/no answers are kept as the app keeps them: "1" / "0".
                        Object v = e.getValue() instanceof Boolean ? ((Boolean) e.getValue() ? "1" : "0") : e.getValue();
                        doc.put(e.getKey(), Json.copy(v));
                    }
                }
                doc.put("collection", ref("qaCollection", cid));
                doc.put("type", type);
                doc.put("isClaimed", true);
                save("qaUserCredit", doc, uid);
                return "qaUserCredit " + doc.get("_id");
            }
            case "User.Survey": {
                String formId = Json.str(p.get("formID"));
                if (formId == null) return "ignored: no formID";
                boolean overwrite = !p.containsKey("overwrite") || Json.truthy(p.get("overwrite"));
                String id = overwrite ? formId + "-" + uid
                        : (event.get("eventID") != null ? Json.str(event.get("eventID")) : Store.newId());
                Map<String, Object> doc = upsertBase("surveyForm", id, uid, occurredAt);
                doc.put("formID", formId);
                List<Object> values = Json.asList(p.get("formValues"));
                doc.put("formValues", values != null ? Json.copy(values) : new ArrayList<>());
                save("surveyForm", doc, uid);
                return "surveyForm " + id;
            }
            case "QA.Clear": {
                int n = 0;
                for (String coll : ACTIVITY) {
                    if (coll.equals("qaUserCredit")) {
                        continue;
                    }
                    for (Map<String, Object> d : store.all(coll)) {
                        if (uid.equals(ownerId(d)) && !Json.truthy(d.get("deleted"))) {
                            Map<String, Object> copy = Json.copy(d);
                            copy.put("deleted", true);
                            save(coll, copy, uid);
                            n++;
                        }
                    }
                }
                return "cleared " + n;
            }
            case "Challenge.Attempt": {
                String chid = Json.str(p.get("challengeID"));
                if (chid == null) return "ignored: no challengeID";
                Map<String, Object> doc = upsertBase("icUserAttempt", chid + "-" + uid, uid, occurredAt);
                doc.put("challenge", ref("icChallenge", chid));
                save("icUserAttempt", doc, uid);
                return "icUserAttempt " + doc.get("_id");
            }
            case "Challenge.Favorite": {
                String chid = Json.str(p.get("challengeID"));
                if (chid == null) return "ignored: no challengeID";
                Map<String, Object> doc = upsertBase("icUserFavorite", chid + "-" + uid, uid, occurredAt);
                doc.put("challenge", ref("icChallenge", chid));
                doc.put("deleted", !Json.truthy(p.get("isFavorite")));
                save("icUserFavorite", doc, uid);
                return "icUserFavorite " + doc.get("_id");
            }
            default:
                return "logged only";
        }
    }

    /** The stored document to update (a copy), or a new one with the user reference. */
    private Map<String, Object> upsertBase(String coll, String id, String uid, Object occurredAt) {
        Map<String, Object> existing = store.get(coll, id);
        Map<String, Object> doc = existing != null ? Json.copy(existing) : new LinkedHashMap<>();
        doc.put("_id", id);
        doc.put("user", ref("user", uid));
        doc.put("occurredAt", occurredAt);
        if (!doc.containsKey("deleted")) {
            doc.put("deleted", false);
        }
        return doc;
    }

    private void save(String coll, Map<String, Object> doc, String uid) {
        Store.stamp(doc, store.get(coll, (String) doc.get("_id")), uid);
        store.put(coll, doc);
    }

    static Map<String, Object> ref(String collection, String id) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("_type", "BendRef");
        r.put("_collection", collection);
        r.put("_id", id);
        return r;
    }

    /** The user a document belongs to: its `user` reference, else its creator. */
    static String ownerId(Map<String, Object> doc) {
        String id = refId(doc, "user");
        if (id != null) {
            return id;
        }
        Map<String, Object> acl = Json.asMap(doc.get("_acl"));
        return acl == null ? null : Json.str(acl.get("creator"));
    }

    /**
     * The id a document holds for a related object, whichever way it is written: a BendRef
     * {"_id":…}, a plain id in the field, or <field>_id / <field>ID / <field>Id.
     */
    static String refId(Map<String, Object> doc, String field) {
        Object v = doc.get(field);
        Map<String, Object> m = Json.asMap(v);
        if (m != null) {
            return Json.str(m.get("_id"));
        }
        if (v instanceof String) {
            return (String) v;
        }
        for (String k : new String[]{field + "_id", field + "ID", field + "Id"}) {
            if (doc.get(k) instanceof String) {
                return (String) doc.get(k);
            }
        }
        return null;
    }

    /**
     * Credits are purchases: a collection that names a product code for the claimed credit type
     * can only be claimed by a user holding that code (or "full"). Returns the missing code, or
     * null when the claim may be kept (also when the collection is unknown here).
     */
    private String missingProductCode(Map<String, Object> user, String collectionId, String type) {
        Map<String, Object> coll = store.get("qaCollection", collectionId);
        if (coll == null) {
            return null;
        }
        String key = "MOC".equalsIgnoreCase(type) ? "mocProductCode" : "cmeProductCode";
        String needed = Json.str(coll.get(key));
        if (needed == null || needed.trim().isEmpty()) {
            return null;
        }
        List<Object> codes = Json.asList(user.get("productCodes"));
        if (codes != null) {
            for (Object c : codes) {
                String code = Json.str(c);
                if ("full".equalsIgnoreCase(code) || needed.equalsIgnoreCase(code)) {
                    return null;
                }
            }
        }
        return needed;
    }

    /**
     * Scores a mock exam attempt as the app does locally: counts, durations (nanoseconds), each
     * answer's correctness from the answer variants this server holds (else from the user's own
     * attempt on that answer), and results per top-level taxonomy topic.
     */
    private void grade(Map<String, Object> doc, List<Object> questions, String uid) {
        List<Object> answerResults = new ArrayList<>();
        long total = 0;
        int correct = 0;
        Map<String, Boolean> correctByQuestion = new LinkedHashMap<>();
        if (questions != null) {
            for (Object o : questions) {
                Map<String, Object> q = Json.asMap(o);
                if (q == null) continue;
                String qid = Json.str(q.get("questionID"));
                String aid = Json.str(q.get("answerID"));
                Long duration = Json.longValue(q.get("duration"));
                long d = duration != null ? duration : 1;
                total += d;
                boolean ok = false;
                if (aid != null) {
                    Map<String, Object> variant = store.get("qaAnswerVariant", aid);
                    if (variant != null) {
                        ok = Json.truthy(variant.get("isCorrect"));
                    } else if (qid != null) {
                        // Not in this server's question bank: the user's own attempt on the same
                        // answer (sent as QA.Attempt while taking the exam) tells its result.
                        Map<String, Object> attempt = store.get("qaUserAttempt", qid + "-" + uid);
                        ok = attempt != null && aid.equals(refId(attempt, "answer")) && Json.truthy(attempt.get("isCorrect"));
                    }
                }
                if (ok) correct++;
                if (qid != null) correctByQuestion.put(qid, ok);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("questionID", qid);
                r.put("answerID", aid);
                r.put("duration", d);
                r.put("isCorrect", ok ? 1 : 0);
                answerResults.add(r);
            }
        }
        int count = answerResults.size();
        doc.put("totalCount", count);
        doc.put("correctCount", correct);
        doc.put("totalDuration", total);
        doc.put("durationPerQuestion", count == 0 ? 0 : total / count);
        doc.put("answerResults", answerResults);
        doc.put("resultsPerTopic", resultsPerTopic(correctByQuestion));
    }

    private List<Object> resultsPerTopic(Map<String, Boolean> correctByQuestion) {
        // topics of each answered question
        Map<String, Set<String>> topicsByQuestion = new LinkedHashMap<>();
        for (Map<String, Object> link : store.all("qaTaxonomyTopicQuestion")) {
            String qid = refId(link, "question");
            String tid = refId(link, "topic");
            if (qid != null && tid != null && correctByQuestion.containsKey(qid)) {
                topicsByQuestion.computeIfAbsent(qid, k -> new LinkedHashSet<>()).add(tid);
            }
        }
        Set<String> used = new LinkedHashSet<>();
        for (Set<String> s : topicsByQuestion.values()) used.addAll(s);
        // top-level topics among the used ones and their parents
        Set<String> topIds = new LinkedHashSet<>();
        for (String tid : used) {
            Map<String, Object> t = store.get("qaTaxonomyTopic", tid);
            if (t == null) continue;
            String parent = refId(t, "parent");
            topIds.add(parent == null || parent.isEmpty() ? tid : parent);
        }
        List<Map<String, Object>> tops = new ArrayList<>();
        for (String id : topIds) {
            Map<String, Object> t = store.get("qaTaxonomyTopic", id);
            if (t != null) {
                String parent = refId(t, "parent");
                if (parent == null || parent.isEmpty()) tops.add(t);
            }
        }
        Query.sort(tops, Map.of("position", 1));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> top : tops) {
            Set<String> family = new LinkedHashSet<>();
            family.add((String) top.get("_id"));
            Object children = top.get("childIDs");
            if (children instanceof String) {
                for (String c : ((String) children).split(",")) if (!c.trim().isEmpty()) family.add(c.trim());
            } else if (children instanceof List) {
                for (Object c : (List<?>) children) family.add(Json.str(c));
            }
            for (Map<String, Object> t : store.all("qaTaxonomyTopic")) {
                if (top.get("_id").equals(refId(t, "parent"))) family.add((String) t.get("_id"));
            }
            int right = 0;
            int all = 0;
            for (Map.Entry<String, Set<String>> e : topicsByQuestion.entrySet()) {
                for (String tid : e.getValue()) {
                    if (family.contains(tid)) {
                        all++;
                        if (correctByQuestion.get(e.getKey())) right++;
                        break;
                    }
                }
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("name", top.get("name"));
            r.put("correctCount", right);
            r.put("totalCount", all);
            out.add(r);
        }
        return out;
    }
}
