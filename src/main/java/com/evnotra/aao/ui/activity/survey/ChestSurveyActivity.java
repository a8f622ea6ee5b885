/*
 * Builds a survey screen with one item view for each section of the screen's first content model,
 * and keeps the answers in a form map that is saved to storage. onCreate builds the views.
 * onResume loads the stored form in the background and fills the views with it, and onPause writes
 * the current values back under the screen's _id input parameter. Each item view reports changes
 * in its validity to a listener that counts the valid items among the first three. The footer's
 * submit button submits only when all three are valid and otherwise shows an alert.
 */
package com.evnotra.aao.ui.activity.survey;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestSurveyEndpoint;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.aao.model.ChestSurveyModel;
import com.evnotra.aao.ui.activity.survey.view.SurveyItemView;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChestSurveyActivity extends AMModelBaseActivity {
    /**
     * Null until loadFormData completes, and onPause saves only once the form exists.
     */
    private Map<String, Object> form;
    private final List<SurveyItemView> surveyItems = new ArrayList<>();
    private ChestSurveyEndpoint surveyEndpoint;

    private Button submitButton;

    /**
     * Kept equal to the size of validPositions, so the submit check can read it directly.
     */
    private int validCount = 0;
    /**
     * Holds the positions, from 0 to 2, of items currently reported valid. A set keeps repeated
     * true reports from being counted twice.
     */
    private final java.util.Set<Integer> validPositions = new java.util.HashSet<>();
    private int invalidCount = 0;
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        surveyEndpoint = new ChestSurveyEndpoint(this);

        setContentView(R.layout.activity_survey);

        readIntent();
        readInputs();
        setupNavBar();
        // setupViews runs after setContentView because it looks up survey_container in that
        // layout.
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the screen reapplies the stored form over the
        // views.
        loadFormData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (form != null) {
            // The input _id parameter is the storage key, which is separate from the form's own
            // generated _id.
            form.put("formValues", getFormValues());
            surveyEndpoint.saveSurveyForm(mInputQueryParameters.get("_id").toString(), form);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setupViews() {
        // Only the first content entry is used, and it must be a ChestSurveyModel.
        final ChestSurveyModel surveyModel = (ChestSurveyModel) mScreenModel.content.get(0);
        final List<Map<String, Object>> surveyItems = (List<Map<String, Object>>) surveyModel.table.get("sections");

        final SurveyItemViewFactory viewFactory = new SurveyItemViewFactory(this);
        final LinearLayout containerLayout = findViewById(R.id.survey_container);

        if (mInputQueryParameters.containsKey("title")) {
            getSupportActionBar().setTitle(mInputQueryParameters.get("title").toString());
        } else {
            getSupportActionBar().setTitle("CHEST Survey");
        }

        for (final Map<String, Object> surveyItem : surveyItems) {
            final SurveyItemView view = viewFactory.createItemView(surveyItem);

            // Sections the factory cannot map return null and are skipped, so they take no
            // position in the surveyItems field.
            if (view != null) {
                view.setupItem(surveyItem);

                this.surveyItems.add(view);
                containerLayout.addView(view);

                invalidCount += 1;

                view.setListener(new SurveyItemView.Listener() {
                    @Override
                    public void stateChanged(boolean state) {
                        // Only the first three shown questions count, each once while it is valid.
                        int position = ChestSurveyActivity.this.surveyItems.indexOf(view);
                        // Example: if items 0 and 2 report valid, validCount is 2, and submit
                        // stays blocked until item 1 is also valid.
                        if (position < 3) {
                            if (state) validPositions.add(position); else validPositions.remove(position);
                            ChestSurveyActivity.this.validCount = validPositions.size();
                        }
                    }
                });
            }
        }

        // This is the local section list, not the field, so the footer appears whenever the model
        // has sections, even if every view was skipped. When there are no sections, submitButton
        // stays null.
        if (!surveyItems.isEmpty()) {
            final View footerLayout = viewFactory.createFooter((Map<String, Object>) surveyModel.table.get("footer"));
            submitButton = footerLayout.findViewById(R.id.survey_submit_button);
            // The submitTitle input parameter must be present, or toString throws.
            submitButton.setText(mInputQueryParameters.get("submitTitle").toString());
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three valid positions can only be 0, 1 and 2, so this means the first three
                    // items are all valid.
                    if (ChestSurveyActivity.this.validCount >= 3) {
                        submitSurveyForm();
                    } else {
                        displayAlertDialog();
                    }
                }
            });
            containerLayout.addView(footerLayout);
        }


    }

    private void displayAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle("CHEST Survey")
                .setMessage("Please answer at least the first 3 questions.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    private void enableSubmitButton(boolean enable) {
        submitButton.setEnabled(enable);
        submitButton.setClickable(enable);

        if (enable) {
            submitButton.setBackground(getResources().getDrawable(R.drawable.submit_button));
        } else {
            submitButton.setBackground(getResources().getDrawable(R.drawable.submit_button_pressed));
        }
    }

    @Override
    public void analyticSendViewed(AMScreen screen, int code) {
        ChestAnalyticsHelper.sendViewed(screen.getScreenContent().analytics, code);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadFormData() {
        new AsyncTask<Void, Void, Map<String, Object>>() {
            @Override
            protected Map<String, Object> doInBackground(final Void... params) {
                // The form is read off the UI thread. It is only assigned in onPostExecute, back on
                // the UI thread.
                return surveyEndpoint.readSurveyForm();
            }

            @Override
            protected void onPostExecute(final Map<String, Object> storedForm) {
                // A null result means nothing was stored. A new form is then made with a
                // 32-character hex id, which is a UUID with its four dashes removed.
                form = storedForm;
                if (form != null) {
                    setFormValues((List<Map<String, Object>>) form.get("formValues"));
                } else {
                    form = new HashMap<>();
                    form.put("_id", UUID.randomUUID().toString().replaceAll("-", ""));
                }
            }
        }.execute();
    }

    private List<Map<String, Object>> getFormValues() {
        final List<Map<String, Object>> formValues = new ArrayList<>();
        for (SurveyItemView itemView : surveyItems) {
            // Gives one value per item view in display order, so the indices line up with
            // setFormValues.
            formValues.add(itemView.getValue());
        }

        return formValues;
    }

    private void setFormValues(final List<Map<String, Object>> formValues) {
        // Only the overlap is applied. For example, with 5 stored values and 4 views, 4 are set
        // and the fifth value is ignored.
        for (int i = 0; i < Math.min(formValues.size(), surveyItems.size()); i++) {
            surveyItems.get(i).setValue(formValues.get(i));
        }
    }

    private void submitSurveyForm() {
        // A submit that comes before the background load finishes still gets a form with a fresh
        // id.
        if (form == null) {
            form = new HashMap<>();
            form.put("_id", UUID.randomUUID().toString().replaceAll("-", ""));
        }
        form.put("formValues", getFormValues());
        surveyEndpoint.saveAndSubmitSurveyForm(mInputQueryParameters.get("_id").toString(), form, new ChestSurveyEndpoint.Listener() {
            @Override
            public void completed(boolean result) {
                // The screen closes only on success. On failure the form stays open so the user
                // can retry.
                if (result) {
                    finish();
                } else {
                    Toast.makeText(ChestSurveyActivity.this, "There was an error submitting the form. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
}
