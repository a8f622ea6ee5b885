/*
 * Chooses and inflates the view for one survey section from the type string of its first field,
 * and inflates the submit footer. The activity calls createItemView once per section, skips null
 * results, and then calls createFooter. All views are inflated without a parent, so the caller
 * adds them to its own container.
 */
package com.evnotra.aao.ui.activity.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evnotra.aao.R;
import com.evnotra.aao.ui.activity.survey.view.SurveyItemView;
import com.evnotra.aao.ui.activity.survey.view.SurveyMoodSelectorView;
import com.evnotra.aao.ui.activity.survey.view.SurveyMultipleSelectorView;
import com.evnotra.aao.ui.activity.survey.view.SurveySelectorView;
import com.evnotra.aao.ui.activity.survey.view.SurveyWheelPickerView;

import java.util.List;
import java.util.Map;

final class SurveyItemViewFactory {
    private final LayoutInflater inflater;

    SurveyItemViewFactory(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    SurveyItemView createItemView(final Map<String, Object> item) {
        // Only the first field's type decides the view for the whole section.
        final List<Map<String, Object>> items = (List<Map<String, Object>>) item.get("items");

        if (items != null && !items.isEmpty()) {
            final Map<String, Object> field = items.get(0);
            // A missing type becomes an empty string, which maps to UNKNOWN.
            final String itemType = field.containsKey("type") ? field.get("type").toString() : "";
            // The mapping is text to TEXT, segments to single selection, radio to multiple
            // selection, picker to WHEEL, imageSegments to MOOD and numericRating to
            // NUMERIC_RATING. Any other string is UNKNOWN.
            final ViewType type = itemType.equals("text")
                    ? ViewType.TEXT
                    : itemType.equals("segments")
                    ? ViewType.SINGLE_SELECTION
                    : itemType.equals("radio")
                    ? ViewType.MULTIPLE_SELECTION
                    : itemType.equals("picker")
                    ? ViewType.WHEEL
                    : itemType.equals("imageSegments")
                    ? ViewType.MOOD
                    : itemType.equals("numericRating")
                    ? ViewType.NUMERIC_RATING
                    : ViewType.UNKNOWN;

            // UNKNOWN has no case and falls through to null, as does a section with no fields.
            switch (type) {
                case NUMERIC_RATING:
                    // The root of each layout must be a SurveyItemView subclass, or the cast
                    // fails.
                    return (SurveyItemView) inflater.inflate(R.layout.view_survey_item_numeric_rating, null);
                case TEXT:
                    return (SurveyItemView) inflater.inflate(R.layout.view_survey_item_text, null);
                case SINGLE_SELECTION:
                    return (SurveySelectorView) inflater.inflate(R.layout.view_survey_item_selector, null);
                case MULTIPLE_SELECTION:
                    return (SurveyMultipleSelectorView) inflater.inflate(R.layout.view_survey_item_selector_multiple, null);
                case WHEEL:
                    return (SurveyWheelPickerView) inflater.inflate(R.layout.view_survey_item_wheel, null);
                case MOOD:
                    return (SurveyMoodSelectorView) inflater.inflate(R.layout.view_survey_item_mood_selector, null);
            }
        }

        return null;
    }

    View createFooter(final Map<String, Object> item) {
        // Inflated without a parent, and the activity then finds survey_submit_button inside it.
        final View view = inflater.inflate(R.layout.view_survey_submit_button, null);

        return view;
    }

    /**
     * Internal labels for the type strings, where UNKNOWN marks any type that has no layout.
     */
    enum ViewType {
        SINGLE_SELECTION,
        MULTIPLE_SELECTION,
        TEXT,
        WHEEL,
        MOOD,
        NUMERIC_RATING,
        UNKNOWN
    }
}
