/*
 * Builds activity events as nested HashMaps for the synchronization layer. Every builder starts
 * from buildEvent, which sets the event name, a random dash-free id, a timestamp and an empty
 * params map; it then adds a scope string and fills params with method-specific keys. Optional
 * inputs are left out of params when null or, in some builders, when empty. The audio note builder
 * alone returns nothing: it reads the audio file, uploads its bytes and hands the finished event
 * to a listener from the upload callback.
 */
package com.evnotra.aao.data.sync.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.melronex.bend.BendFile;
import com.melronex.bend.BendFileCollection;
import com.melronex.bend.BendFileProgressListener;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChestActivityEventFactory {

    private static final String TAG = "ChestActivityEventFactory";

    public static HashMap<String, Object> buildEvent(String eventName) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("event", eventName);
        // UUID text without its four dashes, a 32-character hex id.
        result.put("eventID", UUID.randomUUID().toString().replace("-", ""));
        // Milliseconds scaled by one million, a nanosecond-unit value at millisecond precision, so
        // 1500 ms becomes 1500000000; the product is a long because currentTimeMillis returns a
        // long.
        result.put("occurredAt", System.currentTimeMillis() * 1000000);
        // Callers fetch this map back with event.get("params") and write into it, so their changes
        // land in the event itself.
        result.put("params", new HashMap<String, Object>());
        return result;
    }

    /**
     * Challenge events use scope "ic"; the QA builders use "qa".
     */
    public static HashMap<String, Object> buildEventForChallengeAttempt(String challengeId) {
        HashMap<String,Object> event = buildEvent("Challenge.Attempt");
        event.put("scope", "ic");
        // The cast holds because buildEvent always stores a HashMap under "params".
        HashMap<String,Object> params = (HashMap<String,Object>) event.get("params");
        params.put("challengeID", challengeId);
        return event;
    }

    public static HashMap<String, Object> buildEventForChallengeFavorite(boolean isFavorite, String challengeId) {
        HashMap<String,Object> event = buildEvent("Challenge.Favorite");
        event.put("scope", "ic");
        HashMap<String,Object> params = (HashMap<String,Object>) event.get("params");
        // isFavorite is stored as a Boolean, so both true and false are sent.
        params.put("isFavorite", isFavorite);
        params.put("challengeID", challengeId);
        return event;
    }

    public static HashMap<String, Object> buildEventForDDSEPAttempt(String answerId, boolean isCorrect, String questionId) {
        HashMap<String,Object> event = buildEvent("QA.Attempt");
        event.put("scope", "qa");
        HashMap<String,Object> params = (HashMap<String,Object>) event.get("params");
        params.put("answerID", answerId);
        params.put("isCorrect", isCorrect);
        params.put("questionID", questionId);
        return event;
    }

    public static HashMap<String, Object> buildEventForDDSEPLabel(String questionId, String label) {
        HashMap<String,Object> event = buildEvent("QA.Label");
        event.put("scope", "qa");
        HashMap<String,Object> params = (HashMap<String,Object>) event.get("params");
        params.put("questionID", questionId);
        params.put("label", label);
        return event;
    }

    /**
     * Uses the same "QA.Attempt" event name as buildEventForDDSEPAttempt, with the label added to
     * the same params.
     */
    public static HashMap<String, Object> buildEventForDDSEPAttemptAndLabel(String questionId, String answerId, boolean isCorrect, String label) {
        HashMap<String,Object> event = buildEvent("QA.Attempt");
        event.put("scope", "qa");
        HashMap<String,Object> params = (HashMap<String,Object>) event.get("params");
        params.put("questionID", questionId);
        params.put("label", label);
        params.put("answerID", answerId);
        params.put("isCorrect", isCorrect);
        return event;
    }

    public static HashMap<String, Object> buildEventForDDSEPFavorite(boolean isFavorite, String questionId) {
        HashMap<String,Object> event = buildEvent("QA.Favorite");
        event.put("scope", "qa");
        HashMap<String,Object> params = (HashMap<String,Object>) event.get("params");
        params.put("isFavorite", isFavorite);
        params.put("questionID", questionId);
        return event;
    }

    /**
     * Unlike the audio variant, this returns the finished event directly.
     */
    public static HashMap<String, Object> buildEventForDDSEPNoteText(String noteId, String questionId, String text, boolean isDeleted) {
        HashMap<String,Object> event = buildEvent("QA.Note");
        event.put("scope", "qa");
        HashMap<String,Object> params = (HashMap<String,Object>) event.get("params");
        params.put("type", "text");
        // A null or empty noteId gets a fresh 32-character id, so each such call produces a
        // different noteGUID; a given id is reused as is.
        params.put("noteGUID", TextUtils.isEmpty(noteId) ? UUID.randomUUID().toString().replace("-","") : noteId);
        params.put("questionID", questionId);
        params.put("text", text);
        params.put("deleted", isDeleted);
        return event;
    }

    /**
     * Returns nothing; the event goes to delegate from the upload callback on success or failure,
     * and the file is read on the calling thread before the upload starts.
     */
    public static void buildEventForDDSEPNoteAudio(String noteId, String questionId, String uriAudio, String text, boolean isDeleted, final IAGAEventFactoryNoteAudioListener delegate) {
        // Read before anything else; an unreadable path still gives an array, zero-length when the
        // file is missing.
        final byte[] bytes = readFileContent(uriAudio);
        final HashMap<String,Object> event = buildEvent("QA.Note");
        // Final so the anonymous listener below can add audioBlobID to this map after the upload.
        final HashMap<String,Object> params = (HashMap<String,Object>) event.get("params");
        event.put("scope", "qa");
        params.put("type", "audio");
        params.put("noteGUID", TextUtils.isEmpty(noteId) ? UUID.randomUUID().toString().replace("-","") : noteId);
        params.put("questionID", questionId);
        params.put("deleted", isDeleted);
        params.put("text", text);
        final BendFileCollection bendCollection = new BendFileCollection();
        // Uploads the bytes as "item.m4a" with content type "audio/m4a"; the listener's callbacks
        // complete the event.
        bendCollection.upload("item.m4a", true, bytes, "audio/m4a", new BendFileProgressListener() {
            @Override
            public void onProgress(long uploaded, long total) {

            }

            @Override
            public void onSuccess(@Nullable Response originalResponse, @Nullable BendFile file) {
                // audioBlobID is added only when the callback supplies a file; otherwise the event
                // still reaches the delegate without it.
                if(file != null) {
                    params.put("audioBlobID", file.getId());
                }
                if(delegate != null) {
                    delegate.onComplete(event);
                }
            }

            @Override
            public void onFailure(@Nullable Response originalResponse, @Nullable Throwable error) {
                if(delegate != null) {
                    // On failure the event carries upload_failed as the string "1" and has no
                    // audioBlobID.
                    event.put("upload_failed", "1");
                    delegate.onComplete(event);
                }
            }
        });
    }

    /**
     * Reads the whole file at path uri into an array sized by File.length(), which is 0 for a
     * missing file.
     */
    private static byte[] readFileContent(String uri) {
        File file = new File(uri);
        byte[] fileContent = new byte[(int) file.length()];
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            bis.read(fileContent, 0, fileContent.length);
        } catch (IOException e) {
            Log.w(TAG, "Error reading audio file", e);
        }
        return fileContent;
    }

    /**
     * Rating strings that act as flags become booleans by comparison with "1": "1" gives true,
     * while any other text or null gives false, so those keys are always present. Text fields go
     * through putEventParam and are omitted when null, but an empty string is still stored.
     */
    public static HashMap<String, Object> buildEventForCreditClaim(
            String participating_id,
            String firstName,
            String lastName,
            String email,
            String id,
            String rating1, String rating1_1, String rating1_2,
            String rating2, String rating2_1,
            String rating3, String rating3_1,
            String rating4, String rating4_1,
            String rating5, String rating5_1,
            String rating6, String rating6_1,
            String rating7, String rating7_1,
            String rating8, String rating8_1,
            String rating9, String rating9_1,
            String rating10, String rating10_1,
            String rating11, String rating11_1,
            String comment) {
        HashMap<String,Object> event = buildEvent("QA.Credit.Claim");
        HashMap<String,Object> params = (HashMap<String,Object>) event.get("params");
        event.put("scope", "qa");
        params.put("type", "CME");
        // collectionID is put directly, so a null participating_id is stored as a null value
        // instead of being left out.
        params.put("collectionID", participating_id);
        putEventParam(params, "firstName", firstName);
        putEventParam(params, "lastName", lastName);
        putEventParam(params, "email", email);
        putEventParam(params, "personalID", id);
        // activityRating keeps rating1 as text; unlike the flags below, it is not converted.
        putEventParam(params, "activityRating", rating1);
        putEventParam(params, "isAddressed", "1".equals(rating1_1));
        putEventParam(params, "addressedComment", rating1_2);
        putEventParam(params, "isUseful", "1".equals(rating2));
        putEventParam(params, "usefulnessComment", rating2_1);
        putEventParam(params, "isPresented", "1".equals(rating3));
        putEventParam(params, "presentedComment", rating3_1);
        putEventParam(params, "isAppropriateFormat", "1".equals(rating4));
        putEventParam(params, "appropriateFormat", rating4_1);
        putEventParam(params, "isKnowledge", "1".equals(rating5));
        putEventParam(params, "knowledgeComment", rating5_1);
        putEventParam(params, "isUnbiased", "1".equals(rating6));
        putEventParam(params, "unbiasedComment", rating6_1);
        putEventParam(params, "isRecommended", "1".equals(rating7));
        putEventParam(params, "recommendedComment", rating7_1);
        putEventParam(params, "isIdentified", "1".equals(rating8));
        putEventParam(params, "identifiedComment", rating8_1);
        putEventParam(params, "isExamined", "1".equals(rating9));
        putEventParam(params, "examinedComment", rating9_1);
        putEventParam(params, "isDemonstrated", "1".equals(rating10));
        putEventParam(params, "demonstratedComment", rating10_1);
        putEventParam(params, "changes", "1".equals(rating11));
        putEventParam(params, "changesComment", rating11_1);
        putEventParam(params, "additionalComment", comment);
        return event;
    }

    /**
     * Skips null values only; empty strings are stored.
     */
    private static void putEventParam(Map<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * Unlike buildEventForCreditClaim, ratings arrive as Objects and are stored as given, and most
     * text inputs are left out when null or empty through TextUtils.isEmpty.
     */
    public static HashMap<String, Object> buildEventForDDSEPCreditClaim(
            String type,
            String participating_id,
            Object dob,
            String firstName,
            String lastName,
            String phone,
            String email,
            String abim,
            Object rating1,
            Object rating2,
            Object rating3, String rating3_1,
            Object rating4,
            String rating4_1, String rating4_2, String rating4_3, String rating4_4,
            Object rating5, String rating5_1,
            String comment) {
        HashMap<String,Object> event = buildEvent("QA.Credit.Claim");
        HashMap<String,Object> params = (HashMap<String,Object>) event.get("params");
        event.put("scope", "qa");
        // type and collectionID are always written, even when null.
        params.put("type", type);
        params.put("collectionID", participating_id);

        // dob and the rating objects are checked only for null, so any non-null value, whatever
        // its type, is passed through.
        if(dob != null) {
            params.put("dob", dob);
        }

        if(!TextUtils.isEmpty(firstName)) {
            params.put("firstName", firstName);
        }

        if(!TextUtils.isEmpty(lastName)) {
            params.put("lastName", lastName);
        }

        if(!TextUtils.isEmpty(phone)) {
            params.put("phone", phone);
        }

        if(!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }

        if(!TextUtils.isEmpty(abim)) {
            params.put("abim", abim);
        }

        if(rating1 != null) {
            params.put("activityRating", rating1);
        }

        if(rating2 != null) {
            params.put("satisfactionRating", rating2);
        }

        if(rating3 != null) {
            params.put("isBiased", rating3);
        }

        // biasComment uses a null check, not isEmpty, so an empty comment is still sent here while
        // the other comments drop it.
        if(rating3_1 != null) {
            params.put("biasComment", rating3_1);
        }

        if(rating4 != null) {
            params.put("isUseful", rating4);
        }

        if(!TextUtils.isEmpty(rating4_1)) {
            params.put("usefulnessComment", rating4_1);
        }

        if(!TextUtils.isEmpty(rating4_2)) {
            params.put("source", rating4_2);
        }

        if(!TextUtils.isEmpty(rating4_3)) {
            params.put("sourceComment", rating4_3);
        }

        if(!TextUtils.isEmpty(rating4_4)) {
            params.put("participationComment", rating4_4);
        }

        if(rating5 != null) {
            params.put("changes", rating5);
        }

        if(!TextUtils.isEmpty(rating5_1)) {
            params.put("changesComment", rating5_1);
        }

        if(!TextUtils.isEmpty(comment)) {
            params.put("additionalComment", comment);
        }

        return event;
    }

    /**
     * questionAttempts is stored by reference, so later changes to that list show up in the event.
     */
    public static HashMap<String, Object> buildEventForDDSEPMockExamAttempt(String guid, String id, List<HashMap<String, Object>> questionAttempts) {
        HashMap<String,Object> event = buildEvent("QA.MockExam.Attempt");
        event.put("scope", "qa");
        HashMap<String,Object> params = (HashMap<String,Object>) event.get("params");
        // attemptID and examID come from guid and id respectively; none of the three inputs is
        // null-checked.
        params.put("attemptID", guid);
        params.put("examID", id);
        params.put("questions", questionAttempts);
        return event;
    }

    /**
     * The only builder here that leaves params empty.
     */
    public static HashMap<String, Object> buildEventForDDSEPClear() {
        HashMap<String,Object> event = buildEvent("QA.Clear");
        event.put("scope", "qa");
        return event;
    }

    /**
     * Receives the audio note event from the upload callback, on success or failure.
     */
    public interface IAGAEventFactoryNoteAudioListener {
        void onComplete(HashMap<String, Object> event);
    }
}
