/*
 * Loads, creates and saves the signed-in user's credit claim form for one collection, kept as a
 * row of the local qaUserCredit table whose _id is the collection ID and the user ID joined by a
 * dash. itemUsingParameters takes a collection ID and passes it to
 * userClaimCreditsFormWithCollectionID. That method reads the row, or builds a fresh map through
 * initWithDictionary, then overlays the user's name, email and username and writes a first copy
 * when no row existed. saveWithError turns a form map back into table columns, sends a changed
 * name or email to the user record on the server, writes the row, and can queue and flush a
 * credit-claim activity event. saveWithError needs BendUser.getCurrentUser() to be non-null.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.aao.data.sync.utils.ChestActivityEventFactory;
import com.melronex.bend.BendListener;
import com.melronex.bend.BendUser;
import com.melronex.bend.BendUserCollection;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChestCreditFormEndpoint extends ChestAbstractEndpoint {

    /**
     * Parameter key whose value is a collection ID, not the composite row _id that is built from
     * it.
     */
    public static final String FORM_ID_KEY = "formID";

    /**
     * Created on the first getInstance call and reused afterwards; it holds the application
     * context, so an Activity passed in is not retained.
     */
    private static ChestCreditFormEndpoint instance;
    public static ChestCreditFormEndpoint getInstance(Context context) {
        if (instance == null) {
            instance = new ChestCreditFormEndpoint(context.getApplicationContext());
        }
        return instance;
    }

    private ChestCreditFormEndpoint(Context context) {
        super(context);
    }


    /**
     * Returns an empty list when the parameters carry no formID; otherwise the list has exactly
     * one element, which is null when no user is signed in.
     */
    public List<HashMap<String, Object>> itemUsingParameters(HashMap<String, String> parameters) {
        String formID = parameters.get(FORM_ID_KEY);
        List<HashMap<String, Object>> itemList = new ArrayList<>();
        if (formID != null) {
            itemList.add(userClaimCreditsFormWithCollectionID(formID));
        }
        return itemList;
    }

    /**
     * Returns the stored form for this collection and user, or a new one that is saved once; in
     * both cases the map is then filled with profile fields taken from the current user.
     */
    private HashMap<String, Object> userClaimCreditsFormWithCollectionID(String collectionID) {
        if (BendUser.getCurrentUser() == null) return null;

        // The key matches the _id that initWithDictionary builds, so a saved form is found again:
        // collection c42 and user u7 give c42-u7.
        String formID = TextUtils.join("-", Arrays.asList(collectionID, BendUser.getCurrentUser().getId()));

        // The aliases return collection_id and user_id as collectionID and userID, the camelCase
        // keys that initWithDictionary and saveWithError read; the key is escaped and quoted by
        // sqlEscapeString.
        String sql = String.format("SELECT _id,\n" +
                "       activityRating,\n" +
                "       additionalComment,\n" +
                "       biasComment,\n" +
                "       changes,\n" +
                "       changesComment,\n" +
                "       collection_id AS collectionID,\n" +
                "       isBiased,\n" +
                "       isClaimed,\n" +
                "       isUseful,\n" +
                "       occurredAt,\n" +
                "       participationComment,\n" +
                "       satisfactionRating,\n" +
                "       source,\n" +
                "       sourceComment,\n" +
                "       type,\n" +
                "       usefulnessComment,\n" +
                "       user_id AS userID,\n" +
                "       isPresented,\n" +
                "       presentedComment,\n" +
                "       isAppropriateFormat,\n" +
                "       appropriateFormatComment,\n" +
                "       isKnowledge,\n" +
                "       knowledgeComment,\n" +
                "       isUnbiased,\n" +
                "       unbiasedComment,\n" +
                "       isRecommended,\n" +
                "       recommendedComment,\n" +
                "       isIdentified,\n" +
                "       identifiedComment,\n" +
                "       isExamined,\n" +
                "       examinedComment,\n" +
                "       isDemonstrated,\n" +
                "       demonstratedComment,\n" +
                "       isAddressed,\n" +
                "       addressedComment\n" +
                "  FROM qaUserCredit WHERE _id = %s", DatabaseUtils.sqlEscapeString(formID));

        // A null result is treated as no stored form and leads to the new-record branch.
        Map<String, Object> rawItem = callLastObjectSync(sql);
        HashMap<String, Object> item;
        boolean newRecord = false;
        if (rawItem != null) {
            item = initWithDictionary((HashMap)rawItem);
        } else {
            // A new form starts with only collectionID; initWithDictionary then adds _id, userID
            // and occurredAt.
            HashMap<String, Object> initialValues = new HashMap<>();
            initialValues.put("collectionID", collectionID);
            item = initWithDictionary(initialValues);
            newRecord = true;
        }
        String fullName = (String) BendUser.getCurrentUser().get("fullName");

        if (fullName != null) {
            // Only the first and last words are kept: "Mary Ann Smith" gives firstName "Mary" and
            // lastName "Smith". "Cher" has no lastName from the split, so the user's own lastName
            // field is used if present.
            String[] separated = fullName.split(" ");
            String firstName = separated[0];
            String lastName = null;
            if (separated.length > 1) lastName = separated[separated.length - 1];
            if (firstName != null) {
                item.put("firstName", firstName);
            } else if (BendUser.getCurrentUser().get("firstName") != null){
                item.put("firstName", BendUser.getCurrentUser().get("firstName"));
            }
            if (lastName != null && !lastName.isEmpty()) {
                item.put("lastName", lastName);
            } else if (BendUser.getCurrentUser().get("lastName") != null){
                item.put("lastName", BendUser.getCurrentUser().get("lastName"));
            }
        }

        if (BendUser.getCurrentUser().get("email") != null) {
            item.put("email", BendUser.getCurrentUser().get("email"));
        }

        if (BendUser.getCurrentUser().get("username") != null) {
            // The username is exposed on the form as personalID, which saveWithError keeps in the
            // stored row and passes to the claim event.
            item.put("personalID", BendUser.getCurrentUser().get("username"));
        }

        // The first save strips the names so that saveWithError does not rebuild fullName from the
        // split parts. The email was just copied from the user, so its comparison matches and no
        // server update is sent; reportEvent is false, so no event is queued.
        if (newRecord) {
            HashMap<String, Object> toSave = new HashMap<>(item);
            toSave.remove("firstName");
            toSave.remove("lastName");
            saveWithError(toSave, false);
        }

        return item;
    }

    /**
     * Needs a current user, because it reads and may change BendUser.getCurrentUser(). The item
     * map is only read; all column changes go into a copy. The item still supplies the names and
     * email for the user update and for the event after they are removed from the row.
     */
    public void saveWithError(HashMap<String, Object> item, boolean reportEvent) {

        HashMap<String, Object> valuesToStore = new HashMap<>();
        // copy over all non-null values, mirroring collectionID as collection_id
        for (Map.Entry<String, Object> entry : item.entrySet()) {
            if (entry.getValue() != null) {
                valuesToStore.put(entry.getKey(), entry.getValue());
            }
            // Runs even when the value is null. The line that reads collectionID before writeSync
            // overwrites this entry in any case.
            if (entry.getKey().equals("collectionID")) {
                valuesToStore.put("collection_id", entry.getValue());
            }
        }

        // Personal details are kept out of the stored row; the name and email are instead compared
        // with the user record below.
        valuesToStore.remove("firstName");
        valuesToStore.remove("lastName");
        valuesToStore.remove("phone");
        valuesToStore.remove("dob");
        valuesToStore.remove("email");
        valuesToStore.remove("abim");

            boolean changedUser = false;
            // Builds fullName from whichever parts exist: "Ann" and "Lee" give "Ann Lee", and a
            // lone "Lee" gives "Lee" with no leading space.
            if (item.get("firstName") != null || item.get("lastName") != null) {
                StringBuilder builder = new StringBuilder();
                if (item.get("firstName") != null) {
                    builder.append(item.get("firstName"));
                }
                if (item.get("firstName") != null && item.get("lastName") != null) {
                    builder.append(" ");
                }
                if (item.get("lastName") != null) {
                    builder.append(item.get("lastName"));
                }

                boolean found = false;
                // The user is marked changed only when the rebuilt name differs from the stored
                // fullName, or when there is no stored fullName.
                if (BendUser.getCurrentUser().get("fullName") != null) {
                    if (BendUser.getCurrentUser().get("fullName").toString().equals(builder.toString())) {
                        found = true;
                    }
                }

                if (!found) {
                    BendUser.getCurrentUser().put("fullName", builder.toString());
                    changedUser = true;
                }
            }
            if (item.get("email") != null) {
                boolean found = false;
                if (BendUser.getCurrentUser().get("email") != null) {
                    if (BendUser.getCurrentUser().get("email").toString().equals(item.get("email"))) {
                        found = true;
                    }
                }

                if (!found) {
                    BendUser.getCurrentUser().put("email", item.get("email"));
                    changedUser = true;
                }
            }

            // The server update runs asynchronously and both callbacks only log, so the local
            // write below neither waits for it nor depends on whether it succeeds.
            if (changedUser) {
                BendUserCollection bendUserCollection = new BendUserCollection();
                bendUserCollection.update(BendUser.getCurrentUser(), new BendListener() {
                    @Override
                    public void onSuccess(@Nullable Response response) {
                        if (response != null) {
                            Log.v("AGA", "Success " + response.message());
                        }

                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                        if (response != null) {
                            Log.v("AGA", "Success " + response.message());
                        }

                    }
                });
            }

        // use user id for database storage
        valuesToStore.put("user_id", BendUserUtils.currentUserIdForDatabaseUsage());
        // user_id already carries the owner, so the camelCase duplicate is dropped before writing.
        valuesToStore.remove("userID");

        // add timestamp for occurred at
        valuesToStore.put("occurredAt", String.valueOf(System.currentTimeMillis() * 1000000L));

        // save to db
        valuesToStore.put("collection_id", valuesToStore.get("collectionID"));
        // collection_id is reset from collectionID here. When the form has no collectionID, the
        // stored collection_id ends up null.
        valuesToStore.remove("collectionID");
        // The row is written after the occurredAt refresh, so every save stamps the current time.
        writeSync("qaUserCredit", valuesToStore);

        // Only a caller that passes true produces an activity event; the first save of a new form
        // passes false.
        if (reportEvent) {
            // Each field is cast to String, so a non-String value for any of these keys throws
            // ClassCastException. The names and email come from item because they were removed
            // from valuesToStore.
            HashMap<String, Object> event = ChestActivityEventFactory.buildEventForCreditClaim((String) valuesToStore.get("collection_id"),
                    (String) item.get("firstName"), (String) item.get("lastName"),
                    (String) item.get("email"), (String) valuesToStore.get("personalID"),
                    (String) valuesToStore.get("activityRating"),
                    (String) valuesToStore.get("isAddressed"),
                    (String) valuesToStore.get("addressedComment"),
                    (String) valuesToStore.get("isUseful"),
                    (String) valuesToStore.get("usefulnessComment"),
                    (String) valuesToStore.get("isPresented"),
                    (String) valuesToStore.get("presentedComment"),
                    (String) valuesToStore.get("isAppropriateFormat"),
                    (String) valuesToStore.get("appropriateFormatComment"),
                    (String) valuesToStore.get("isKnowledge"),
                    (String) valuesToStore.get("knowledgeComment"),
                    (String) valuesToStore.get("isUnbiased"),
                    (String) valuesToStore.get("unbiasedComment"),
                    (String) valuesToStore.get("isRecommended"),
                    (String) valuesToStore.get("recommendedComment"),
                    (String) valuesToStore.get("isIdentified"),
                    (String) valuesToStore.get("identifiedComment"),
                    (String) valuesToStore.get("isExamined"),
                    (String) valuesToStore.get("examinedComment"),
                    (String) valuesToStore.get("isDemonstrated"),
                    (String) valuesToStore.get("demonstratedComment"),
                    (String) valuesToStore.get("changes"),
                    (String) valuesToStore.get("changesComment"),
                    (String) valuesToStore.get("additionalComment"));
            Log.i("CreditFormEndpoint", "Claim credit event: " + event);
            // The event is flushed right away rather than left queued for a later sync.
            ChestSynchronizer.getInstance().addActivityEvent(event);
            ChestSynchronizer.getInstance().flushActivityEvents(null);
        }
    }

    /**
     * Fills in missing keys and returns the same map it was given, not a copy. It returns null
     * when collectionID is missing or empty.
     */
    private HashMap<String, Object> initWithDictionary(HashMap<String, Object> values) {
        String collectionID = values.get("collectionID") != null ? values.get("collectionID").toString() : "";
        if (collectionID.isEmpty()) return null;

        String _id = values.get("_id") != null ? values.get("_id").toString() : "";
        // A missing or empty _id becomes collectionID-userID, the same key that
        // userClaimCreditsFormWithCollectionID queries.
        if (_id.isEmpty()) values.put("_id", String.format("%1$s-%2$s", collectionID, BendUser.getCurrentUser().getId()));

        String userID = values.get("userID") != null ? values.get("userID").toString() : "";
        if (userID.isEmpty()) values.put("userID", BendUser.getCurrentUser().getId());

        Object occurredAt = values.get("occurredAt");
        // The default occurredAt is a Long equal to milliseconds times 1,000,000, while
        // saveWithError writes the same scale as a String.
        if (occurredAt == null) values.put("occurredAt", (System.currentTimeMillis() * 1000000L));

        return values;
    }

}
