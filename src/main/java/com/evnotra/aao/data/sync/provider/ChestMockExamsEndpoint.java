/*
 * Lists the enabled mock exams for the current user's products and annotates each exam row with
 * that user's progress, backed by per-user records in the qaUserExam table. itemsWithParams reads
 * the exam rows and, for each one, calls userExamWithID. That method reads or seeds the record
 * keyed "examID-userID" and passes it through initWithDictionary. initWithDictionary attaches a
 * current attempt, creating one through the attempt endpoints if none exists, plus the list of
 * earlier attempts. The progress flags, score history and activation state written onto each exam
 * row all come from that record. saveExam stamps and stores a record and sends its dirty answers
 * to the answer endpoint.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;
import android.text.TextUtils;

import com.evnotra.ammoshell.utils.AMStringUtils;
import com.melronex.bend.BendUser;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ChestMockExamsEndpoint extends ChestAbstractEndpoint {

    /**
     * Created on the first getInstance call and then reused; it is built with the application
     * context, so the caller's context is not kept.
     */
    private static ChestMockExamsEndpoint instance = null;


    public static ChestMockExamsEndpoint getInstance(Context context) {
        if (instance == null) {
            instance = new ChestMockExamsEndpoint(context.getApplicationContext());
        }

        return instance;
    }

    private ChestMockExamsEndpoint(Context context) {
        super(context);
    }

    /**
     * Returns qaExam rows in position order, each mutated in place with progress keys; the result
     * is an empty list when there are no product ids or no enabled exams.
     */
    public List<HashMap<String, Object>> itemsWithParams(HashMap<String, String> params) {
        String productIds = getProducts(getProductCodes());

        List<HashMap<String, Object>> sqliteResults = new ArrayList<>();
        if (productIds != null && !productIds.isEmpty()) {
            String query = String.format(
                    "SELECT * FROM qaExam WHERE enabled = 1 AND product_id IN (%s) ORDER BY position ASC", productIds);
            sqliteResults = callSync(query);
        }

        if (sqliteResults.size() > 0) {
            // The package-exam ids are fetched once per call and later checked for every exam row
            // by containsExamID.
            List<HashMap<String, Object>> packageExamsSqliteResults = callSync(String.format(
                    "SELECT exam_id FROM qaPackageExam WHERE package_id IN (%s)", getPackages()));
            String activatedExamIDs = AMStringUtils.mapToCommaSeparatedString(packageExamsSqliteResults, "exam_id");

            for (HashMap<String, Object> sqliteResult : sqliteResults) {
                String mockExamID = sqliteResult.get("_id").toString();

                // Inject user exam
                HashMap<String, Object> userExam = userExamWithID(mockExamID);
                // Rows with no user record (no current user, or an exam id not found) are returned
                // as read, without progress keys and without the not-activated check.
                if (userExam == null) {
                    continue;
                }

                sqliteResult.put("attemptID", userExam.get("currentAttemptID"));

                HashMap<String, Object> currentAttempt = null;
                if (userExam.get("currentAttempt") != null) {
                    currentAttempt = (HashMap<String, Object>) userExam.get("currentAttempt");
                }
                // An attempt counts as in progress once its answersCount is above zero, e.g. "3"
                // gives true; a missing attempt or count gives false.
                sqliteResult.put("inProgress", (currentAttempt != null && currentAttempt.get("answersCount") != null
                        ? Long.valueOf(currentAttempt.get("answersCount").toString()) > 0
                        : false));
                // Completion compares answersCount with numberOfRequiredQuestions as strings, so
                // 20 and "20" match because both print as "20".
                sqliteResult.put("completed", (currentAttempt != null
                        && currentAttempt.get("answersCount") != null && currentAttempt.get("answersCount").toString()
                        .equals(String.valueOf(userExam.get("numberOfRequiredQuestions")))));

                if (userExam.get("previousAttemptID") != null) {
                    sqliteResult.put("previousAttemptID", userExam.get("previousAttemptID"));
                }

                // Only the last 7 attempts are reported
                ArrayList<Float> previousResultsArr = new ArrayList<>();
                // With more than seven attempts the tail sublist is taken, e.g. ten attempts give
                // indices 3 to 9; seven or fewer, or null, pass through unchanged.
                List<HashMap<String, Object>> userExamPreviousAttempts = userExam.get("previousAttempts") != null
                        && ((List<HashMap<String, Object>>) userExam.get("previousAttempts")).size() > 7
                        ? ((List<HashMap<String, Object>>) userExam.get("previousAttempts")).subList(((List<HashMap<String, Object>>) userExam
                                .get("previousAttempts")).size() - 7, ((List<HashMap<String, Object>>) userExam
                                        .get("previousAttempts")).size()) : (List<HashMap<String, Object>>) userExam
                                                .get("previousAttempts");

                if (userExamPreviousAttempts == null) {
                    userExamPreviousAttempts = new ArrayList<>();
                }
                for (HashMap<String, Object> attempt : userExamPreviousAttempts) {
                    if (attempt == null) {
                        continue;
                    }
                    // Counts are parsed as long and widened to float; a missing count becomes 0.
                    float numberOfQuestions = attempt.get("totalCount") != null
                            ? Long.valueOf(attempt.get("totalCount").toString()).longValue() : 0f;
                    float numberOfCorrect = attempt.get("correctCount") != null
                            ? Long.valueOf(attempt.get("correctCount").toString()).longValue() : 0f;

                    float correctPercentage = 0.0f;
                    // Percentage correct, e.g. 15 of 20 gives 75.0; a zero or missing total leaves
                    // 0 and avoids dividing by zero.
                    if (attempt.get("totalCount") != null && numberOfQuestions > 0) {
                        correctPercentage = ((numberOfCorrect * 1.0f) / (numberOfQuestions * 1.0f)) * 100.0f;
                    }
                    previousResultsArr.add(correctPercentage);
                }

                if (previousResultsArr.size() > 0) {
                    // Scores are joined with their float text form, e.g. "75.0,80.0".
                    String previousResults = TextUtils.join(",", previousResultsArr);
                    sqliteResult.put("previousResults", previousResults);
                } else {
                    // Without scores the key is dropped, so callers see it absent rather than
                    // empty.
                    sqliteResult.remove("previousResults");
                }

                // Exams not linked to any of the user's packages get a suffixed title and a
                // disabled flag; the row's title must be non-null here.
                if (!containsExamID(packageExamsSqliteResults, mockExamID)) {
                    sqliteResult.put("title", String.format("%s \u2013 Not activated", sqliteResult.get("title").toString()));
                    sqliteResult.put("disabled", true);
                }

            }

        }

        return sqliteResults;
    }

    /**
     * Linear scan comparing the string form of each row's exam_id, skipping null rows and null
     * ids.
     */
    private static boolean containsExamID(List<HashMap<String, Object>> rows, String examID) {
        for (HashMap<String, Object> row : rows) {
            if (row != null && row.get("exam_id") != null && examID.equals(row.get("exam_id").toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the current user's record for an exam, seeding it from qaExam on first use; returns
     * null for a null or empty id, no current user, or an exam id that is not in qaExam.
     */
    public HashMap<String, Object> userExamWithID(String examID) {
        // Protect against a null current user
        if (examID == null || examID.isEmpty() || BendUser.getCurrentUser() == null) {
            return null;
        }

        createTableIfNeeded("qaUserExam", Arrays.asList("user_id", "title", "current_attempt_id", "previous_attempt_id",
                "numberOfRequiredQuestions", "occurredAt"));

        String userExamID = examID + "-" + BendUserUtils.currentUserIdForDatabaseUsage();

        // Columns are aliased to the camelCase keys that itemsWithParams and saveExam read; single
        // quotes in the id are doubled before it is embedded.
        String query = String.format("SELECT _id, title, user_id AS userID, current_attempt_id AS currentAttemptID, previous_attempt_id AS previousAttemptID, numberOfRequiredQuestions, occurredAt FROM qaUserExam WHERE _id = '%1$s' AND user_id = '%2$s'",
                userExamID.replace("'", "''"), BendUserUtils.currentUserIdForDatabaseUsage());

        HashMap<String, Object> userExam = callLastObjectSync(query);

        if (userExam != null) {
            initWithDictionary(userExam);
            return userExam;
        }

        HashMap<String, Object> exam = callLastObjectSync(String.format(
                "SELECT _id, title, numberOfRequiredQuestions FROM qaExam WHERE _id = '%s'", examID.replace("'", "''")));

        // A newly seeded row is looked up again once written, so that, like a stored one, it goes
        // through initWithDictionary and comes with its currentAttemptID and currentAttempt.
        if (exam != null) {
            // The seeded row keeps the exam's title and numberOfRequiredQuestions and takes the
            // composite id and user id.
            exam.put("_id", userExamID);
            exam.put("user_id", BendUserUtils.currentUserIdForDatabaseUsage());
            writeSync("qaUserExam", exam);
            return userExamWithID(examID);
        }

        return null;
    }

    /**
     * Fills in the runtime parts of a stored record: timestamp, current attempt id and object, and
     * earlier attempts.
     */
    private void initWithDictionary(HashMap<String, Object> userExam) {
        // occurredAt is parsed as a whole number, with a missing value read as 0, and then divided
        // by 1,000,000.
        BigInteger occurredAtBigInteger = new BigInteger(userExam.get("occurredAt") != null
                ? userExam.get("occurredAt").toString()
                : "0");
        Long occurredAtNanoseconds = occurredAtBigInteger.divide(new BigInteger("1000000")).longValue();

        // Unless that quotient is exactly -1, occurredAt is replaced by the current time in
        // nanoseconds (milliseconds times 1,000,000).
        if (occurredAtNanoseconds != -1) {
            userExam.put("occurredAt", System.currentTimeMillis() * 1000000L);
        }
        if (userExam.get("currentAttemptID") == null ||
                userExam.get("currentAttemptID").toString().isEmpty()) {
            // A new attempt id is a random UUID with its hyphens removed, 32 hex characters.
            userExam.put("currentAttemptID", UUID.randomUUID().toString().replace("-", ""));
        }
        HashMap<String, Object> currentUserAttempt = ChestMockExamAttemptEndpoint.getInstance(context)
                .existingExamAttemptWithID(userExam.get("currentAttemptID").toString());
        // When no attempt exists yet, one is created and the record saved; currentAttempt is not
        // set at that point, so saveExam writes only the record fields and sends no answers.
        if (currentUserAttempt == null) {
            currentUserAttempt = ChestUserAttemptsEndpoint.getInstance(context).createUserExamAttemptWithID(
                    userExam.get("currentAttemptID").toString(),
                    BendUserUtils.currentUserIdForDatabaseUsage(),
                    examId(userExam));
            saveExam(userExam);
        }
        userExam.put("currentAttempt", currentUserAttempt);

        List<HashMap<String, Object>> allUserAttempts = ChestMockExamAttemptEndpoint.getInstance(context)
                .existingAttemptsForExamID(examId(userExam));

        ArrayList<HashMap<String, Object>> previousAttemptsInit = new ArrayList<>();
        // Earlier attempts are every attempt of this exam except the current one, kept in the
        // order returned; each attempt's _id must be non-null.
        for (HashMap<String, Object> attempt : allUserAttempts) {
            if (userExam.get("currentAttemptID") != null
                    && !attempt.get("_id").equals(userExam.get("currentAttemptID"))) {
                previousAttemptsInit.add(attempt);
            }
        }

        userExam.put("previousAttempts", previousAttemptsInit);
        if (previousAttemptsInit.size() > 0) {
            // The last earlier attempt in that order becomes previousAttempt and supplies
            // previousAttemptID.
            userExam.put("previousAttempt", previousAttemptsInit.get(previousAttemptsInit.size() - 1));
        }
        if (previousAttemptsInit.size() > 0) {
            userExam.put("previousAttemptID",
                    previousAttemptsInit.get(previousAttemptsInit.size() - 1).get("_id"));
        }
    }

    /**
     * Takes the part of the composite id before the first hyphen, e.g. "abc-42" gives "abc".
     */
    public static String examId(HashMap<String, Object> userExam) {
        return TextUtils.split(userExam.get("_id").toString(), "-")[0];
    }

    /**
     * Stamps occurredAt with the current time in nanoseconds, sends answers flagged dirty to the
     * answer endpoint and then writes the record; a present currentAttempt must hold a non-null
     * answers list.
     */
    public void saveExam(HashMap<String, Object> userExam) {
        userExam.put("occurredAt", System.currentTimeMillis() * 1000000L);

        HashMap<String, Object> currentAttempt = (HashMap<String, Object>) userExam.get("currentAttempt");
        if (currentAttempt != null) {
            List<HashMap<String, Object>> answers = (List<HashMap<String, Object>>) currentAttempt.get("answers");

            List<HashMap<String, Object>> dirtyAnswers = new ArrayList<>();
            for (HashMap<String, Object> answer : answers) {
                // isDirty must be a Boolean when present; the flag is cleared before the answer is
                // sent.
                boolean isDirty = answer.get("isDirty") != null
                        && (boolean) answer.get("isDirty");
                if (isDirty) {
                    answer.put("isDirty", false);
                    dirtyAnswers.add(answer);
                }
            }
            if (dirtyAnswers.size() > 0) {
                for (HashMap<String, Object> dirtyAnswer : dirtyAnswers) {
                    ChestUserExamAnswerEndpoint.getInstance(context).updateAnswer(dirtyAnswer);
                }
            }
        }

        HashMap<String, Object> fields = new HashMap<>();
        // Record keys in camelCase are mapped back to the table's column names.
        fields.put("user_id", userExam.get("userID"));
        fields.put("title", userExam.get("title"));
        fields.put("current_attempt_id", userExam.get("currentAttemptID"));
        fields.put("previous_attempt_id", userExam.get("previousAttemptID"));
        fields.put("numberOfRequiredQuestions", userExam.get("numberOfRequiredQuestions"));
        fields.put("occurredAt", userExam.get("occurredAt"));
        fields.put("_id", userExam.get("_id"));
        writeSync("qaUserExam", fields);
    }
}
