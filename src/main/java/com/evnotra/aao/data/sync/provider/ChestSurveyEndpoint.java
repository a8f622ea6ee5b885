/*
 * Keeps a user's survey form in the local surveyForm table and sends it to the server as a
 * User.Survey activity event through ChestSynchronizer. saveAndSubmitSurveyForm always saves
 * locally first, then submits only for a signed-in, non-anonymous user, deleting the local row
 * once the flush succeeds. readSurveyForm reads the stored row back and turns its JSON formValues
 * into a list. Outcomes reach callers through the Listener callback.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.aao.data.sync.utils.ChestActivityEventFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melronex.bend.BendUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChestSurveyEndpoint extends ChestAbstractEndpoint {

    public ChestSurveyEndpoint(Context context) {
        super(context);
    }

    /**
     * The form must contain _id and a formValues list; the list is stored as a JSON string, and
     * user_id is written only when someone is signed in.
     */
    public void saveSurveyForm(String formID, Map<String, Object> form) {
        BendUser currentUser = BendUser.getCurrentUser();
        Map<String, Object> data = new HashMap<>();

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
        }.getType();
        List<Map<String, Object>> formValues = (List<Map<String, Object>>) form.get("formValues");

        data.put("_id", form.get("_id").toString());
        data.put("form_id", formID);
        data.put("formValues", gson.toJson(formValues, listType));
        // Milliseconds times one million gives nanoseconds, e.g. 1,500 ms becomes 1,500,000,000.
        data.put("occurredAt", System.currentTimeMillis() * 1000000);
        if (currentUser != null) {
            data.put("user_id", currentUser.getId());
        }

        writeSync("surveyForm", data);
    }

    public Map<String, Object> readSurveyForm() {
        BendUser currentUser = BendUser.getCurrentUser();
        String query;

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
        }.getType();

        if (currentUser != null) {
            // Limits the lookup to the signed-in user's rows; with nobody signed in every row
            // qualifies.
            query = String.format("SELECT _id, formValues FROM surveyForm WHERE user_id = '%s'", currentUser.getId());
        } else {
            query = "SELECT _id, formValues FROM surveyForm";
        }

        Map<String, Object> obj = callLastObjectSync(query);
        if (obj != null) {
            try {
                // Unparseable JSON still returns the row, with an empty formValues list instead.
                obj.put("formValues", gson.fromJson(obj.get("formValues").toString(), listType));
                return obj;
            } catch (Exception e) {
                obj.put("formValues", Collections.emptyList());
                return obj;
            }

        }

        return null;
    }

    /**
     * listener is called directly, without a null check, when nobody is signed in or the user is
     * anonymous, so it must be non-null in those cases.
     */
    public void saveAndSubmitSurveyForm(final String formID, final Map<String, Object> form, final Listener listener) {
        BendUser currentUser = BendUser.getCurrentUser();

        // Save to data storage
        saveSurveyForm(formID, form);

        // Emit "Submit" event to server
        if (currentUser != null) {
            if (currentUser.containsKey("anonymous") && ((Boolean) currentUser.get("anonymous"))) {
                listener.completed(true);
            } else {
                List<Map<String, Object>> values = (List<Map<String, Object>>) form.get("formValues");

                submitSurveyForm(currentUser.getId(), formID, true, values, new Listener() {
                    @Override
                    public void completed(boolean success) {
                        if (success) {
                            // The local copy is removed only after a successful flush, so a failed
                            // submit leaves the form stored and readable.
                            deleteSurveyForm(form.get("_id").toString());
                        }

                        if (listener != null) {
                            listener.completed(success);
                        }
                    }
                });
            }
        } else {
            listener.completed(true);
        }
    }

    public void submitSurveyForm(String userID, String formID, boolean overwrite, List<Map<String, Object>> formValues, final Listener listener) {
        HashMap<String, Object> event = ChestActivityEventFactory.buildEvent("User.Survey");
        Map<String, Object> params = (Map<String, Object>) event.get("params");

        params.put("formID", formID);
        params.put("userID", userID);
        params.put("overwrite", overwrite);
        params.put("occuredAt", System.currentTimeMillis() * 1000000);

        params.put("formValues", formValues);

        // The event is queued first; the flush then sends pending activity events and its result
        // is passed straight to the listener.
        ChestSynchronizer.getInstance().addActivityEvent(event);

        ChestSynchronizer.getInstance().flushActivityEvents(new ChestSynchronizer.IFlushEventsListener() {
            @Override
            public void onComplete(boolean complete) {
                if (listener != null) {
                    listener.completed(complete);
                }
            }
        });
    }

    private void deleteSurveyForm(String formID) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String sql = String.format("delete from surveyForm where _id = ?");

        // The id is bound as a parameter, so no quote escaping is needed here.
        db.execSQL(sql, new Object[]{formID});
    }


    public interface Listener {
        void completed(boolean success);
    }

}
