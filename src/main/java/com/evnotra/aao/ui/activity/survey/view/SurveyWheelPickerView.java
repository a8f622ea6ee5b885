/*
 * Survey item that picks one title from a wheel and, when that title is one of the "other"
 * keywords, takes a typed answer in an extra text field. setupChildrenViews must run first: it
 * finds the child views, fills titles and otherKeywords from the "items" params, and wires the
 * label, wheel and field so each choice or edit updates label and selectedItem and calls
 * notifyListener.
 */
package com.evnotra.aao.ui.activity.survey.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.evnotra.aao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyWheelPickerView extends SurveyItemView {
    private int selectedColor;

    private EditText editText;
    private String otherItemName;
    private List<String> otherKeywords;
    private LinearLayout container;
    /**
     * Filled by every "picker" entry in setupChildrenViews, in order, and also handed to the wheel
     * as its data.
     */
    private final List<String> titles = new ArrayList<String>();
    private TextView label;
    private WheelPicker picker;
    /**
     * The title last picked on the wheel, or the answer text last restored by setAnswers.
     */
    private String selectedItem;

    public SurveyWheelPickerView(Context context) {
        super(context);
    }

    public SurveyWheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SurveyWheelPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Map<String, Object> getAnswers() {
        Map<String, Object> answers = new HashMap<String, Object>();
        // A keyword choice reports the typed text instead of the keyword; e.g. with keywords
        // ["Other"], picking "Other" and typing "Scooter" yields itemName mapped to "Scooter".
        if (otherKeywords.contains(selectedItem)) {
            answers.put(itemName, editText.getText().toString());
        } else {
            answers.put(itemName, selectedItem);
        }

        return answers;
    }

    @Override
    public void setAnswers(Map<String, Object> answers) {
        final String answer = (String) answers.get(itemName);

        if (answer == null) {
            return;
        }

        // An answer found among the titles was picked on the wheel, e.g. "Bike" in
        // ["Car","Bike","Other"] gives 1; -1 means it was typed into the other field.
        int answerIndex = titles.indexOf(answer);

        label.setText(answer);
        selectedItem = answer;

        if (answerIndex > -1) {
            picker.setSelectedItemPosition(answerIndex);
        } else {
            // The wheel moves to the first title that is an "other" keyword, or to the last title
            // when none is.
            int otherIndex = titles.size() - 1;
            for (int i = 0; i < titles.size(); i++) {
                if (otherKeywords.contains(titles.get(i))) {
                    otherIndex = i;
                    break;
                }
            }
            picker.setSelectedItemPosition(otherIndex);
            editText.setVisibility(View.VISIBLE);
            // e.g. answer "Scooter" with keywords ["Other"] puts the wheel on index 2 and shows
            // "Scooter" here; this setText also triggers notifyListener.
            editText.setText(answer);
        }
    }

    @Override
    protected void setupChildrenViews(Map<String, Object> params) {
        // Each map's "type" picks its role: "picker" adds titles, "text" sets up the other field.
        final List<Map> items = (List<Map>) params.get("items");

        selectedColor = getResources().getColor(R.color.checkbox_checked);
        container = (LinearLayout) findViewById(R.id.survey_item_picker_container);
        picker = (WheelPicker) findViewById(R.id.survey_item_wheel);
        label = (TextView) findViewById(R.id.survey_item_label);
        editText = (EditText) findViewById(R.id.survey_item_other);

        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                label.setTextColor(selectedColor);
                container.setVisibility(View.VISIBLE);
            }
        });

        picker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The field shows only while a keyword title is selected; picking another title
                // hides it but keeps its text.
                if (otherKeywords.contains(data.toString())) {
                    editText.setVisibility(View.VISIBLE);
                } else {
                    editText.setVisibility(View.GONE);
                }
                label.setText(data.toString());
                selectedItem = data.toString();
                notifyListener();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyListener();
            }
        });

        for (Map item : items) {
            String type = item.get("type").toString();

            if ("picker".equals(type)) {
                // Titles accumulate, so two picker entries ["A","B"] and ["C"] give the wheel
                // ["A","B","C"].
                titles.addAll((List<String>) item.get("titles"));
                picker.setData(titles);
            } else if ("text".equals(type)) {
                String hint = item.containsKey("placeholder") ? item.get("placeholder").toString() : "Please select...";

                // otherKeywords is set only here, so the wheel listener and getAnswers need a
                // "text" entry among the items.
                otherKeywords = (List<String>) item.get("visibilityValuesInSection");
                otherItemName = item.get("name").toString();
                editText.setHint(hint);
            }
        }
    }

    @Override
    protected boolean isValid() {
        // Valid once the label text differs from "Please select...", the same string used as the
        // default hint.
        return !"Please select...".equals(label.getText());
    }
}
