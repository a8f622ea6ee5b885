/*
 * Builds the entries of a main menu (chapters, taxonomies, custom pages, exams, assessments,
 * favorites, notes and an all-questions entry) by running SQL through the inherited callSync and
 * callLastObjectSync, then filling AGAMainMenu objects with titles, screen routes, count strings
 * and userValues. Most menu builders find the activated question-set ids by passing the result of
 * getProductCodes into getProducts, that into getPackages and that into getSets, and splice the
 * resulting id strings into IN clauses. The *Contents methods create the items.
 * filterMainMenuAccordingAttempts reads the "purchased" value each item carries and writes
 * progress fractions, so it has to run on items those methods already built. One shared instance
 * is handed out by getInstance.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.ammoshell.db.DBDataParser;
import com.evnotra.ammoshell.model.AMDeepTopicsList;
import com.evnotra.ammoshell.model.AMTopic;
import com.evnotra.ammoshell.utils.AMStringUtils;
import com.melronex.bend.BendUser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChestMenuEndpoint extends ChestAbstractEndpoint {

    /**
     * Shared instance, created on the first getInstance call and returned afterwards; a context
     * passed on later calls is ignored.
     */
    private static ChestMenuEndpoint instance;

    /**
     * Holds at most 50 menus keyed by string; once full, LruCache evicts the least recently used
     * entry.
     */
    private LruCache<String, AGAMainMenu> cachedMenus;

    private ChestMenuEndpoint(Context context) {
        super(context);
        cachedMenus = new LruCache(50);
    }

    /**
     * Keeps the application context rather than the caller's, so the long-lived instance holds no
     * reference to a short-lived component such as an activity.
     */
    public static ChestMenuEndpoint getInstance(Context context) {
        if (instance == null)
            instance = new ChestMenuEndpoint(context.getApplicationContext());
        return instance;
    }

    /**
     * Only delegates to the parent implementation.
     */
    @Override
    public void setProductId(String id) {
        super.setProductId(id);
    }


    /**
     * chapterIds goes into the IN clause as it is, so it must already be a comma-separated SQL
     * list. The single "count" column is read back as a string, and Integer.valueOf throws
     * NumberFormatException if that string is not a number.
     */
    public int getQuestionsCount(String chapterIds) {

        String sql = String.format("SELECT COUNT(*) AS count FROM qaQuestion" +
                " WHERE collection_id IN (%s)", chapterIds);

        List<HashMap<String, Object>> map = callSync(sql);
        String sCount = AMStringUtils.mapToString(map, "count");
        return Integer.valueOf(sCount);
    }

    /**
     * Returns the _id of every question in the given collections, joined by
     * mapToCommaSeparatedString into one string that other methods reuse inside IN clauses.
     */
    public String getQuestions(String chapterIds) {

        String sql = String.format("SELECT _id FROM qaQuestion" +
                " WHERE collection_id IN (%s)", chapterIds);

        List<HashMap<String, Object>> map = callSync(sql);
        return AMStringUtils.mapToCommaSeparatedString(map, "_id");
    }

    /**
     * Like getQuestions, but keeps only questions whose set_id is among the set ids produced by
     * the getProductCodes → getProducts → getPackages → getSets chain. Each step's string feeds
     * the next, and the last one is spliced into the query as it is.
     */
    public String getPurchasedQuestions(String chapterIds) {

        String productCodes = getProductCodes();
        String productIds = getProducts(productCodes);
        String packageIds = getPackages(productIds);
        String activatedQuestionSetIds = getSets(packageIds);

        String sql = String.format("SELECT _id FROM qaQuestion" +
                " WHERE collection_id IN (%1$s) and set_id IN (%2$s)", chapterIds, activatedQuestionSetIds);

        List<HashMap<String, Object>> map = callSync(sql);
        return AMStringUtils.mapToCommaSeparatedString(map, "_id");
    }

    /**
     * The single collection id is quoted and escaped, while the set ids are inserted as a list. In
     * the format string, %s takes the first argument and %2$s takes the second explicitly; an
     * explicit index does not move the ordinary argument counter.
     */
    public String getChapterQuestions(String taxonomyTopicId) {

        String productCodes = getProductCodes();
        String productIds = getProducts(productCodes);
        String packageIds = getPackages(productIds);
        String activatedQuestionSetIds = getSets(packageIds);

        String sql = String.format("SELECT _id FROM qaQuestion" +
                " WHERE collection_id = '%s' and set_id IN (%2$s)", escapeLiteral(taxonomyTopicId), activatedQuestionSetIds);

        List<HashMap<String, Object>> map = callSync(sql);
        return AMStringUtils.mapToCommaSeparatedString(map, "_id");
    }

    /**
     * Runs four stages. It loads one enabled taxonomy row as a map, finds which of the current
     * collections link to it, collects the question ids under the taxonomy's topics, then adds
     * "purchased" and "total" counts. The returned map is what taxonomyMenuFromMap reads.
     */
    public HashMap<String, Object> getTaxonomyById(String taxonomyId, String productIds) {
        String chapterIds = getCollectionIds();

        // 1. Get taxonomy.
        String sql = String.format("select t._id as _id, t.name as title, 'taxonomy' as contentType from qaTaxonomy t where _id = '%s' and enabled=1 order by title asc",
                escapeLiteral(taxonomyId));

        // The _id stored in this map, not the taxonomyId argument, is what stage 3 passes on, so
        // the topic lookup depends on the row found here.
        HashMap<String, Object> taxonomyMap = callLastObjectSync(sql);

        // 2. Get collection ids associated with this taxonomy.
        sql = String.format("select distinct collection_id from qaCollectionTaxonomy where taxonomy_id='%1$s' and collection_id in (%2$s)",
                escapeLiteral(taxonomyId), chapterIds);
        // Only collections that are both linked to the taxonomy and present in getCollectionIds
        // count toward the numbers below.
        List<HashMap<String, Object>> queryMaps = callSync(sql);
        String collectionIds = AMStringUtils.mapToCommaSeparatedString(queryMaps, "collection_id");

        // 3. Get quesiton ids
        sql = String.format("select _id from qaTaxonomyTopic where taxonomy_id = '%s'", escapeLiteral(String.valueOf(taxonomyMap.get("_id"))));
        List<HashMap<String, Object>> topicIds = callSync(sql);
        sql = String.format("SELECT question_id FROM qaTaxonomyTopicQuestion WHERE topic_id IN (%s)", AMStringUtils.mapToCommaSeparatedString(topicIds, "_id"));
        List<HashMap<String, Object>> questionIds = callSync(sql);
        String ids = AMStringUtils.mapToCommaSeparatedString(questionIds, "question_id");

        // 4. Get actual numerics
        String sqlPurchased = (String.format("SELECT COUNT(*) AS purchased FROM qaQuestion qaQ WHERE qaQ.collection_id IN (%1$s) AND qaQ.set_id IN (%2$s) and qaQ._id in (%3$s)", collectionIds,
                getSets(getPackages(getProducts(getProductCodes()))),
                ids));
        // total counts the taxonomy's questions in any set belonging to the linked collections,
        // whether activated or not; sqlPurchased additionally requires an activated set. Their
        // difference is what taxonomyMenuFromMap treats as not available.
        String sqlTotal = (String.format("SELECT COUNT(*) AS total FROM qaQuestion qaQ WHERE qaQ.set_id IN (SELECT _id FROM qaQuestionSet s WHERE s.collection_id IN (%1$s)) AND qaQ._id IN (%2$s)", collectionIds,
                ids));

        HashMap purchased = callLastObjectSync(sqlPurchased);
        HashMap total = callLastObjectSync(sqlTotal);

        // Stored under the keys that taxonomyMenuFromMap later reads with DBDataParser.getInt.
        taxonomyMap.put("purchased", purchased.get("purchased"));
        taxonomyMap.put("total", total.get("total"));

        return taxonomyMap;
    }

    /**
     * Returns the ids of enabled taxonomies linked to at least one of the given collections,
     * ordered by taxonomy name.
     */
    public List<HashMap<String, Object>> getTaxonomiesIds(String chaptersIds) {

        String sqlTaxonomies = String.format("select t._id as _id from qaTaxonomy t where _id in (select taxonomy_id from qaCollectionTaxonomy where collection_id in (%s)) and enabled=1 order by t.name asc",
                chaptersIds);

        List<HashMap<String, Object>> result = callSync(sqlTaxonomies);

        return result;
    }

    /**
     * Builds one menu item per taxonomy. Each taxonomy runs its own group of queries through
     * getTaxonomyById, so the number of queries grows with the number of taxonomies. A
     * keyword-browsing entry is appended last when the product enables it.
     */
    public List<AGAMainMenu> taxonomiesContent() {
        // 1. Get available chapters/collections
        String chapterIds = getCollectionIds();

        //2. Get products
        String productCodes = getProductCodes();
        String productIds = getProducts(productCodes);

        // 3. Get taxonomies.
        List<HashMap<String, Object>> result = getTaxonomiesIds(chapterIds);
        List<AGAMainMenu> mmi = new ArrayList();
        // 4. Load each taxonomy with a separate query.
        for (HashMap<String, Object> map : result) {
            map = getTaxonomyById(DBDataParser.getNotNull(map, "_id"), productIds);
            AGAMainMenu item = taxonomyMenuFromMap(map);
            mmi.add(item);
        }
        // Keyword specific.
        HashMap<String, Object> currentProductMap = getProduct();
        // Compares the toString form with "1", so a stored Integer 1 and a String "1" both enable
        // the entry; a missing key leaves it out.
        if (currentProductMap.get("enableKeywords") != null && currentProductMap.get("enableKeywords").toString().equals("1")) {
            AGAMainMenu kmmi = new AGAMainMenu();
            kmmi.contentType = "keyword";
            kmmi.title = "Browse by Keyword";
            kmmi.screen = "qa-keywords?title=Keywords";
            mmi.add(kmmi);
        }
        return mmi;
    }

    /**
     * Turns each custom page linked to the current products into an "about" item. The page HTML is
     * kept in userValues under "content", and the route names the custom-html-screen.
     */
    public List<AGAMainMenu> pagesContent() {
        // 1. Get custom pages
        String productCodes = getProductCodes();
        String productIds = getProducts(productCodes);
        List<HashMap<String, Object>> result = getCustomPages(productIds);
        List<AGAMainMenu> mmi = new ArrayList();

        for (HashMap<String, Object> map : result) {
            String pageTitle = DBDataParser.getNotNull(map, "title");
            String customPageID = DBDataParser.getNotNull(map, "_id");
            AGAMainMenu item = new AGAMainMenu();
            item.contentType = "about";
            item.id = customPageID;
            item.title = pageTitle;
            // The one-argument URLEncoder.encode form-encodes the title, so a title such as "About
            // Us" goes into the route as "About+Us".
            item.screen = String.format("custom-html-screen?title=%1$s&customPageID=%2$s", URLEncoder.encode(pageTitle), customPageID);
            item.userValues.put("content", DBDataParser.getNotNull(map, "content"));
            mmi.add(item);
        }
        return mmi;
    }

    /**
     * The subquery restricts pages to the given products and carries each page's title and
     * productID into the joined rows next to the customPage columns.
     */
    private List<HashMap<String, Object>> getCustomPages(String productIds) {
        String sql = String.format("select * from customPage as cp " +
                        "join (select pageID, title, productID from qaProductPage " +
                        "where productID in (%s) " +
                        "order by position asc) as pp on cp._id = pp.pageID",
                productIds);
        return callSync(sql);
    }

    /**
     * Turns a map from getTaxonomyById into an item. For example, with total 10 and purchased 4,
     * notAvailable is 6. A missing or anonymous user sees "10 questions", and a signed-in user
     * sees "4 activated out of 10"; with purchased 0, a signed-in user sees "10 questions (not yet
     * activated)". When nothing is missing, the purchased count is shown, as in "1 question".
     */
    private AGAMainMenu taxonomyMenuFromMap(HashMap<String, Object> map) {
        AGAMainMenu item = new AGAMainMenu();
        item.contentType = DBDataParser.getNotNull(map, "contentType");
        item.title = DBDataParser.getNotNull(map, "title");
        item.id = DBDataParser.getNotNull(map, "_id");

        int total = DBDataParser.getInt(map, "total");
        int purchased = DBDataParser.getInt(map, "purchased");

        int notAvailable = total - purchased;

        // Default label, kept only when every counted question is activated; the plural "s" is
        // dropped only for exactly 1.
        item.countString = String.format("%1$s question%2$s", purchased, (purchased != 1) ? "s" : "");

        if (notAvailable > 0) {
            if (BendUser.getCurrentUser() == null || ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous()) {
                item.countString = String.format("%1$s question%2$s", total, (total != 1) ? "s" : "");
            } else {
                if (purchased == 0) {
                    item.countString = String.format("%1$s question%2$s (not yet activated)", total, (total != 1) ? "s" : "");
                } else {
                    item.countString = String.format("%1$s activated out of %2$s", purchased, total);
                }
            }
        }

        // These numbers are what filterMainMenuAccordingAttempts later reads to divide attempt
        // counts.
        item.userValues.put("total", total);
        item.userValues.put("purchased", purchased);
        return item;
    }

    /**
     * Selects questions by taxonomy name rather than id. The collection filter is added only when
     * getCollectionIds returns a non-empty string; otherwise every collection qualifies. Topics
     * with questionCount 0 are skipped. A null name is formatted as the text null inside the
     * quotes.
     */
    public String getTopicQuestions(String taxonomyName) {

        String chapterIds = getCollectionIds();

        StringBuilder sql = new StringBuilder("SELECT DISTINCT _id FROM qaQuestion WHERE ");
        if (chapterIds != null && chapterIds.length() > 0) {
            String sql2 = String.format("collection_id IN (%s)" +
                    "AND ", chapterIds);
            sql.append(sql2);
        }
        // Escape quotes so the name can be used inside a SQL string literal.
        String escapedName = taxonomyName != null ? taxonomyName.replace("'", "''") : null;
        String sql2 = String.format("_id IN (SELECT tq.question_id FROM qaTaxonomyTopicQuestion tq" +
                        " WHERE tq.topic_id IN (SELECT tt._id FROM qaTaxonomyTopic tt WHERE tt.taxonomy_id in (select t._id from qaTaxonomy t where t.name = '%1$s' and enabled=1) and questionCount != 0))",
                escapedName);
        sql.append(sql2);

        List<HashMap<String, Object>> map = callSync(sql.toString());
        return AMStringUtils.mapToCommaSeparatedString(map, "_id");
    }

    /**
     * For each chapter of the given products, ordered by position: purchased counts enabled
     * questions in the activated sets, total counts all questions in sets belonging to that
     * chapter, and credits defaults to 0 when cmeCredits is null. The activated set ids come first
     * in the arguments and the product ids second, matching %1$s and %2$s.
     */
    public List<HashMap<String, Object>> getChapters(String productIds, String questionSetIds) {

        String sql = String.format(
                "SELECT c._id AS _id, c.title AS title, IFNULL(c.cmeCredits,0) AS credits, " +
                        "'chapter' AS contentType, (SELECT COUNT(*) FROM qaQuestion WHERE collection_id = c._id AND set_id IN (%1$s) AND enabled = 1) AS purchased, " +
                        "(SELECT COUNT(*) FROM qaQuestion WHERE collection_id = c._id AND set_id IN (SELECT _id FROM qaQuestionSet s WHERE s.collection_id = c._id)) AS total, " +
                        "enabled FROM qaCollection c WHERE product_id IN (%2$s) AND c.title IS NOT NULL ORDER BY position ASC", questionSetIds, productIds);

        return callSync(sql);
    }

    /**
     * Returns every topic row of one taxonomy, ordered by parent_id and then position. purchased
     * counts distinct questions from the given collections that are tagged with the topic itself
     * or with one of its direct children; deeper descendants are not included.
     */
    public List<HashMap<String, Object>> getTopics(String productIds, String chapterIds, String taxonomyId) {

        // purchased counts the topic's and its child topics' questions in the user's chapters.
        String sql = String.format("SELECT *, (SELECT COUNT(DISTINCT tq.question_id) FROM qaTaxonomyTopicQuestion tq JOIN qaQuestion q ON q._id = tq.question_id " +
                        "WHERE q.collection_id IN (%1$s) AND (tq.topic_id = t._id OR tq.topic_id IN (SELECT c._id FROM qaTaxonomyTopic c WHERE c.parent_id = t._id))) AS purchased " +
                        "FROM qaTaxonomyTopic t " +
                        "WHERE taxonomy_id = '%3$s' ORDER BY parent_id ASC, position ASC"
                ,
                chapterIds, productIds, escapeLiteral(taxonomyId));

        return callSync(sql);
    }

    /**
     * Returns one row per question set of the chapter. chapterTypeContents uses only the number of
     * rows to decide whether to show a screen header.
     */
    public List<HashMap<String, Object>> getPdfs(String chapterId) {
        String sql = String.format("SELECT pdfLocalSrc, pdfRemoteSrc FROM qaQuestionSet WHERE collection_id = '%s'", escapeLiteral(chapterId));

        return callSync(sql);
    }

    // Doubles quotes so the value can be used inside a SQL string literal.
    private static String escapeLiteral(String value) {
        // A null value passes through as null, which String.format then writes as the text null.
        return value != null ? value.replace("'", "''") : null;
    }

    /**
     * Resolves the chapters available to the current products and joins their ids.
     * getPurchasedQuestions then narrows those chapters to questions in activated sets and
     * resolves the set ids again on its own. The result is a comma-joined list of question ids.
     */
    public String getAvailableQuestions() {

        String productCodes = getProductCodes();
        String productIds = getProducts(productCodes);
        List<HashMap<String, Object>> availableChapters = getChapters(productIds, getSets(getPackages(productIds)));
        String available = AMStringUtils.mapToCommaSeparatedString(availableChapters, "_id");
        available = getPurchasedQuestions(available);

        return available;
    }

    /**
     * Adds at most two entries. Mock Exams appears only if the mock exams endpoint returns at
     * least one item for an empty parameter map. A credits entry appears only for a signed-in,
     * non-anonymous user whose product has claimCredits set to "1".
     */
    public List<AGAMainMenu> examTypeContents() {

        ArrayList<AGAMainMenu> mmi = new ArrayList();

        HashMap<String, String> params = new HashMap<>();
        List<HashMap<String, Object>> examMapList = ChestMockExamsEndpoint.getInstance(context).itemsWithParams(params);
        if (examMapList.size() > 0) {

            AGAMainMenu mmi1 = new AGAMainMenu();
            mmi1.title = "Mock Exams";
            mmi1.screen = "qa-mock-exam-list?title=Mock%20Exams";
            mmi1.contentType = "exam";
            mmi.add(mmi1);
        }

        ChestSharedPreferencesStorage prefs = ChestSharedPreferencesStorage.getInstance();
        if (BendUser.getCurrentUser() != null && !prefs.getLoginUserAnonymous()) {

            AGAMainMenu mmi2 = new AGAMainMenu();
            HashMap<String, Object> currentProductMap = getProduct();
            // A missing claimCredits becomes "", which fails the "1" comparison below, so the
            // entry is not added.
            String claimCreditsString = currentProductMap.get("claimCredits") != null ? currentProductMap.get("claimCredits").toString() : "";
            boolean shouldClaimCredits = claimCreditsString != null && "1".equals(claimCreditsString);
            if (shouldClaimCredits) {
                // Cast directly, so the stored value must be a String or null; the default label
                // replaces a null or empty one.
                String creditClaimLabel = (String) currentProductMap.get("creditClaimLabel");
                if (TextUtils.isEmpty(creditClaimLabel)) {
                    creditClaimLabel = "Claim Credits";
                }
                mmi2.title = creditClaimLabel;
                mmi2.screen = "qa-credits?title=" + URLEncoder.encode(creditClaimLabel);
                mmi2.contentType = "exam";
                mmi.add(mmi2);
            }
        }

        return mmi;
    }

    /**
     * Builds the single all-questions item from the product-wide question count and the count
     * available in the activated sets. For example, with 120 questions and 30 available, an
     * anonymous user sees "30 questions out of 120" and a signed-in user sees "30 activated out of
     * 120".
     */
    public AGAMainMenu questionTypeContents() {
        // 1.
        getCollectionIds();

        // 2.
        String productCodes = getProductCodes();
        String productIds = getProducts(productCodes);

        // 2.1
        String purchasedQuestionSets = getSets(getPackages(productIds));

        // 3.
        int questionsCount = getProductsCount(productIds);
        int purchasedCount = ChestQuestionListEndpoint.getInstance(context).getAvailableQuestionCount(purchasedQuestionSets);
        AGAMainMenu mmi1 = new AGAMainMenu();
        mmi1.title = "All Questions";
        mmi1.contentType = "question";

        int notPurchased = questionsCount - purchasedCount;
        mmi1.countString = String.format("%1$s question%2$s", purchasedCount, (purchasedCount != 1) ? "s" : "");

        if (notPurchased > 0) {
            if (BendUser.getCurrentUser() == null || ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous()) {
                mmi1.countString = String.format("%1$s question%2$s out of %3$s", purchasedCount, (purchasedCount != 1) ? "s" : "", questionsCount);
            } else {
                if (questionsCount == 0) {
                    mmi1.countString = String.format("%1$s questions (not yet activated)", questionsCount);
                } else {
                    mmi1.countString = String.format("%1$s activated out of %2$s", purchasedCount, questionsCount);
                }
            }
        }
        mmi1.userValues.put("total", questionsCount);
        mmi1.userValues.put("purchased", purchasedCount);

        return mmi1;
    }

    /**
     * Builds one item per chapter. For each chapter it parses the counts, sets the count label and
     * enabled flag, may append credits, and routes to the chapter's question list. For example,
     * with total 12 and purchased 0, a signed-in user sees "12 questions (not yet activated)" and
     * the item is disabled.
     */
    public List<AGAMainMenu> chapterTypeContents() {
        //2.
        String productCodes = getProductCodes();
        String productIds = getProducts(productCodes);

        HashMap<String, Object> currentProductMap = getProduct();
        // 3.
        String activatedQuestionSetIds = getSets(getPackages(productIds));
        List<HashMap<String, Object>> chaptersMapList = getChapters(productIds, activatedQuestionSetIds);

        List<AGAMainMenu> mmi = new ArrayList();

        for (HashMap map : chaptersMapList) {

            // Every chapter row is expected to carry an _id, because toString is called on it
            // without a null check.
            String chapterId = map.get("_id").toString();

            List<HashMap<String, Object>> pdfsMapList = getPdfs(chapterId);

            int total = 0;
            int purchased = 0;

            AGAMainMenu item = new AGAMainMenu();
            String chapterTitle = map.containsKey("title") ? map.get("title").toString() : "";
            item.contentType = "chapter";
            item.title = chapterTitle;
            item.id = chapterId;

            // Missing counts stay 0, so a row with neither count has notPurchased 0 and keeps the
            // plain label.
            if (map.get("total") != null)
                total = Integer.valueOf(map.get("total").toString());

            if (map.get("purchased") != null)
                purchased = Integer.valueOf(map.get("purchased").toString());

            int notPurchased = total - purchased;

            item.countString = String.format("%1$s question%2$s", total, (total != 1) ? "s" : "");

            if (map.containsKey("enabled"))
                item.enabled = "1".equals(map.get("enabled").toString()) ? true : false;

            if (notPurchased > 0) {
                if (BendUser.getCurrentUser() == null || ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous()) {
                    item.countString = String.format("%1$s question%2$s", total, (total != 1) ? "s" : "");
                } else {
                    if (purchased == 0) {
                        item.countString = String.format("%1$s question%2$s (not yet activated)", total, (total != 1) ? "s" : "");
                    } else {
                        item.countString = String.format("%1$s activated out of %2$s", purchased, total);
                    }
                }
                // Can only clear the flag. A chapter with some unactivated questions stays enabled
                // only if at least one question is activated.
                if (item.enabled) item.enabled = (purchased > 0);
            }
            // When enabled for the product, a signed-in, non-anonymous user sees a credits suffix,
            // as in "12 questions, 3 credits"; a credits value of "0" adds nothing.
            if (currentProductMap.get("showAvailableCreditsInCollectionCells") != null && currentProductMap.get("showAvailableCreditsInCollectionCells").toString().equals("1")) {
                if (BendUser.getCurrentUser() != null && !ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous()) {
                    String credits = "0";
                    if (map.get("credits") != null)
                        credits = map.get("credits").toString();
                    item.countString += credits.equals("0") ? "" : String.format(", %s credits", credits);
                }
            }
            // The title is form-encoded. showScreenHeader is 1 when getPdfs returned at least one
            // question-set row, whatever its pdf columns contain.
            item.screen = String.format("qa-question-list?title=%1$s&showScreenHeader=%2$s&contentType=chapter&_id=%3$s&dataSrc=data://http-data-provider/collections/%4$s/question-list"
                    , URLEncoder.encode(item.title), (pdfsMapList.size() > 0) ? 1 : 0, chapterId, chapterId);
            item.userValues.put("showScreenHeader", (pdfsMapList.size() > 0) ? 1 : 0);

            // Raw column values are stored unparsed; filterMainMenuAccordingAttempts converts
            // "purchased" through toString and Integer.valueOf.
            item.userValues.put("total", map.get("total"));
            item.userValues.put("purchased", map.get("purchased"));
            item.userValues.put("credits", map.get("credits"));

            item.userValues.put("showAllQuestions", currentProductMap.get("showAllQuestions"));

            mmi.add(item);
        }
        return mmi;
    }

    /**
     * Loads the flat topic rows of one taxonomy, converts each with AMTopic.fromMap, and hands the
     * list to AMDeepTopicsList.fromFlatList to build the nested structure.
     */
    public AMDeepTopicsList taxonomyTopicsContents(String taxonomyId) {

        // 1.
        String chapterIds = getCollectionIds();

        //2.
        String productCodes = getProductCodes();
        String productIds = getProducts(productCodes);

        List<HashMap<String, Object>> topicsMapList = getTopics(productIds, chapterIds, taxonomyId);

        List<AMTopic> topics = new ArrayList();

        for (HashMap<String, Object> map : topicsMapList) {
            AMTopic topicObject = AMTopic.fromMap(map);
            topics.add(topicObject);
        }

        AMDeepTopicsList deepTopics = AMDeepTopicsList.fromFlatList(topics);

        return deepTopics;
    }

    /**
     * Parallel to assessmentValues, with the same index giving a title and its stored value. Loops
     * run over this array's length, so assessmentValues must be at least as long.
     */
    public final static String[] assessmentTitles = new String[]{"Don't Know", "Somewhat Know", "Know"};

    public final static String[] assessmentValues = new String[]{"dntKnow", "smwtKnow", "know"};

    /**
     * Adds an item only for assessment levels that have at least one matching available question.
     * Total and purchased both equal that count, so the progress fractions later use it as the
     * denominator.
     */
    public List<AGAMainMenu> assessmentTypeContents() {
        List<AGAMainMenu> mmi = new ArrayList();

        for (int i = 0; i < assessmentTitles.length; i++) {
            // Recomputed on each pass through the loop, so each level repeats the full
            // available-question query chain.
            String availableQuestions = getAvailableQuestions();
            List<HashMap<String, Object>> qids = ChestUserAttemptsEndpoint.getInstance(context).questionIdsForAssessment(assessmentValues[i], availableQuestions);

            if (qids.size() > 0) {
                AGAMainMenu assessmentMMI = new AGAMainMenu();
                assessmentMMI.contentType = "assessment";
                assessmentMMI.title = assessmentTitles[i];
                assessmentMMI.userValues.put("assessment", assessmentValues[i]);
                assessmentMMI.countString = String.format("%1$s question%2$s", qids.size(), (qids.size() != 1) ? "s" : "");
                assessmentMMI.userValues.put("total", qids.size());
                assessmentMMI.userValues.put("purchased", qids.size());
                mmi.add(assessmentMMI);
            }
        }

        return mmi;
    }

    /**
     * No countString is set; the count is carried only in userValues, with total and purchased
     * equal.
     */
    public AGAMainMenu favoritesTypeContents() {
        AGAMainMenu mmi = new AGAMainMenu();
        mmi.title = "Favorites";
        mmi.contentType = "favorites";

        // 'data://http-data-provider/favorites'

        mmi.screen = "qa-question-list?title=Favorites&contentType=favorites&dataSrc=data%3A%2F%2Fhttp-data-provider%2Ffavorites";

        // Counts only favorites among the currently available question ids.
        int qIDs = ChestUserAttemptsEndpoint.getInstance(context).favoritesCount(getAvailableQuestions());
        mmi.userValues.put("total", qIDs);
        mmi.userValues.put("purchased", qIDs);
        return mmi;
    }

    public AGAMainMenu allNotesTypeContents() {
        AGAMainMenu mmi = new AGAMainMenu();
        mmi.title = "All Notes";
        mmi.contentType = "notes";
        mmi.screen = "qa-allnotes-list?title=All%20Notes&contentType=notes&dataSrc=data%3A%2F%2Fhttp-data-provider%2Fnotes";
        // Unlike favorites, the notes count is not narrowed to available questions.
        int qIDs = ChestNotesEndpoint.getInstance(context).notesCount();
        mmi.userValues.put("total", qIDs);
        mmi.userValues.put("purchased", qIDs);
        return mmi;
    }

    /**
     * Writes three fractions for each item: correct, wrong and unanswered, each divided by the
     * item's purchased count. For example, with purchased 20, 5 correct and 3 wrong give 0.25,
     * 0.15 and 0.6. Items with purchased 0 or an unmatched contentType get 0, 0 and 0.
     */
    public void filterMainMenuAccordingAttempts(List<AGAMainMenu> menu, List<HashMap<String, Object>> allQuestionIDs, String available) {
        for (AGAMainMenu item : menu) {
            int purchased = 0;
            if (item.userValues.get("purchased") != null)
                purchased = Integer.valueOf(item.userValues.get("purchased").toString());

            double correct = 0d;
            double error = 0d;
            double unanswered = 0d;
            int corrects = 0;
            int errors = 0;

            // The question branch uses the two-argument counters over all available ids; the other
            // branches first build the id subset the item covers.
            if (item.contentType.equals("question")) {
                if (purchased > 0) {
                    corrects = ChestUserAttemptsEndpoint.correctQuestionAttemptCount(available, allQuestionIDs);
                    errors = ChestUserAttemptsEndpoint.incorrectQuestionAttemptCount(available, allQuestionIDs);
                    correct = corrects / (double) purchased;
                    error = errors / (double) purchased;
                    unanswered = (purchased - corrects - errors) / (double) purchased;
                }
            } else if (item.contentType.equals("chapter")) {
                if (purchased > 0) {
                    if (purchased > 0 && item.id != null) {
                        String chapterIds = getChapterQuestions(item.id);
                        corrects = ChestUserAttemptsEndpoint.correctChapterAttemptCount(available, chapterIds, allQuestionIDs);
                        errors = ChestUserAttemptsEndpoint.incorrectChapterAttemptCount(available, chapterIds, allQuestionIDs);
                        correct = corrects / (double) purchased;
                        error = errors / (double) purchased;
                        unanswered = (purchased - corrects - errors) / (double) purchased;
                    }
                }
            } else if (item.contentType.equals("taxonomy")) {
                if (purchased > 0) {
                    if (purchased > 0 && item.title != null) {
                        // Questions are looked up by the taxonomy's title, so taxonomies sharing a
                        // name get the same counts.
                        String topicQuestions = getTopicQuestions(item.title);
                        corrects = ChestUserAttemptsEndpoint.correctChapterAttemptCount(available, topicQuestions, allQuestionIDs);
                        errors = ChestUserAttemptsEndpoint.incorrectChapterAttemptCount(available, topicQuestions, allQuestionIDs);
                        correct = corrects / (double) purchased;
                        error = errors / (double) purchased;
                        unanswered = (purchased - corrects - errors) / (double) purchased;
                    }
                }
            } else if (item.contentType.equals("assessment")) {
                if (purchased > 0) {
                    // Only items built by assessmentTypeContents carry this value; toString on a
                    // missing value would throw.
                    String assessment = item.userValues.get("assessment").toString();
                    List<HashMap<String, Object>> qids = ChestUserAttemptsEndpoint.getInstance(context).questionIdsForAssessment(assessment, available);
                    String qidsString = AMStringUtils.mapToCommaSeparatedString(qids, "question_id");
                    corrects = ChestUserAttemptsEndpoint.correctQuestionAttemptCount(available, qidsString, allQuestionIDs);
                    errors = ChestUserAttemptsEndpoint.incorrectQuestionAttemptCount(available, qidsString, allQuestionIDs);
                    correct = corrects / (double) purchased;
                    error = errors / (double) purchased;
                    unanswered = (purchased - corrects - errors) / (double) purchased;
                }
            } else if (item.contentType.equals("favorites")) {
                if (purchased > 0) {
                    List<HashMap<String, Object>> qids = ChestUserAttemptsEndpoint.getInstance(context).favoritedQuestions(available);
                    String qidsString = AMStringUtils.mapToCommaSeparatedString(qids, "question_id");
                    corrects = ChestUserAttemptsEndpoint.correctQuestionAttemptCount(available, qidsString, allQuestionIDs);
                    errors = ChestUserAttemptsEndpoint.incorrectQuestionAttemptCount(available, qidsString, allQuestionIDs);
                    correct = corrects / (double) purchased;
                    error = errors / (double) purchased;
                    unanswered = (purchased - corrects - errors) / (double) purchased;
                }
            } else if (item.contentType.equals("notes")) {
                if (purchased > 0) {
                    if (purchased > 0) {
                        List<HashMap<String, Object>> qids = ChestNotesEndpoint.getInstance(context).notedQuestions();
                        String qidsString = AMStringUtils.mapToCommaSeparatedString(qids, "question_id");
                        corrects = ChestUserAttemptsEndpoint.correctQuestionAttemptCount(available, qidsString, allQuestionIDs);
                        errors = ChestUserAttemptsEndpoint.incorrectQuestionAttemptCount(available, qidsString, allQuestionIDs);
                        correct = corrects / (double) purchased;
                        error = errors / (double) purchased;
                        unanswered = (purchased - corrects - errors) / (double) purchased;
                    }
                }
            }

            // Written for every item, overwriting any earlier progress values, including the zeros
            // for items that were skipped above.
            item.userValues.put("progressPart1", correct);
            item.userValues.put("progressPart2", error);
            item.userValues.put("progressPart3", unanswered);
        }
    }
}
