/*
 * Survey item that collects a free-text answer from one EditText, keyed by the item's itemName.
 * setupChildrenViews must run first, because it finds the field that setAnswers, getAnswers and
 * isValid all read, and it makes each edit call notifyListener.
 */
package com.evnotra.aao.ui.activity.survey.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evnotra.aao.R;

import java.util.HashMap;
import java.util.Map;

public final class SurveyTextView extends SurveyItemView {
    private EditText editTextView;

    public SurveyTextView(Context context) {
        super(context);
    }

    public SurveyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurveyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupChildrenViews(Map<String, Object> params) {
        editTextView = (EditText) findViewById(R.id.survey_item_text);
        editTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every change, including the one setText causes in setAnswers, so
                // restoring an answer also notifies the listener.
                notifyListener();
            }
        });
    }

    @Override
    protected void setAnswers(Map<String, Object> answers) {
        // The stored value's toString text fills the field.
        editTextView.setText(answers.get(itemName).toString());
    }

    @Override
    protected Map<String, Object> getAnswers() {
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put(itemName, editTextView.getText().toString());
        return answer;
    }

    @Override
    protected boolean isValid() {
        // Only an empty field fails; text made only of spaces has a length above zero and counts
        // as valid.
        return !TextUtils.isEmpty(editTextView.getText());
    }
}
