/*
 * Builds SQLite query strings for question lists, runs them through the inherited callSync and
 * callLastObjectSync helpers, and adds the user's attempt result, favorite flag and notes to each
 * row before turning it into a ChestQuestion. One shared instance holds the filter state.
 * setParameters fills the quoted filter fields, and fetchObjects and the count helpers then read
 * them, so setParameters must run first. fetchObjects resets the counts, loads rows, recomputes
 * the available and total counts, and derives a lockout or progress message from them. Accessible
 * ids are found by a chain of lookups: product codes to products, then to packages, then to sets.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;
import android.net.Uri;

import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.ammoshell.utils.AMStringUtils;
import com.melronex.bend.BendUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter and count fields live on the shared instance, so values set for one caller stay in effect
 * for the next until setParameters or fetchObjects overwrites them.
 */
public class ChestQuestionListEndpoint extends ChestAbstractEndpoint {
    /**
     * Created lazily by getInstance with the application context.
     */
    private static ChestQuestionListEndpoint mInstance;
    /**
     * Quoted, comma-separated collection ids produced by boundString, such as 'c1','c2'.
     * fetchObjects fills it with getCollectionIds() when it is null.
     */
    private String chapterParamValue;
    private String topicParamValue;
    private String topicIdsParamValue;
    private String assessmentValues;
    private String favoritesValues;
    /**
     * Comma-separated question ids that restrict fetchObjectsForUnavailableList. In favorites mode
     * fetchObjects replaces it with the user's favorite ids.
     */
    private String neededQuestionIDs;
    private String filterByTopics;
    private String filterByTopicsIds;
    private String filterByChapters;
    private String filterByAssessments;
    /**
     * Number of questions in sets the user can access. Compared with allQuestionsCount to decide
     * whether a lockout message is shown.
     */
    private int availableQuestionsCount;
    private String availableQuestionIDs;
    private int allQuestionsCount;
    private String allQuestionIDs;
    /**
     * Set to true by fetchObjects when no collectionID was given. While true,
     * fetchObjectsForUnavailableList adds no "WHERE collectionID IN" clause of its own.
     */
    private boolean showDisabled;
    private String mergedQuestionIDs;
    /**
     * Used to look up attempts and favorites for a whole batch of question ids in one call.
     */
    private final ChestUserAttemptsEndpoint userAttemptsEndpoint;
    /**
     * When true and a single collection is selected, the total count covers every question in
     * every collection instead of that one collection.
     */
    private boolean allQuestions;
    private boolean shuffle;

    /**
     * Stores the application context rather than the caller's, so the long-lived singleton keeps
     * no reference to a short-lived context.
     */
    public static ChestQuestionListEndpoint getInstance(Context c) {
        if(mInstance == null) {
            mInstance = new ChestQuestionListEndpoint(c.getApplicationContext());
        }
        return mInstance;
    }

    public boolean isAllQuestions() {
        return allQuestions;
    }

    /**
     * Returns this so it can be chained with other calls.
     */
    public ChestQuestionListEndpoint setAllQuestions(boolean allQuestions) {
        this.allQuestions = allQuestions;
        return this;
    }

    private ChestQuestionListEndpoint(Context c) {
        super(c);
        this.userAttemptsEndpoint = ChestUserAttemptsEndpoint.getInstance(c);
    }

    public boolean isIncludeSetNameInCells(String collectionId) {
        // Doubles single quotes to keep the id inside the SQL literal. A null id is formatted as
        // the text null inside the quotes.
        String query = String.format("select includeSetNameInCells from qaCollection where _id = '%s'", collectionId != null ? collectionId.replace("'", "''") : null);
        HashMap<String, Object> object = callLastObjectSync(query);
        if (object != null && object.get("includeSetNameInCells") != null){
            // Compares the stored flag as text, so only a value printing as "1" yields true. A
            // missing row or column yields false.
            return object.get("includeSetNameInCells").toString().equals("1");
        }
        return false;
    }

    /**
     * Resolves accessible question set ids through the same product, package and set chain that
     * the fetch methods use.
     */
    public String getSetIds() {
        String productIds = getProducts(getProductCodes());
        String packageIds = getPackages(productIds);
        return getSets(packageIds);
    }

    /**
     * Matches the argument against qaKeyword._id within the user's products and returns the
     * decorated questions under the key "questions".
     */
    public HashMap<String, Object> fetchQuestionsByKeyword(String keyword) {
        HashMap<String, Object> response = new HashMap<>();
        String productIds = getProducts(getProductCodes());
        String packageIds = getPackages(productIds);
        String setIds = getSets(packageIds);

        // The disabled column is 0 when a question's set is in setIds and 1 otherwise, so "ORDER
        // BY disabled" lists accessible questions first. Sets without a position get 100 from
        // IFNULL.
        String query = String.format("SELECT\n" +
                "    q._id AS _id,\n" +
                "    q.collection_id AS collectionID,\n" +
                "    q.compactAnswers AS compactAnswers,\n" +
                "    q.icon AS icon,\n" +
                "    q.imageCount AS imageCount,\n" +
                "    q.itemType as itemType,\n" +
                "    q.number AS number,\n" +
                "    q.product_id AS productID,\n" +
                "    q.questionBody AS questionBody,\n" +
                "    q.rationaleBody AS rationaleBody,\n" +
                "    q.set_id AS setId,\n" +
                "    q.title AS title,\n" +
                "    (CASE WHEN q.compactAnswers IS NOT NULL THEN (CASE WHEN q.compactAnswers = 1 THEN 'compact' ELSE 'regular' END) ELSE 'regular' END) AS answersType,\n" +
                "    (CASE WHEN q.set_id IN (%s) THEN 0 ELSE 1 END) AS disabled,\n" +
                "    s.title AS setTitle,\n" +
                "    c.title AS collection,\n" +
                "    c.position AS position\n" +
                "FROM qaQuestion q\n" +
                "INNER JOIN qaQuestionKeyword qk ON qk.questionID = q._id\n" +
                "INNER JOIN qaKeyword k ON K._id = qk.keywordID\n" +
                "JOIN (SELECT _id AS id, title, position FROM qaCollection) AS c ON c.id = collectionID\n" +
                "JOIN (SELECT _id AS id, title, IFNULL(position,100) AS position FROM qaQuestionSet) AS s ON s.id = setId\n" +
                "WHERE k._id = '%s' AND k.productID IN (%s)\n" +
                "ORDER BY disabled, collectionID, setId, number", setIds, keyword != null ? keyword.replace("'", "''") : null, productIds);
        List<ChestQuestion> objects = new ArrayList<>();

        // Get all user attempts
        List<String> ids = new ArrayList<>();
        // Ids are collected first so that attempts and favorites come from two batch lookups
        // instead of one lookup per row.
        List<HashMap<String, Object>> objs = callSync(query);
        for (HashMap<String, Object> m:objs) {
            ids.add(m.get("_id").toString());
        }
        Map<String, HashMap<String, Object>> userAttemptMap = userAttemptsEndpoint.existingUserAttemptsWithIDs(ids);
        Map<String, Boolean> favoritesMap = userAttemptsEndpoint.isFavoritesExistsWithIDs(ids);

        for(HashMap<String, Object> m:objs) {
            String oKey = m.get("_id").toString();
            HashMap<String, Object> userAttemptMapObj = userAttemptMap.get(oKey);
            if (userAttemptMapObj != null && userAttemptMapObj.get("answerResult") != null) {
                m.put("answerResult", userAttemptMapObj.get("answerResult"));
            }
            if (userAttemptMapObj != null && userAttemptMapObj.get("assessment") != null) {
                m.put("assessment", userAttemptMapObj.get("assessment"));
            }
            // attempted is true only when an answerResult exists. attempted_correctly is written
            // only in that case, and it is true when the result equals the String "1".
            m.put("attempted", userAttemptMapObj != null && userAttemptMapObj.get("answerResult") != null);
            if (userAttemptMapObj != null && userAttemptMapObj.get("answerResult") != null) {
                m.put("attempted_correctly", userAttemptMapObj.get("answerResult").equals("1"));
            }
            // Questions with no entry in the favorites map default to false.
            m.put("isFavorite", favoritesMap.get(oKey) != null ? favoritesMap.get(oKey) : false);

            HashMap<String, String> notesParams = new HashMap<>();
            notesParams.put("questionID", m.get("_id").toString());
            // The collection id is passed already wrapped in single quotes, while the question id
            // is passed bare.
            notesParams.put("collectionID", "'" + m.get("collectionID").toString() + "'");

            // This runs one notes query per question row.
            List<HashMap<String, Object>> notes = ChestNotesEndpoint.getInstance(context).itemsUsingParameters(notesParams);
            m.put("notes", notes);
            m.put("hasNotes", notes.size() > 0);
            ChestQuestion q = ChestQuestion.fromMap(m);
            // In favorites mode only rows whose isFavorite prints as "true" are kept. Otherwise
            // every row is returned.
            if (favoritesValues != null) {
                if (m.get("isFavorite") != null && m.get("isFavorite").toString().equals("true")) {
                    objects.add(q);
                }
            } else {
                objects.add(q);
            }
        }
        response.put("questions", objects);
        return response;
    }



    /**
     * Uses the state left by setParameters and returns the message map under "message-text" and
     * the questions under "questions".
     */
    public HashMap<String, Object> fetchObjects() {
        // The update methods only query when their id field is null or empty. Clearing the fields
        // here forces both counts to be recomputed on every fetch.
        this.availableQuestionIDs = null;
        this.availableQuestionsCount = 0;
        this.allQuestionIDs = null;
        this.allQuestionsCount = 0;

        // When no user is signed in, questionIdsFavorites returns "", so neededQuestionIDs becomes
        // an empty restriction.
        if (this.favoritesValues != null) {
            this.neededQuestionIDs = questionIdsFavorites();
        }
        HashMap<String, Object> response = new HashMap<>();
        String productIds = getProducts(getProductCodes());
        String packageIds = getPackages(productIds);
        String setIds = getSets(packageIds);

        List<HashMap<String, Object>> objs = new ArrayList<>();
        List<ChestQuestion> objects = new ArrayList<>();

        // With no collection requested, every collection of the product is used and disabled
        // questions are listed too.
        if ((chapterParamValue == null)) {
            chapterParamValue = getCollectionIds();
            showDisabled = true;
        }

        // First pass: load questions unrestricted by product, but only when the user has at least
        // one accessible set.
        if ((setIds != null) && (!setIds.isEmpty())) {
            objs.clear();
            objs.addAll(fetchObjectsForUnavailableList(false, productIds, setIds));
        }

        // Fallback when the first pass found nothing: load by product ids and requested
        // collections or topic. Questions outside setIds then come back with disabled = 1.
        if ((objs.size() == 0) && (productIds != null) && ((chapterParamValue != null) || (topicParamValue != null))) {
            objs.clear();
            objs.addAll(fetchObjectsForUnavailableList(true, productIds, setIds));
        }

        // Both counts must be computed before addMessagesAndProgress, which reads them.
        // getProductsCount receives productIds here.
        updateAvailableCountAndQuestionIDs(setIds);
        updateTotalCountAndQuestionIDs(productIds);
        HashMap<String, String> messagesAndProgress = addMessagesAndProgress();
        response.put("message-text", messagesAndProgress);

        // Get all user attempts
        List<String> ids = new ArrayList<>();
        for (HashMap<String, Object> m:objs) {
            ids.add(m.get("_id").toString());
        }

        Map<String, HashMap<String, Object>> userAttemptMap = userAttemptsEndpoint.existingUserAttemptsWithIDs(ids);
        Map<String, Boolean> favoritesMap = userAttemptsEndpoint.isFavoritesExistsWithIDs(ids);

        for(HashMap<String, Object> m:objs) {
            String oKey = m.get("_id").toString();
            HashMap<String, Object> userAttemptMapObj = userAttemptMap.get(oKey);
            if (userAttemptMapObj != null && userAttemptMapObj.get("answerResult") != null) {
                m.put("answerResult", userAttemptMapObj.get("answerResult"));
            }
            if (userAttemptMapObj != null && userAttemptMapObj.get("assessment") != null) {
                m.put("assessment", userAttemptMapObj.get("assessment"));
            }
            m.put("attempted", userAttemptMapObj != null && userAttemptMapObj.get("answerResult") != null);
            if (userAttemptMapObj != null && userAttemptMapObj.get("answerResult") != null) {
                m.put("attempted_correctly", userAttemptMapObj.get("answerResult").equals("1"));
            }
            m.put("isFavorite", favoritesMap.get(oKey) != null ? favoritesMap.get(oKey) : false);

            HashMap<String, String> notesParams = new HashMap<>();
            notesParams.put("questionID", m.get("_id").toString());
            notesParams.put("collectionID", "'" + m.get("collectionID").toString() + "'");

            List<HashMap<String, Object>> notes = ChestNotesEndpoint.getInstance(context).itemsUsingParameters(notesParams);
            m.put("notes", notes);
            m.put("hasNotes", notes.size() > 0);
            ChestQuestion q = ChestQuestion.fromMap(m);
            if (favoritesValues != null) {
                if (m.get("isFavorite") != null && m.get("isFavorite").toString().equals("true")) {
                    objects.add(q);
                }

            } else {
                objects.add(q);
            }

        }

        response.put("questions", objects);
        return response;
    }

    /**
     * Builds the banner shown above the list and always includes the product's lockoutMessage.
     */
    private HashMap<String, String> addMessagesAndProgress() {
        HashMap<String, String> messagesAndProgress = new HashMap<>();
        HashMap<String, Object> product = getProduct();
        String lockoutMessage = "";
        if (product != null && product.get("lockoutMessage") != null) {
            lockoutMessage = product.get("lockoutMessage").toString();
        }

        // A message appears only when some questions are locked and no assessment filter is
        // active. For example, with 50 total and 20 available for a signed-in user, the title
        // reads "Showing 20 activated questions out of 50 available. " followed by the lockout
        // text.
        if (allQuestionsCount - availableQuestionsCount > 0 && assessmentValues == null) {
            if (availableQuestionsCount > 0) {
                // Gives the plural suffix: "question" for exactly 1, "questions" otherwise,
                // including 0.
                String s = availableQuestionsCount != 1 ? "s" : "";
                // Anonymous users see no "activated " word.
                String userStatusString = ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous() ? "" : "activated ";
                String message = String.format("Showing %1$s %2$squestion%3$s out of %4$s available. %5$s", availableQuestionsCount, userStatusString, s, allQuestionsCount, lockoutMessage);
                messagesAndProgress.put("contentType", "message-text");
                messagesAndProgress.put("title", message);
            } else {
                // When nothing is available, a topic-id request gets the topic message in
                // preference to the collection message. When neither is set, only lockoutMessage
                // is returned.
                if (topicIdsParamValue != null) {
                    String message = String.format("You do not currently have access to questions in this topic. %s", lockoutMessage);
                    messagesAndProgress.put("contentType", "message-text");
                    messagesAndProgress.put("title", message);
                } else if (chapterParamValue != null) {
                    String message = String.format("You do not currently have access to this collection. %s", lockoutMessage);
                    messagesAndProgress.put("contentType", "message-text");
                    messagesAndProgress.put("title", message);
                }
            }
        }
        messagesAndProgress.put("lockoutMessage", lockoutMessage);
        return messagesAndProgress;
    }

    /**
     * Returns null unless both a collection and a chapter filter are set. Otherwise it returns the
     * PDF sources of a set in the filtered collections, plus front matter when found.
     */
    public HashMap<String, Object> getPdfLinkIfNeeded() {
        String collInProd = getCollectionIds();

        if ((this.chapterParamValue != null) && (this.filterByChapters != null)) {
            String[] chaptersToFilter = filterByChapters.split(",");
            List<HashMap<String, Object>> filterChaptersMap = new ArrayList<>();
            for (String entry : chaptersToFilter) {
                // This is a substring test against the product's collection id string, not an
                // exact element match.
                if (collInProd.contains(entry)) {
                    HashMap<String, Object> elements = new HashMap<>(Collections.singletonMap("filter", entry.replace("'","")));
                    filterChaptersMap.add(elements);
                }
            }
            // Writes the narrowed, unquoted list back to the field, so later queries that read
            // filterByChapters see this form.
            this.filterByChapters = AMStringUtils.mapToCommaSeparatedString(filterChaptersMap, "filter");
        } else {
            return null;
        }

        String prevSetsSql = String.format("SELECT pdfLocalSrc, pdfRemoteSrc, 'header-content' AS contentType FROM qaQuestionSet WHERE collection_id IN (%s)", this.filterByChapters);
        // Takes the last row returned, so if several sets in those collections have PDFs, only one
        // is used.
        HashMap<String, Object> params = callLastObjectSync(prevSetsSql);
        if (params != null) {
            // Front matter is added only when a set row was found. It comes from the product that
            // owns the requested collection.
            String sql = String.format("SELECT c._id AS c_id, c.product_id AS product_id, p.frontMatterLocalSrc AS frontMatterLocalSrc, p.frontMatterRemoteSrc AS frontMatterRemoteSrc, p.frontMatterTitle AS frontMatterTitle FROM qaCollection c JOIN (SELECT _id AS id, frontMatterLocalSrc, frontMatterRemoteSrc, frontMatterTitle FROM qaProduct) AS p ON p.id = product_id WHERE c_id = %s", this.chapterParamValue);
            HashMap<String, Object> item = callLastObjectSync(sql);
            if (item != null) {
                params.put("frontMatterLocalSrc", item.get("frontMatterLocalSrc"));
                params.put("frontMatterRemoteSrc", item.get("frontMatterRemoteSrc"));
                params.put("frontMatterTitle", item.get("frontMatterTitle"));
            }
        }
        return params;
    }

    /**
     * Returns "" when no user is signed in. Otherwise it joins the user's favorite question ids
     * into one comma-separated string.
     */
    public String questionIdsFavorites() {
        if (BendUser.getCurrentUser() == null) {
            return "";
        }

        String userId = BendUser.getCurrentUser().getId();
        String sql = String.format("select question_id from qaUserFavorite where user_id = '%s'", userId != null ? userId.replace("'", "''") : null);
        List<HashMap<String, Object>> questions = callSync(sql);
        return AMStringUtils.mapToCommaSeparatedString(questions, "question_id");
    }

    /**
     * Chooses the total in this order: a topic's stored questionCount, then a single collection's
     * row count, then a product-wide count. Integer.parseInt throws if the count text is not
     * numeric.
     */
    private void updateTotalCountAndQuestionIDs(String packageIds) {
        if(this.topicIdsParamValue != null){
            String countQuery = String.format("SELECT questionCount AS count FROM qaTaxonomyTopic WHERE _id = %s", this.topicIdsParamValue);
            List<HashMap<String, Object>> result = this.callSync(countQuery);
            this.allQuestionsCount = Integer.parseInt(AMStringUtils.mapToString(result, "count"));
        } else if (this.chapterParamValue != null && !this.chapterParamValue.contains(",")) {
            String countQuery;
            if (this.allQuestions) {
                countQuery = "SELECT COUNT(*) AS count FROM qaQuestion qq INNER JOIN qaCollection qc ON qc._id = qq.collection_id";
            } else {
                countQuery = String.format("SELECT COUNT(*) AS count FROM qaQuestion qq INNER JOIN qaCollection qc ON qc._id = qq.collection_id WHERE qc._id = %s", this.chapterParamValue);
            }
            List<HashMap<String, Object>> result = this.callSync(countQuery);
            this.allQuestionsCount = Integer.parseInt(AMStringUtils.mapToString(result, "count"));
        } else if (this.allQuestionIDs == null || this.allQuestionIDs.isEmpty()) {
            this.allQuestionIDs = "";
            this.allQuestionsCount = getProductsCount(packageIds);
        }
    }

    /**
     * Counts returned rows rather than using COUNT(*). Returns 0 when setIds is null or empty.
     */
    public int getAvailableQuestionCount(String setIds) {
        int count = 0;
        if ((setIds != null) && (!setIds.isEmpty())) {
            final String query = "SELECT qq._id FROM qaQuestion qq INNER JOIN qaCollection qc ON qc._id = qq.collection_id WHERE " +
                    String.format("qq.set_id IN (%s)", setIds);
            List<HashMap<String, Object>> result = this.callSync(query);
            count = result.size();
        }
        return count;
    }

    /**
     * The argument is matched against qq.set_id. The chapter, merged-id and topic filters are
     * applied the same way as in updateAvailableCountAndQuestionIDs.
     */
    public int getAvailableCount(String packageIds) {
        int count = 0;
        if ((packageIds != null) && (!packageIds.isEmpty())) {
            StringBuilder countQuery = new StringBuilder("SELECT qq._id FROM qaQuestion qq INNER JOIN qaCollection qc ON qc._id = qq.collection_id WHERE ");
            if (this.filterByChapters != null) {
                countQuery.append(String.format("qq.collection_id in (%1$s) and qq.set_id IN (%2$s)", this.filterByChapters, packageIds));
            } else {
                countQuery.append(String.format("qq.set_id IN (%s)", packageIds));
            }
            if (this.mergedQuestionIDs != null) {
                countQuery.append(String.format("AND qq._id IN (%s)", this.mergedQuestionIDs));
            }
            if (this.filterByTopics != null) {
                countQuery.append(String.format("AND qq._id IN (SELECT tq.question_id FROM qaTaxonomyTopicQuestion tq WHERE tq.topic_id IN (SELECT t._id FROM qaTaxonomyTopic t WHERE t.name IN (%s)))", this.filterByTopics));
            }
            if (this.filterByTopicsIds != null) {
                countQuery.append(String.format("AND qq._id IN (SELECT tq.question_id FROM qaTaxonomyTopicQuestion tq WHERE tq.topic_id IN (SELECT t._id FROM qaTaxonomyTopic t WHERE t._id IN (%s)))", this.filterByTopicsIds));
            }
            List<HashMap<String, Object>> result = this.callSync(countQuery.toString());
            count = result.size();
        }
        return count;
    }

    /**
     * Runs its query only when availableQuestionIDs is empty. The id list and the count come from
     * the same rows, so they always agree.
     */
    private void updateAvailableCountAndQuestionIDs(String setIds) {
        if (this.availableQuestionIDs == null || this.availableQuestionIDs.isEmpty()) {
            this.availableQuestionIDs = "";
            this.availableQuestionsCount = 0;
            if (setIds != null && !setIds.isEmpty()) {
                StringBuilder query = new StringBuilder("SELECT qa._id\nFROM qaQuestion qa\n");
                // The topic tables are joined only when filtering by topic ids, because only that
                // filter's clause refers to tq and tt.
                if (this.filterByTopicsIds != null) {
                    query.append("INNER JOIN qaTaxonomyTopicQuestion tq ON tq.question_id = qa._id\n");
                    query.append("INNER JOIN qaTaxonomyTopic tt ON tt._id = tq.topic_id\n");
                }
                if (this.filterByChapters != null) {
                    query.append(String.format("WHERE qa.collection_id in (%1$s) AND qa.set_id IN (%2$s)\n", this.filterByChapters, setIds));
                } else {
                    query.append(String.format("WHERE qa.set_id IN (%s)\n", setIds));
                }
                if (this.mergedQuestionIDs != null) {
                    query.append(String.format("AND qa._id IN (%s)\n", this.mergedQuestionIDs));
                }
                if (this.filterByTopics != null) {
                    query.append(String.format("AND qa._id IN (SELECT tq.question_id FROM qaTaxonomyTopicQuestion tq WHERE tq.topic_id IN (SELECT t._id FROM qaTaxonomyTopic t WHERE t.name IN (%s)))", this.filterByTopics));
                }
                if (this.filterByTopicsIds != null) {
                    // The same id is used twice. For 't1' the clause keeps questions tagged with
                    // t1 itself or with any topic whose parent is t1.
                    query.append(String.format("AND (tq.topic_id = %1$s OR tt.parent_id = %1$s)", this.filterByTopicsIds));
                }

                List<HashMap<String, Object>> objects = this.callSync(query.toString());
                this.availableQuestionIDs = AMStringUtils.mapToCommaSeparatedString(objects, "_id");
                this.availableQuestionsCount = objects.size();
            }
        }
    }

    /**
     * When limitByProductId is true, rows are restricted to the given products and to
     * chapterParamValue. Otherwise the collection filter and topic-id joins come from the field
     * state. packageIds only decides the disabled flag.
     */
    public List<HashMap<String, Object>> fetchObjectsForUnavailableList(boolean limitByProductId, String productIds, String packageIds) {
        // Source list of questions
        StringBuilder query = new StringBuilder("SELECT q._id AS _id, q.collection_id AS collectionID, q.number AS number, q.title AS title, q.set_id as setId, " +
                "q.compactAnswers as compactAnswers, q.icon as icon, q.itemType as itemType, (CASE WHEN q.compactAnswers IS NOT NULL THEN (CASE WHEN q.compactAnswers = 1 THEN 'compact' ELSE 'regular' END) ELSE 'regular' END) AS answersType, s.title as setTitle, " +
                "s.position as setPosition, c.title AS collection, c.position AS position, ");
        query.append(String.format("(CASE WHEN q.set_id IN (%s) THEN 0 ELSE 1 END) AS disabled ", packageIds));
        // Sets with no position get 100, so they sort after sets with a lower stored position.
        query.append("FROM qaQuestion q JOIN (SELECT _id AS id, title, position FROM qaCollection) AS c ON c.id = collectionID " +
                "JOIN (SELECT _id AS id, title, IFNULL(position,100) AS position FROM qaQuestionSet) AS s ON s.id = setId    ");

        if (limitByProductId) {
            query.append(String.format("WHERE product_id IN (%s)", productIds));
            query.append(String.format("AND collectionID IN (%s)", chapterParamValue));
        } else {
            if (filterByTopicsIds != null) {
                query.append("\nINNER JOIN qaTaxonomyTopicQuestion tq ON tq.question_id = q._id");
                query.append("\nINNER JOIN qaTaxonomyTopic tt ON tt._id = tq.topic_id\n");
            }

            // When showDisabled is true, no WHERE keyword is added in this branch. Later clauses
            // are then appended directly after the joins.
            if (!this.showDisabled) {
                query.append("WHERE collectionID IN ");
            }

            // Keeps only the chapter filter keys found in chapterParamValue, strips their quotes
            // and stores the result back in filterByChapters. After setParameters both fields come
            // from the same collectionID, so every key is found.
            if (this.filterByChapters != null) {
                String[] keys = this.filterByChapters.split(",");
                List<HashMap<String, Object>> objects = new ArrayList<>();
                for (String key : keys) {
                    // chapterParamValue is non-null here because fetchObjects fills it before
                    // calling this method.
                    if (this.chapterParamValue.contains(key)) {
                        HashMap<String, Object> elements = new HashMap<>(Collections.singletonMap("filter", key.replace("'","")));
                        objects.add(elements);
                    }
                }
                this.filterByChapters = AMStringUtils.mapToCommaSeparatedString(objects, "filter");
                query.append(String.format("(%s)", this.filterByChapters));
            } else if (!this.showDisabled) {
                query.append(String.format("(%s)", chapterParamValue));
            }
        }

        // A separating space is added before the optional AND clauses that follow.
        query.append(" ");
        if (this.neededQuestionIDs != null) {
            query.append(String.format("AND _id IN (%s)", neededQuestionIDs));
            query.append(" ");
        }
        if (this.mergedQuestionIDs != null) {
            query.append(String.format("AND _id IN (%s)", mergedQuestionIDs));
        }

        if (this.filterByTopics != null) {
            query.append(String.format("AND _id IN (SELECT tq.question_id FROM qaTaxonomyTopicQuestion tq WHERE tq.topic_id IN (SELECT t._id FROM qaTaxonomyTopic t WHERE t.name IN (%s))) ", this.filterByTopics));
        }
        if (this.filterByTopicsIds != null) {
            query.append(String.format("\nAND (tq.topic_id = %1$s OR tt.parent_id = %1$s)", this.filterByTopicsIds));
        }
        // Assessment filtering happens only when the qaUserAttempt table exists. It keeps
        // questions the current user attempted with the given assessment value.
        if ((this.filterByAssessments != null) && (this.tableExists("qaUserAttempt"))) {
            query.append(String.format("AND _id IN (SELECT ua.question_id FROM qaUserAttempt ua where ua.assessment = %1$s and user_id = '%2$s')", this.filterByAssessments, BendUserUtils.currentUserIdForDatabaseUsage()));
        }

        // Specify order
        query.append(" ORDER BY ");
        // Accessible questions come first. Then rows are ordered by set position, set id,
        // collection position and finally question number.
        query.append("disabled ASC, setPosition ASC, setId ASC, position ASC, number ASC ");
        List<HashMap<String, Object>> objects = this.callSync(query.toString());

        // Add the topics, with the parents of the topics a question is tagged with, so a filter by
        // a parent topic's name keeps its child topics' questions
        for (HashMap<String, Object> obj : objects) {
            // This is one extra query per row. IFNULL turns an unnamed topic into an empty name,
            // and names follow topic position order.
            String query2 = String.format("SELECT IFNULL(t.name,'') AS name FROM qaTaxonomyTopicQuestion JOIN (SELECT _id AS tt_id, name, position FROM qaTaxonomyTopic) as t ON t.tt_id = topic_id OR t.tt_id = (SELECT parent_id FROM qaTaxonomyTopic WHERE _id = topic_id) WHERE question_id = '%s' ORDER BY t.position ASC", obj.get("_id"));
            obj.put("topics", AMStringUtils.mapToCommaSeparatedString(this.callSync(query2), "name"));
        }

        return objects;
    }

    public int getAllQuestionsCount() {
        return this.allQuestionsCount;
    }

    public String getAllQuestionIDs() {
        return this.allQuestionIDs;
    }

    public int getAvailableQuestionsCount() {
        return this.availableQuestionsCount;
    }

    public String getAvailableQuestionIDs() {
        return this.availableQuestionIDs;
    }

    /**
     * Reads the keys collectionID, topicName, topicIds, assessment, contentType and
     * neededQuestionIds. Each value is quoted through boundString, so the fields hold SQL literal
     * lists ready to be inserted.
     */
    public void setParameters(Map<String, String> params) {
        this.chapterParamValue = params.get("collectionID");
        this.chapterParamValue = boundString(this.chapterParamValue);

        this.topicParamValue = params.get("topicName");
        this.topicParamValue = boundString(this.topicParamValue);

        this.topicIdsParamValue = params.get("topicIds");
        this.topicIdsParamValue = boundString(this.topicIdsParamValue);

        this.assessmentValues = params.get("assessment");
        this.assessmentValues = boundString(this.assessmentValues);

        // Favorites mode is on only when contentType is exactly "favorites". Any other value
        // clears it.
        this.favoritesValues = params.get("contentType") != null && params.get("contentType").equals("favorites") ? "favorites" : null;
        String neededIds = params.get("neededQuestionIds");
        // Quotes and spaces are removed before re-quoting, so "a, 'b'" becomes a,b and then
        // 'a','b'.
        this.neededQuestionIDs = neededIds != null ? boundString(neededIds.replace("'", "").replace(" ", "")) : null;
        // Apply the filters if they exist
        String startTopic = params.get("topicName");
        // Only the filter copy is URL-decoded. For Heart%20Failure, the filter holds 'Heart
        // Failure' while topicParamValue keeps 'Heart%20Failure'.
        startTopic = startTopic != null ? boundString(Uri.decode(startTopic)) : startTopic;
        this.setFilterByTopics(startTopic);
        startTopic = params.get("topicIds");
        startTopic = startTopic != null ? boundString(Uri.decode(startTopic)) : startTopic;
        this.setFilterByTopicsIds(startTopic);
        // If a particular set of chapters have been requested, only return results for those chapters
        this.setFilterByChapters(boundString(params.get("collectionID")));
        this.setFilterByAssessments(assessmentValues);
    }

    /**
     * Splits on commas, doubles embedded quotes and wraps each part in quotes. For example, a,b'c
     * becomes 'a','b''c'. An empty string becomes '', and a trailing comma is dropped by split.
     */
    private String boundString(String input) {
        if (input == null) {
            return null;
        }
        String[] elements = input.split(",");
        int count = 1;
        StringBuilder output = new StringBuilder();
        for (String element : elements) {
            output.append("'");
            output.append(element.replace("'", "''"));
            output.append("'");
            // The count is compared before it is incremented, so a comma follows every element
            // except the last.
            if (count++ < elements.length) {
                output.append(",");
            }
        }
        return output.toString();
    }

    private void setFilterByChapters(String chapters) {
        this.filterByChapters = chapters;
    }

    private void setFilterByTopics(String topics) {
        this.filterByTopics = topics;
    }

    private void setFilterByTopicsIds(String topicIds) {
        this.filterByTopicsIds = topicIds;
    }

    /**
     * The value is inserted into SQL as is, so callers must pass an already quoted literal, as
     * setParameters does.
     */
    public void setFilterByAssessments(String assessment) {
        this.filterByAssessments = assessment;
    }
}
