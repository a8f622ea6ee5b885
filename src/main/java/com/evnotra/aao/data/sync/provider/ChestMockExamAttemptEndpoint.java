/*
 * Stores and reloads mock exam attempts and turns a finished attempt into score statistics.
 * prepareStatsWithError counts correct answers and groups them under top-level taxonomy topics. It
 * then saves the attempt row through saveMockExamAttempt and queues an activity event through
 * saveMockExamAttemptToBend. existingExamAttemptWithID and existingAttemptsForExamID read rows
 * back, attach answers from ChestUserExamAnswerEndpoint and parse the stored JSON into the keys
 * ending in Array. itemsUsingParameters builds the question list for one attempt, in answering
 * mode for the exam's current attempt and review mode otherwise, shuffled in an order fixed by the
 * attempt id.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.aao.data.sync.utils.ChestActivityEventFactory;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.ui.activity.ChestMockExamsActivity;
import com.evnotra.ammoshell.db.DBDataParser;
import com.evnotra.ammoshell.utils.AMStringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melronex.bend.BendUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.roboguice.shaded.goole.common.base.Predicate;
import org.roboguice.shaded.goole.common.collect.Collections2;
import org.roboguice.shaded.goole.common.collect.Ordering;

public class ChestMockExamAttemptEndpoint extends ChestAbstractEndpoint {

    /**
     * One Gson instance serves every method here, both to write answerResults and resultsPerTopic
     * as JSON and to parse them back.
     */
    private final Gson gson;
    private static ChestMockExamAttemptEndpoint instance = null;
    /**
     * Created on the first call from the application context and reused; later calls ignore their
     * argument.
     */
    public static ChestMockExamAttemptEndpoint getInstance(Context context) {
        if(instance == null) {
            instance = new ChestMockExamAttemptEndpoint(context.getApplicationContext());
        }
        return instance;
    }

    private ChestMockExamAttemptEndpoint(Context ctx) {
        super(ctx);
        gson = new GsonBuilder().create();
    }

    /**
     * Quotes a value as an SQL literal with embedded single quotes doubled; null becomes the
     * quoted text null.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public static final String PRODUCT_ID_KEY = "productID";
    /**
     * Expects exam to hold an answers list whose items carry questionID and answerID, plus the
     * fields saveMockExamAttempt and saveMockExamAttemptToBend copy (userID, examID, _id and
     * others). Adds totalCount, correctCount, answerResults and resultsPerTopic to the same map,
     * then returns true once the save and the event queuing are done.
     */
    public boolean prepareStatsWithError(HashMap<String, Object> exam) {
        List<HashMap<String, Object>> answerResultsPerQuestion = new ArrayList<HashMap<String, Object>>();
        List<HashMap<String, Object>> list = (List<HashMap<String, Object>>)exam.get("answers");

        exam.put("totalCount", list.size());

        // correctCount counts only answers whose isCorrect text is exactly 1, while totalCount
        // above counts every answer, wrong or unanswered included.
        int rightAnswerCount = 0;
        // Retrieve all answers
        for (HashMap<String, Object> oneAnswer : list) {
            // Increment right answer count if required
            if (oneAnswer.get("isCorrect") != null && oneAnswer.get("isCorrect").toString().equals("1")) {
                rightAnswerCount++;
            }

            // store each answer status
            HashMap<String, Object> obj = new HashMap<String, Object>();
            obj.put("questionID", oneAnswer.get("questionID").toString());
            obj.put("answerID", oneAnswer.get("answerID").toString());
            // A missing duration is stored as the integer 1; present durations are stored as
            // strings.
            obj.put("duration", (null != oneAnswer.get("duration")) ? oneAnswer.get("duration").toString() : 1);

            answerResultsPerQuestion.add(obj);
        }

        // Example: three answers with isCorrect 1, 0 and missing give totalCount 3 and
        // correctCount 1.
        exam.put("correctCount", rightAnswerCount);
        // use gson
        exam.put("answerResults", gson.toJson(answerResultsPerQuestion));
        exam.put("answerResultsArray", answerResultsPerQuestion);

        // Loads only the questions that appear in the answers, with their ids joined by
        // AMStringUtils into the IN list.
        List<HashMap<String, Object>> examQuestions = callSync(
                String.format("SELECT * FROM qaQuestion WHERE _id IN (%s)", AMStringUtils.mapToCommaSeparatedString(answerResultsPerQuestion, "questionID")));

        Set<String> uniqueTopicIDs = new TreeSet<String>();
        for (HashMap<String, Object> oneQuestion : examQuestions) {
            List<HashMap<String, Object>> arrayTopics = callSync(
                    String.format("SELECT DISTINCT topic_id FROM qaTaxonomyTopicQuestion WHERE question_id = %s", sqlLiteral(oneQuestion.get("_id"))));

            if (null != arrayTopics) {
                // Each question gets its topic rows under topicIDs, which the per-topic loop below
                // reads. Topic ids from all questions go into a sorted set, which drops
                // duplicates.
                oneQuestion.put("topicIDs", ((arrayTopics.size() > 0) ? arrayTopics : new ArrayList<HashMap<String, Object>>()));

                for (HashMap<String, Object> oneTopic : arrayTopics) {
                    uniqueTopicIDs.add(DBDataParser.get(oneTopic, "topic_id"));
                }
            }
        }

        List<HashMap<String, Object>> rawTopics = callSync(
                String.format("SELECT * FROM qaTaxonomyTopic WHERE _id IN (%s)",
                        AMStringUtils.mapToCommaSeparatedString(uniqueTopicIDs)));


        // Topics with a non-empty parent_id are children. Their parents are fetched next, so each
        // top-level topic above the exam's questions is present even when no question is tagged
        // with it directly.
        List<HashMap<String, Object>> detectedParents = new ArrayList<HashMap<String, Object>>(
                Collections2.filter(rawTopics, new Predicate<HashMap<String, Object>>() {
            @Override
            public boolean apply(HashMap<String, Object> input) {
                return ((null != input.get("parent_id")) && !input.get("parent_id").toString().isEmpty());
            }
        }));

        List<HashMap<String, Object>> otherTopics = callSync(
                String.format("SELECT * FROM qaTaxonomyTopic WHERE _id IN (%s)",
                        AMStringUtils.mapToCommaSeparatedString(detectedParents, "parent_id")));
        /** this line really makes sure the items are different, for example
         * if query get bunch of top levels then they should be removed
         * from parents list so different ends up in other topics*/
        otherTopics.removeAll(rawTopics);
        // Parents already in rawTopics are dropped from otherTopics before merging, with removeAll
        // comparing whole row maps, so a topic is not listed twice.
        rawTopics.addAll(otherTopics);
        List<HashMap<String, Object>> orderedTopics = new ArrayList<HashMap<String, Object>>(rawTopics);
        // Sorts by numeric position, ascending. When either side lacks a position the comparator
        // answers 1, so such topics are not placed by value.
        Collections.sort(orderedTopics, new Ordering<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> left, HashMap<String, Object> right) {
                if ((null != left) && (null != right)) {
                    if ((null != left.get("position")) && (null != right.get("position"))) {
                        return Integer.valueOf(left.get("position").toString()).compareTo(
                                Integer.valueOf(right.get("position").toString()));
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
        });

        List<HashMap<String, Object>> resultsPerTopic = new ArrayList<HashMap<String, Object>> ();
        for (HashMap<String, Object> rawTopic : orderedTopics) {
            // Only top-level topics get a result row; child topics are folded into their parent
            // through childIDs.
            if (!DBDataParser.getNotNull(rawTopic, "parent_id").isEmpty()) {
                // we are interested in top level only
                continue;
            }
            // Prepare parent topic name
            Object parentTopicName = rawTopic.get("name");

            List<HashMap<String, Object>> topicResults = new ArrayList<HashMap<String, Object>> ();

            // Add relevant answers
            int totalRightCount = 0, totalCount = 0;

            // Get child topics
            String restrictedTopics = DBDataParser.getNotNull(rawTopic, "childIDs");
            // Builds the set of topic ids that belong to this parent: its comma-separated childIDs
            // plus its own _id, so _id t1 with childIDs t2,t3 gives {t1, t2, t3}. The length check
            // keeps an empty childIDs from adding an empty id.
            String[] childTopicIds = restrictedTopics.split(",");
            Set<String> topicIds = new TreeSet<String>();

            if (restrictedTopics.length() > 0) {
                topicIds = new TreeSet<String>(Arrays.asList(childTopicIds));
            }
            topicIds.add(DBDataParser.getNotNull(rawTopic, "_id"));
            List<HashMap<String, Object>> topicQuestions = new ArrayList<HashMap<String, Object>>();

            // Detect questions for topic
            for (HashMap<String, Object> oneQuestion : examQuestions) {
                // Check question's topic
                for (HashMap<String, Object> oneElement : (List<HashMap<String, Object>>) oneQuestion.get("topicIDs")) {
                    // if question's topic belongs to active topic parent
                    if (topicIds.contains(DBDataParser.getNotNull(oneElement, "topic_id"))) {
                        // Get questions for topic
                        topicQuestions.add(oneQuestion);
                        // A question is added once even if several of its topics match, but it can
                        // still count under more than one top-level topic.
                        break;
                    }
                }
            }

            // Comma-separated IDs of the topic's questions
            String imploded = AMStringUtils.mapToCommaSeparatedString(topicQuestions, "_id");
            Set<String> topicQuestionIDs = new TreeSet<String>();
            for (HashMap<String, Object> topicQuestion : topicQuestions) {
                topicQuestionIDs.add(String.valueOf(topicQuestion.get("_id")));
            }

            // Prepare right answer's count for each topic
            List<HashMap<String, Object>> questionAnswers = new ArrayList<HashMap<String, Object>>();
            // Prepare answer objects
            for (HashMap<String, Object> oneAnswer : list) {
                // Keeps the answers whose question falls in this topic set. Example: answers for
                // q1 (correct) and q2 (wrong), both tagged t3, give t1 correctCount 1 and
                // totalCount 2.
                if (topicQuestionIDs.contains(oneAnswer.get("questionID").toString())) {
                    questionAnswers.add(oneAnswer);
                }
            }

            if (questionAnswers.size() > 0) {
                for (HashMap<String, Object> answer : questionAnswers) {
                    if (answer.get("isCorrect") != null && answer.get("isCorrect").toString().equals("1")) {
                        totalRightCount++;
                    }
                    totalCount++;
                }
            }
            // save all data
            HashMap<String, Object> oneTopic = new HashMap<String, Object>();
            // Topics with no matching answers are still reported, with both counts 0.
            oneTopic.put("name", parentTopicName);
            oneTopic.put("correctCount", totalRightCount);
            oneTopic.put("totalCount", totalCount);

            topicResults.add(oneTopic);
            resultsPerTopic.addAll(topicResults);
        }

        // Stored as JSON for the column and as a list under resultsPerTopicArray, mirroring
        // answerResults.
        exam.put("resultsPerTopic", gson.toJson(resultsPerTopic));
        exam.put("resultsPerTopicArray", resultsPerTopic);
        // Store exam attempt
        saveMockExamAttempt(exam);
        // Send statistics to bend
        saveMockExamAttemptToBend(exam);

        return true;
    }

    /**
     * Requires mockExamAttemptID, whose hashCode seeds the shuffle, and mockExamID. The exam must
     * resolve through ChestMockExamsEndpoint.userExamWithID, and the attempt must match one of the
     * places checked below.
     */
    public List<ChestQuestion> itemsUsingParameters(HashMap<String, String> oParams) {
        String attemptID = oParams.get("mockExamAttemptID");

        int seed = attemptID.hashCode();

        List<HashMap<String,Object>> questions = fetchObjectsWithExamID(oParams.get("mockExamID"));

        HashMap<String, Object> examAttempt = null;
        // The attempt is looked for in order: currentAttempt, then previousAttempt, then the
        // previousAttempts list by _id.
        HashMap<String, Object> mockExam = ChestMockExamsEndpoint.getInstance(context).userExamWithID(oParams.get("mockExamID"));
        // try to get current attempt if exists and equals by param
        if ((null != mockExam.get("currentAttemptID")) && TextUtils.equals(attemptID, mockExam.get("currentAttemptID").toString())) {
            examAttempt = (HashMap<String, Object>) mockExam.get("currentAttempt");
        } else if ((null != mockExam.get("previousAttemptID")) && TextUtils.equals(attemptID, mockExam.get("previousAttemptID").toString())) {
            examAttempt = (HashMap<String, Object>) mockExam.get("previousAttempt");
        } else if ((null != mockExam.get("previousAttempts")) && (mockExam.get("previousAttempts") instanceof List)) {
            for (HashMap<String, Object> prevAttempt : (List<HashMap<String, Object>>) mockExam.get("previousAttempts")) {
                if (TextUtils.equals(prevAttempt.get("_id").toString(), attemptID)) {
                    examAttempt = prevAttempt;
                    break;
                }
            }
        }

        // Questions with contentType progress are left out of both this count and the returned
        // list.
        int nRequiredQuestions = 0;
        for (HashMap<String, Object> question : questions) {
            if ((question.get("contentType") != null) && question.get("contentType").equals("progress")) continue;
            nRequiredQuestions++;
        }

        // store number of required questions for further reference
        mockExam.put("numberOfRequiredQuestions", nRequiredQuestions);
        // The count is written back to the exam before the questions are built.
        ChestMockExamsEndpoint.getInstance(context).saveExam(mockExam);

        List<ChestQuestion> mq = new ArrayList<ChestQuestion>();
        int number = 1;
        for (HashMap<String, Object> question : questions) {
            if ((question.get("contentType") != null) && question.get("contentType").equals("progress")) {
                continue;
            }

            // The exam's current attempt is shown for answering; any other attempt is shown for
            // review with its stored results.
            if (examAttempt.get("_id").equals(mockExam.get("currentAttemptID"))) {
                List<HashMap<String, Object>> answerList = (List<HashMap<String, Object>>) (List) examAttempt.get("answers");

                HashMap<String, Object> oneAnswer = null;
                // The loop does not break, so when several answers share a question id the last
                // one wins. A question is marked attempted only when its answer has an answerID.
                for (HashMap<String, Object> obj : answerList) {
                    if (obj.get("questionID").equals(question.get("_id"))) {
                        oneAnswer = obj;
                    }
                }
                if (null != oneAnswer) {
                    if (null != oneAnswer.get("answerID")) {
                        question.put("attempted", true);
                        question.put("answerStatus", oneAnswer.get("isCorrect"));
                    }
                }

                question.put("contentType", ChestMockExamsActivity.MOCK_EXAM_NORMAL);
            } else {
                String answerID = null;
                for (HashMap<String, Object> obj : (List<HashMap<String, Object>>) examAttempt.get("answerResultsArray")) {
                    if (obj.get("questionID").equals(question.get("_id"))) {
                        answerID = obj.get("answerID").toString();
                    }
                }

                if (null != answerID) {
                    // Correctness is read from qaAnswerVariant, not from the stored attempt, and a
                    // NULL isCorrect is reported as 0.
                    HashMap<String, Object> rawDataCorrect = callLastObjectSync(
                            String.format("SELECT isCorrect FROM qaAnswerVariant WHERE _id = %s",
                                    sqlLiteral(answerID)));
                    question.put("attempted", true);
                    question.put("answerResult", (null == rawDataCorrect.get("isCorrect")) ? "0" : rawDataCorrect.get("isCorrect"));
                } else {
                    // A question with no recorded answer shows as not correct in review.
                    question.put("answerResult", "0");
                    Log.v("AGA", "Answer not found : ID:" + question.get("_id"));
                }

                // append assessment information if required
                HashMap<String, Object> attempt = ChestUserAttemptsEndpoint.getInstance(context).existingUserAttemptWithID(question.get("_id").toString());
                if ((null != attempt) && (null != attempt.get("assessment"))) {
                    question.put("assessment", attempt.get("assessment"));
                }

                // favorites support
                question.put("isFavorite", ChestUserAttemptsEndpoint.getInstance(context).isFavoriteExistsWithID(question.get("_id").toString()));
                // notes info
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("questionID", question.get("_id").toString());
                // collectionID is passed already wrapped in single quotes, while questionID is
                // passed bare.
                params.put("collectionID", "'"+question.get("collection_id").toString()+"'");
                List<HashMap<String, Object>> notes = ChestNotesEndpoint.getInstance(context).itemsUsingParameters(params);
                question.put("notes", notes);
                question.put("hasNotes", (notes.size() > 0));
                question.put("contentType", ChestMockExamsActivity.MOCK_EXAM_REVIEW);
            }

            // number follows the query's ORDER BY number order and is set before shuffling, so it
            // stays with its question after reordering.
            question.put("number", number);
            number++;

            mq.add(ChestQuestion.fromMap(question));
        }

        // Seeding with the attempt id's hash means reopening the same attempt yields the same
        // order.
        Collections.shuffle(mq, new Random(seed));

        return mq;
    }

    public List<HashMap<String, Object>> fetchObjectsWithExamID(String examID) {
        // Restricts to the exam's questions whose product is among getProducts(getProductCodes()),
        // ordered by number ascending.
        return callSync(
                String.format("SELECT * FROM qaQuestion q WHERE product_id IN (%1$s) AND _id IN " +
                                "(SELECT DISTINCT question_id FROM qaExamQuestion WHERE exam_id IN (%2$s)) ORDER BY number ASC",
                        getProducts(getProductCodes()),
                        sqlLiteral(examID)));
    }


    public HashMap<String, Object> existingExamAttemptWithID(String attemptID) {
        // just in case user is not logged in
        if (null != attemptID && null != BendUser.getCurrentUser()) {
            // Runs before the select, with the same columns that the select and
            // saveMockExamAttempt use.
            createTableIfNeeded("qaMockExamAttempt",
                    Arrays.asList("user_id", "exam_id", "occurredAt", "totalDuration", "durationPerQuestion", "correctCount", "totalCount", "resultsPerTopic", "answerResults"));

            // user_id and exam_id are aliased to userID and examID, the keys that
            // saveMockExamAttempt and saveMockExamAttemptToBend read, so a loaded attempt maps
            // straight back to a save.
            HashMap<String, Object> dataAttempt = callLastObjectSync(
                    String.format("SELECT _id, user_id AS userID, exam_id AS examID, totalDuration, durationPerQuestion, correctCount, " +
                                    "totalCount, resultsPerTopic, answerResults, occurredAt FROM qaMockExamAttempt WHERE _id = %1$s AND user_id = %2$s ",
                            sqlLiteral(attemptID), sqlLiteral(BendUserUtils.currentUserIdForDatabaseUsage())));

            if (null != dataAttempt) {
                if (null == dataAttempt.get("occurredAt")) {
                    // A missing timestamp is filled with the current time in the returned map
                    // only; nothing is written back.
                    dataAttempt.put("occurredAt", System.currentTimeMillis() * 1000000);
                }

                dataAttempt.put("answers", ChestUserExamAnswerEndpoint.getInstance(context).existingAnswersForAttemptID(dataAttempt.get("_id").toString()));
                // The answerResults JSON is parsed into answerResultsArray, the key that
                // itemsUsingParameters reads in review mode.
                if (null != dataAttempt.get("answerResults")) {
                    String answerResultsJson = dataAttempt.get("answerResults").toString();
                    java.lang.reflect.Type listType = new TypeToken<List<HashMap<String, Object>>>(){}.getType();
                    List<HashMap<String, Object>> answerResults = gson.fromJson(answerResultsJson, listType);

                    dataAttempt.put("answerResultsArray", answerResults);
                }
                if (null != dataAttempt.get("resultsPerTopic")) {
                    // Here resultsPerTopicArray gets the stored string unchanged, whereas
                    // existingAttemptsForExamID parses it into a list.
                    dataAttempt.put("resultsPerTopicArray", dataAttempt.get("resultsPerTopic"));
                }
            }

            return dataAttempt;
        }

        return null;
    }

    public List<HashMap<String, Object>> existingAttemptsForExamID(String examID) {
        // Returns null, not an empty list, when no user is signed in.
        if (null == BendUser.getCurrentUser()) {
            return null;
        }

        createTableIfNeeded("qaMockExamAttempt",
                Arrays.asList("user_id", "exam_id", "occurredAt", "totalDuration", "durationPerQuestion", "correctCount", "totalCount", "resultsPerTopic", "answerResults"));

        List<HashMap<String, Object>> list;
        StringBuilder builder = new StringBuilder(
                "SELECT _id, user_id AS userID, exam_id AS examID, totalDuration, durationPerQuestion, correctCount, " +
                        "totalCount, resultsPerTopic, answerResults, occurredAt FROM qaMockExamAttempt ");

        // A null or empty examID lists all of the user's attempts; both forms return the oldest
        // attempt first.
        if ((examID != null) && !examID.isEmpty()) {
            builder.append(
                    String.format("WHERE examID = %1$s AND user_id = %2$s ORDER BY occurredAt ASC ",
                            sqlLiteral(examID), sqlLiteral(BendUserUtils.currentUserIdForDatabaseUsage())));
        } else {
            builder.append(
                    String.format("WHERE user_id = %s ORDER BY occurredAt ASC ",
                            sqlLiteral(BendUserUtils.currentUserIdForDatabaseUsage())));
        }

        list = callSync(builder.toString());
        if (null != list) {
            for (HashMap<String, Object> model : list) {
                if (null == model.get("occurredAt")) {
                    model.put("occurredAt", System.currentTimeMillis() * 1000000);
                }

                model.put("answers", ChestUserExamAnswerEndpoint.getInstance(context).existingAnswersForAttemptID(model.get("_id").toString()));
                if (null != model.get("answerResults")) {
                    String answerResultsJson = model.get("answerResults").toString();
                    java.lang.reflect.Type listType = new TypeToken<List<HashMap<String, Object>>>(){}.getType();
                    List<HashMap<String, Object>> answerResults = gson.fromJson(answerResultsJson, listType);

                    model.put("answerResultsArray", answerResults);
                }
                if (null != model.get("resultsPerTopic")) {
                    java.lang.reflect.Type listType = new TypeToken<List<HashMap<String, Object>>>(){}.getType();
                    // A resultsPerTopic value that fails to parse is logged and leaves
                    // resultsPerTopicArray unset, so the other attempts still load.
                    try {
                        List<HashMap<String, Object>> resultsPerTopic = gson.fromJson(model.get("resultsPerTopic").toString(), listType);
                        model.put("resultsPerTopicArray", resultsPerTopic);
                    } catch (Exception e) {
                        Log.e("AGA", "Cant parse : " + model.get("resultsPerTopic").toString(), e);
                    }
                }
            }
        }

        return list;
    }
    public void saveMockExamAttempt(HashMap<String,Object> oAttempt) {
        // Copies only the ten persisted fields and renames userID and examID to their column
        // names; answers and the lists ending in Array are not stored here.
        HashMap<String, Object> model = new HashMap<String, Object>();
        model.put("user_id", oAttempt.get("userID"));
        model.put("exam_id", oAttempt.get("examID"));
        model.put("totalDuration", oAttempt.get("totalDuration"));
        model.put("durationPerQuestion", oAttempt.get("durationPerQuestion"));
        model.put("correctCount", oAttempt.get("correctCount"));
        model.put("totalCount", oAttempt.get("totalCount"));
        model.put("resultsPerTopic", oAttempt.get("resultsPerTopic"));
        model.put("occurredAt", oAttempt.get("occurredAt"));
        model.put("answerResults", oAttempt.get("answerResults"));
        model.put("_id", oAttempt.get("_id"));

        writeSync("qaMockExamAttempt", model);
    }

    public void saveMockExamAttemptToBend(HashMap<String,Object>obj) {
        List<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();
        // Requires answers, _id and examID on the map. Each answer is cut down to questionID,
        // answerID and duration, with duration defaulting to 1.
        for (HashMap<String, Object> oAnswer : (List<HashMap<String, Object>>)obj.get("answers")) {
            HashMap<String, Object> oneAnswer = new HashMap<String, Object>();
            oneAnswer.put("questionID", oAnswer.get("questionID"));
            oneAnswer.put("answerID", oAnswer.get("answerID"));
            oneAnswer.put("duration", (null != oAnswer.get("duration")) ? oAnswer.get("duration") : 1);

            arr.add(oneAnswer);
        }

        ChestSynchronizer.getInstance().addActivityEvent(ChestActivityEventFactory.buildEventForDDSEPMockExamAttempt(
                obj.get("_id").toString(),
                obj.get("examID").toString(),
                arr));
        // Sends queued events at once instead of leaving them for a later flush.
        ChestSynchronizer.getInstance().flushActivityEvents(null);
    }

    public void clearMockExamsData() {
        // Deletes every row of qaMockExamAnswer, for all users; qaMockExamAttempt rows stay in
        // place.
        mDbHelper.getReadableDatabase().execSQL("delete from qaMockExamAnswer");
    }
}
