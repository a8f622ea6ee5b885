/*
 * Builds credit listings for the signed-in user from the local qa tables: collections that award
 * CME or MOC credits, which of them the user has claimed in qaUserCredit, and whether the user's
 * answers meet each collection's thresholds. itemsUsingParameters resolves the user's products and
 * passes them to fetchObjectsForProductID, which returns a contact row, then qualifying unclaimed
 * collections, then claimed ones. getAvailableCollection lists unclaimed credited collections that
 * pass isCreditClaimable, which counts answers through countCorrectAnswerAttempt.
 * getCreditsForCollection looks up one such collection. Product checks read the user's
 * productCodes list, in which "full" matches every code; answer data comes from
 * ChestUserAttemptsEndpoint.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Build;
import android.text.TextUtils;

import com.evnotra.aao.BuildConfig;
import com.evnotra.aao.R;
import com.evnotra.ammoshell.utils.AMStringUtils;
import com.melronex.bend.BendUser;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChestCreditsEndpoit extends ChestAbstractEndpoint {

    /**
     * Created on the first getInstance call and reused; it keeps the application context, so a
     * passed Activity is not retained.
     */
    private static ChestCreditsEndpoit instance;
    public static ChestCreditsEndpoit getInstance(Context context) {
        if (instance == null) {
            instance = new ChestCreditsEndpoit(context.getApplicationContext());
        }
        return instance;
    }

    private ChestCreditsEndpoit(Context context) {
        super(context);
    }

    /**
     * Resolves product codes to products through the base class, then builds the full credits
     * listing for them.
     */
    public List<HashMap<String, Object>> itemsUsingParameters() {
        String productCodes = getProductCodes();
        String products = getProducts(productCodes);
        return fetchObjectsForProductID(products);
    }


    /**
     * Returns the contact row, then the unclaimed collections the user qualifies for, then the
     * claimed collections. Collections for which the user holds no eligible product code are left
     * out entirely.
     */
    private List<HashMap<String, Object>> fetchObjectsForProductID(String products) {

        String appName =  context.getString(R.string.app_name);
        StringBuilder requestHeadingBuilder = new StringBuilder(appName);
        // The heading has the form "<app name> v<version name>(<version code>) running on
        // <Build.MODEL> (Android <release>)" and is reused in both email subjects.
        requestHeadingBuilder.append(String.format(" v%1$s(%2$s)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        requestHeadingBuilder.append(String.format(" running on %1$s (Android %2$s)", android.os.Build.MODEL, android.os.Build.VERSION.RELEASE));

        final StringBuilder subjectBuilder = new StringBuilder();
        subjectBuilder.append(String.format("Credits Request from %s", requestHeadingBuilder.toString()));


        List<HashMap<String, Object>> list = new ArrayList<>();


        List<HashMap<String, Object>> staticResults = new ArrayList<>();

        List<HashMap<String, Object>> userAttemptsWithAnswersList = ChestUserAttemptsEndpoint.getInstance(context).existingUserAttempts();
        List<HashMap<String, Object>> userAttemptsWithAnswersCorrectList = new ArrayList<HashMap<String, Object>>();
        // answerResult is compared through toString, so a stored integer 1 and a string "1" both
        // count as correct.
        for (HashMap<String, Object> entry : userAttemptsWithAnswersList) {
            if (entry.get("answerResult") != null) {
                if (entry.get("answerResult").toString().equals("1")) {
                    userAttemptsWithAnswersCorrectList.add(entry);
                }
            }
        }


        // The claimed rows give, for each collection, the claim time that the claimed entries
        // display.
        StringBuilder sql = new StringBuilder(String.format("select collection_id as _id, occurredAt from qaUserCredit where isClaimed = 1 and user_id = %s", DatabaseUtils.sqlEscapeString(String.valueOf(BendUser.getCurrentUser().getId()))));
        String sortOrder = "order by occurredAt DESC ";
        sql.append(sortOrder);
        List<HashMap<String, Object>> userCreditForClaimedListList = callSync(sql.toString());

        String userCreditForClaimedListIDs = AMStringUtils.mapToCommaSeparatedString(userCreditForClaimedListList, "_id");

        // The subject is inlined as an escaped literal, so every returned row carries the same
        // subject column.
        String collectionQuery = String.format("select _id, title, %s as subject, ", DatabaseUtils.sqlEscapeString(subjectBuilder.toString()));
        collectionQuery = collectionQuery + "'credit-available' AS type, cmeCredits, " +
                "claimPageID, claimProcess, claimURL, cmeProductCode, " +
                "minimumPercentageCorrect, minimumQuestionsAttempted, " +
                "mocCredits, mocProductCode " +
                "FROM qaCollection ";
        String whereClause = String.format("WHERE _id IN (%s) ",  getCollectionIds(products));
        // IFNULL makes a missing credit count act as 0, so a collection is kept only if at least
        // one credit type is positive.
        collectionQuery = collectionQuery + whereClause + "AND (IFNULL(cmeCredits,0) > 0 OR IFNULL(mocCredits,0) > 0) ";
        collectionQuery = collectionQuery + "ORDER BY position ";
        List<HashMap<String, Object>> allCollectionsList = callSync(collectionQuery);
        List<HashMap<String, Object>> availableCreditList = new ArrayList<>();
        List<HashMap<String, Object>> claimedList = new ArrayList<>();

        for (HashMap<String, Object> entry : allCollectionsList) {
            // A missing product code becomes "", and isCreditEligible treats an empty code as
            // eligible.
            String unvalidatedCMEProductCode = entry.get("cmeProductCode") != null ? entry.get("cmeProductCode").toString() : "";
            String unvalidatedMOCProductCode = entry.get("mocProductCode") != null ? entry.get("mocProductCode").toString() : "";
            boolean isCMECreditEligible = isCreditEligible(unvalidatedCMEProductCode);
            boolean isMOCCreditEligible = isCreditEligible(unvalidatedMOCProductCode);
            String cmeCreditsString = entry.get("cmeCredits") != null ? entry.get("cmeCredits").toString() : "0";
            String mocCreditsString = entry.get("mocCredits") != null ? entry.get("mocCredits").toString() : "0";

            if (isCMECreditEligible || isMOCCreditEligible) {
                // getCollectionQuestionIds is reused here only to collect the _id values of the
                // claimed rows, which are collection IDs.
                if (getCollectionQuestionIds(userCreditForClaimedListList).contains(entry.get("_id").toString())) {
                    HashMap<String, Object> userCreditWithCollectionID = new HashMap<>();
                    for (HashMap<String, Object> existingEntry : userCreditForClaimedListList) {
                        if (existingEntry.get("_id").toString().equals(entry.get("_id").toString())) {
                            userCreditWithCollectionID = existingEntry;
                            break;
                        }
                    }
                    entry.put("subject", subjectBuilder.toString());
                    entry.put("type", "credit-claimed");
                    // When collection IDs repeat among the claimed rows, the first match wins; it
                    // is the latest claim because of the DESC order.
                    entry.put("occurredAt", userCreditWithCollectionID.get("occurredAt"));
                    String subtitleString = "";
                    if (isCMECreditEligible) {
                        // A credit type appears in the subtitle only when the user is eligible for
                        // it and its text is not "0". For example, 2 CME and 1 MOC give "2 CME
                        // credits, 1 MOC credits".
                        if (!"0".equals(cmeCreditsString)) {
                            subtitleString = "".concat(cmeCreditsString).concat(" CME credits");
                        }
                    }
                    if (isMOCCreditEligible) {
                        if (!"0".equals(mocCreditsString)) {
                            if (subtitleString.length()>0) subtitleString = subtitleString.concat(", ");
                            subtitleString = subtitleString.concat(mocCreditsString).concat(" MOC credits");
                        }
                    }
                    // occurredAt is stored as milliseconds times 1,000,000, so dividing by
                    // 1,000,000 gives the milliseconds Date expects. The result is formatted as
                    // "MMM dd, yyyy".
                    BigInteger occurredAtBigInteger = new BigInteger(userCreditWithCollectionID.get("occurredAt").toString());
                    long occurredAtLong = occurredAtBigInteger.longValue() / 1000000L;
                    Date occurredAtDate = new Date(occurredAtLong);
                    String claimDateString = dateFormat.format(occurredAtDate);
                    subtitleString = subtitleString + String.format(" claimed %s", claimDateString);
                    entry.put("subtitle", subtitleString);
                    claimedList.add(entry);
                } else {

                    String availableQuestionQuery = String.format("select _id from qaQuestion where collection_id = %s", DatabaseUtils.sqlEscapeString(String.valueOf(entry.get("_id"))));
                    List<HashMap<String, Object>> availableQuestionsList = callSync(availableQuestionQuery);

                    String availableQuestionsIDs = AMStringUtils.mapToCommaSeparatedString(availableQuestionsList, "_id");
                    List<String> availableQuestionIdList = getCollectionQuestionIds(availableQuestionsList);
                    List<HashMap<String, Object>> questionForCurrentCollectionList = new ArrayList<>();
                    // Keeps the correct attempts whose _id is one of this collection's question
                    // IDs, so attempts are matched to questions by question ID.
                    for (HashMap<String, Object> availableQuestion: userAttemptsWithAnswersCorrectList) {

                        if (availableQuestionIdList.contains(availableQuestion.get("_id").toString())) {
                            questionForCurrentCollectionList.add(availableQuestion);
                        }
                    }

                    int counter = 0;
                    // counter counts every attempt in the collection, correct or not.
                    for (HashMap<String, Object> availableQuestion : userAttemptsWithAnswersList) {
                        if (availableQuestionIdList.contains(availableQuestion.get("_id").toString())) {
                            counter++;
                        }
                    }


                    String subtitleString = "";
                    if (isCMECreditEligible) {
                        if (!"0".equals(cmeCreditsString)) {
                            subtitleString = "".concat(cmeCreditsString).concat(" CME credits");
                        }
                    }
                    if (isMOCCreditEligible) {
                        if (!"0".equals(mocCreditsString)) {
                            if (subtitleString.length() > 0) subtitleString = subtitleString + ", ";
                            subtitleString = subtitleString.concat(mocCreditsString).concat(" MOC credits");
                        }
                    }
                    entry.put("subtitle", subtitleString);


                    // Defaults to 70 when the column is null or not an integer.
                    int minimumPercentageCorrect = 70;
                    if (entry.get("minimumPercentageCorrect") != null) {
                        try {
                            minimumPercentageCorrect = Integer.valueOf(entry.get("minimumPercentageCorrect").toString()).intValue();
                        } catch (Exception ex) {

                        }
                    }

                    // A null minimum stays 0, while an unparsable one falls back to the
                    // collection's question count.
                    double minimumQuestionsAttempted = 0.0;
                    if (entry.get("minimumQuestionsAttempted") != null) {
                        try {
                            minimumQuestionsAttempted = Integer.valueOf(entry.get("minimumQuestionsAttempted").toString()).intValue();
                        } catch (Exception ex) {
                            minimumQuestionsAttempted = availableQuestionsList.size();
                        }
                    }

                    double totalQuestions = questionForCurrentCollectionList.size();
                    // The percentage divides by the minimum, not by the attempts. With 8 correct,
                    // a minimum of 10 and 12 attempts, the result is 80 ≥ 70 and 12 ≥ 10, so the
                    // collection qualifies. With a minimum of 0, one correct answer gives Infinity
                    // and qualifies, while none gives NaN and fails.
                    double percentageCorrect = totalQuestions * 1.0 * 100 / minimumQuestionsAttempted;
                    double totalAttempts = counter * 1.0;
                    boolean isQualified = percentageCorrect >= minimumPercentageCorrect && totalAttempts >= minimumQuestionsAttempted;
                    if (isQualified) {
                        availableCreditList.add(entry);
                    }
                }
            }
        }

        // Sorts ascending, so the oldest claim is listed first; a missing occurredAt sorts as 0.
        Collections.sort(claimedList, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> first, HashMap<String, Object> second) {
                BigInteger a = new BigInteger(first.get("occurredAt") != null ? first.get("occurredAt").toString() : "0");
                BigInteger b = new BigInteger(second.get("occurredAt") != null ? second.get("occurredAt").toString() : "0");
                return a.compareTo(b);
            }
        });

        // Qualifying unclaimed collections are placed ahead of claimed ones.
        staticResults.addAll(availableCreditList);
        staticResults.addAll(claimedList);


        // The product must carry creditsContactLabel and creditsContactEmail, since toString is
        // called on both without a null check.
        HashMap<String, Object> product = getInstance(context).getProduct();

        HashMap<String, Object> contactMap = new HashMap<>();
        contactMap.put("type", "contact");
        contactMap.put("predicate", "type = 'contact'");
        contactMap.put("title", product.get("creditsContactLabel").toString());
        HashMap<String, Object> emailMap = new HashMap<>();
        // The action is a mailto link whose parameters carry the data provider name and a
        // prefilled subject.
        emailMap.put("name", "mailto:" + product.get("creditsContactEmail").toString());
        HashMap<String, Object> parametersMap = new HashMap<>();
        parametersMap.put("dataProvider", "qa-data-provider");
        parametersMap.put("subject", String.format("Question about credits from %s", requestHeadingBuilder.toString()));
        emailMap.put("parameters", parametersMap);
        contactMap.put("action", emailMap);



        // In both branches the contact row ends up first, and it is the only row when nothing else
        // was found.
        if (staticResults.size() > 0) {
            staticResults.add(0, contactMap);
        } else {
            staticResults.add(contactMap);
        }

        list.addAll(staticResults);

        return list;
    }

    /**
     * Returns true for "full", for a case-insensitive match, and for an empty code (a credit that
     * needs no product). A user without a productCodes list has no codes.
     */
    private boolean isCreditEligible(String creditProductCode) {
        // The loop matches whole codes ignoring case, unlike the prefix LIKE match that
        // getProductCodesClause builds.
        List<String> productCodes = (List<String>) BendUser.getCurrentUser().get("productCodes");
        if (productCodes == null) productCodes = new ArrayList<>();
        if (productCodes.contains("full")) {
            return true;
        }
        for (String productCode: productCodes) {
            if (creditProductCode.equalsIgnoreCase(productCode)) {
                return true;
            }
        }
        return TextUtils.isEmpty(creditProductCode);
    }

    /**
     * Returns the row for collectionID only when it has CME or MOC credits and the user has not
     * claimed it; otherwise it returns null. It also returns null when no user is signed in.
     * Product eligibility and answer thresholds are not checked here.
     */
    public Map<String, Object> getCreditsForCollection(String collectionID) {

        if (BendUser.getCurrentUser() == null) return null;

        StringBuilder sql = new StringBuilder(String.format("select collection_id as _id, occurredAt from qaUserCredit where isClaimed = 1 and user_id = %s ", DatabaseUtils.sqlEscapeString(String.valueOf(BendUser.getCurrentUser().getId()))));
        String sortOrder = "order by occurredAt DESC ";
        sql.append(sortOrder);
        List<HashMap<String, Object>> userCreditForClaimedListList = callSync(sql.toString());

        String appName = context.getString(R.string.app_name);
        StringBuilder requestHeadingBuilder = new StringBuilder(appName);
        requestHeadingBuilder.append(String.format(" v%1$s(%2$s)",
                BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        // This heading uses Build.DEVICE, while fetchObjectsForProductID uses Build.MODEL.
        requestHeadingBuilder.append(String.format(" running on %1$s (Android %2$s)",
                Build.DEVICE, Build.VERSION.RELEASE));

        StringBuilder subjectBuilder = new StringBuilder();
        subjectBuilder.append(String.format("Credits Request from %s", requestHeadingBuilder.toString()));

        String userCreditForClaimedListIDs = AMStringUtils.mapToCommaSeparatedString(userCreditForClaimedListList, "_id");

        String collectionQuery = "select _id, title, ";
        collectionQuery = collectionQuery + String.format("%s as subject, ", DatabaseUtils.sqlEscapeString(subjectBuilder.toString()));
        collectionQuery = collectionQuery + "'credit-available' AS type, IFNULL(cmeCredits,0) AS cmeCredits, " +
                "claimPageID, claimProcess, claimURL, cmeProductCode, " +
                "minimumPercentageCorrect, minimumQuestionsAttempted, " +
                "mocCredits, mocProductCode " +
                "FROM qaCollection ";
        String whereClause = String.format("WHERE _id =%s ",  DatabaseUtils.sqlEscapeString(String.valueOf(collectionID)));
        collectionQuery = collectionQuery + whereClause;
        // The NOT IN clause is added only when there are claimed IDs, since an empty list would
        // produce "NOT IN ()".
        if (!TextUtils.isEmpty(userCreditForClaimedListIDs)) {
            whereClause = String.format("AND _id NOT IN (%s) ", userCreditForClaimedListIDs);
            collectionQuery = collectionQuery + whereClause;
        }
        collectionQuery = collectionQuery + "AND (IFNULL(cmeCredits,0) > 0 OR IFNULL(mocCredits,0) > 0)";
        collectionQuery = collectionQuery + "ORDER BY position ";

        List<HashMap<String, Object>> availableCollection = callSync(collectionQuery);

        // _id is matched by equality, so at most the first row is returned.
        if (availableCollection != null && !availableCollection.isEmpty()) {
            return availableCollection.get(0);
        }
        return null;
    }

    /**
     * Lists unclaimed credited collections among the user's products that pass isCreditClaimable.
     * It needs a signed-in user, because getId is called on the current user without a check.
     */
    public List<HashMap<String, Object>> getAvailableCollection() {
        StringBuilder sql = new StringBuilder(String.format("select collection_id as _id, occurredAt from qaUserCredit where isClaimed = 1 and user_id = %s", DatabaseUtils.sqlEscapeString(String.valueOf(BendUser.getCurrentUser().getId()))));
        String sortOrder = "order by occurredAt DESC ";
        sql.append(sortOrder);
        List<HashMap<String, Object>> userCreditForClaimedListList = callSync(sql.toString());
        String userCreditForClaimedListIDs = AMStringUtils.mapToCommaSeparatedString(userCreditForClaimedListList, "_id");

        String productCodes = getProductCodes();
        String products = getProducts(productCodes);

        String collectionQuery = "select _id, title, 'credit-available' AS type, IFNULL(cmeCredits,0) AS cmeCredits, " +
                "claimPageID, claimProcess, claimURL, cmeProductCode, " +
                "minimumPercentageCorrect, minimumQuestionsAttempted, " +
                "mocCredits, mocProductCode " +
                "FROM qaCollection ";
        String whereClause = String.format("WHERE _id IN (%s) ",  getCollectionIds(products));
        collectionQuery = collectionQuery + whereClause;

        // The claimed collections are excluded only when there are any, so the SQL never gets an
        // empty IN list.
        if (!TextUtils.isEmpty(userCreditForClaimedListIDs)) {
            whereClause = String.format("AND _id NOT IN (%s) ", userCreditForClaimedListIDs);
            collectionQuery = collectionQuery + whereClause;
        }

        collectionQuery = collectionQuery + "AND (IFNULL(cmeCredits,0) > 0 OR IFNULL(mocCredits,0) > 0) ";
        collectionQuery = collectionQuery + "ORDER BY position ";

        List<HashMap<String, Object>> availableCollection = callSync(collectionQuery);

        List<HashMap<String, Object>> resultAvailableCollection = new ArrayList<>();
        // isCreditClaimable runs one question query and one attempts lookup per collection.
        for (HashMap<String, Object> item: availableCollection) {
            if (isCreditClaimable(item)) {
                resultAvailableCollection.add(item);
            }
        }

        return resultAvailableCollection;
    }

    /**
     * Collects the _id of each row as a string; it is used for both question rows and collection
     * rows. A row without _id throws NullPointerException.
     */
    private List<String> getCollectionQuestionIds(List<HashMap<String, Object>> collectionQuestions) {
        List<String> questionIds = new ArrayList<>();
        for (HashMap<String, Object> item: collectionQuestions) {
            questionIds.add(item.get("_id").toString());
        }

        return questionIds;
    }

    /**
     * Returns {total questions, correct answers, attempted questions} for the collection. For
     * example, 10 questions with 7 attempted, 5 of them correct, give {10, 5, 7}.
     * attemptedQuestions is the size of the map returned by existingUserAttemptsWithIDs.
     */
    public int[] countCorrectAnswerAttempt(String collectionID) {

        String availableQuestionsQuery = String.format("select _id from qaQuestion where collection_id = %s", DatabaseUtils.sqlEscapeString(String.valueOf(collectionID)));
        List<HashMap<String, Object>> questionForCurrentCollectionList = callSync(availableQuestionsQuery);
        List<String> collectionQuestionsIDs = getCollectionQuestionIds(questionForCurrentCollectionList);

        Map<String, HashMap<String, Object>> existingAttempts = ChestUserAttemptsEndpoint.getInstance(context).existingUserAttemptsWithIDs(collectionQuestionsIDs);
        int correctAnswerCounter = 0;
        for (String id: collectionQuestionsIDs) {
            HashMap<String, Object> existingAttempt = existingAttempts.get(id);
            if (existingAttempt != null) {
                if (existingAttempt.get("answerResult") != null) {
                    if (existingAttempt.get("answerResult").toString().equals("1")) {
                        correctAnswerCounter++;
                    }
                }
            }
        }

        int totalNumberQuestions = questionForCurrentCollectionList.size();

        int attemptedQuestions = existingAttempts.size();

        return new int[] {totalNumberQuestions, correctAnswerCounter, attemptedQuestions};
    }

    /**
     * The parameter is a collection row and hides the inherited context field. The default
     * threshold is 75 percent, and the default minimum is the question count. For example, 10
     * questions with 8 correct and no minima give 80 ≥ 75 but 8 < 10, so the collection is not
     * claimable.
     */
    private boolean isCreditClaimable(Map<String, Object> context) {

        int[] correctCount = countCorrectAnswerAttempt(context.get("_id").toString());
        int totalNoQuestions = correctCount[0];
        int correctAnswerCounter = correctCount[1];

        double minimumPercentageCorrect = 75.0;
        if (context.get("minimumPercentageCorrect") != null) {
            try {
                // parseInt rejects values such as "75.5", which then leave the 75 default in
                // place.
                minimumPercentageCorrect = Integer.parseInt(context.get("minimumPercentageCorrect").toString());
            } catch (Exception e) { }
        }

        double minimumQuestionsAttempted = totalNoQuestions;
        if (context.get("minimumQuestionsAttempted") != null) {
            try {
                minimumQuestionsAttempted = Integer.valueOf(context.get("minimumQuestionsAttempted").toString()).intValue();
            } catch (Exception ex) {

            }
        }

        double percentageCorrect = correctAnswerCounter * 1.0 * 100 / minimumQuestionsAttempted;
        // The attempts compared with the minimum are the correct answers, not all attempts.
        double totalAttempts = correctAnswerCounter * 1.0;
        return percentageCorrect >= minimumPercentageCorrect && totalAttempts >= minimumQuestionsAttempted;
    }

    /**
     * Counts collections with cmeCredits > 0, so MOC credits alone do not make this true. A user
     * with no product codes gets false without a query.
     */
    public boolean userHasClaimableCredits() {
        List<String> productCodes = (List<String>) BendUser.getCurrentUser().get("productCodes");
        if (productCodes == null || productCodes.isEmpty()) {
            // user does not have any product codes
            return false;
        }

        String query = productCodes.contains("full") ?
                "SELECT COUNT(*) AS count FROM qaCollection WHERE cmeCredits > 0"
                : String.format("SELECT COUNT(*) AS count FROM qaCollection WHERE cmeCredits > 0 AND (%s)", getProductCodesClause(productCodes));
        Map<String, Object> result = callLastObjectSync(query);

        long count = 0;
        if (result != null && result.containsKey("count")) {
            // The count is cast directly to long, so the value must come back as a Long.
            count = (long) result.get("count");
        }
        return count > 0;
    }

    /**
     * Produces a prefix-match clause: ["ABC", "XY"] gives "cmeProductCode LIKE 'ABC%' OR
     * cmeProductCode LIKE 'XY%'", so "ABC" also matches "ABC12". sqlEscapeString quotes each
     * pattern, but any % or _ inside a code still acts as a wildcard.
     */
    private String getProductCodesClause(List<String> productCodes) {
        StringBuilder builder = new StringBuilder();
        for (String productCode : productCodes) {
            if (builder.length() > 0) {
                builder.append(" OR ");
            }
            builder.append("cmeProductCode LIKE ").append(DatabaseUtils.sqlEscapeString(productCode + "%"));
        }
        return builder.toString();
    }

    /**
     * Locale.US keeps the month abbreviations in English whatever the device locale, so claimed
     * subtitles read the same on every device.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
}
