/*
 * Shows one answer option's letter in a fixed 26dp square badge. The constructor inflates a layout
 * into this frame and finds the letter view. setModel stores the option's map and the answer
 * style, and applyItem sets the letter and then styles the badge. getVariant hands the stored map
 * back so callers can tell which option the view shows.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAAnswerVariantItemStyle;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

import java.util.Map;

public class AGAQuestionShortAnswerVariantView extends FrameLayout {

    protected TextView mLetterTextView;
    protected Map<String, Object> mVariant;

    protected AMItemStyle mAnswerItemStyle;

    /**
     * Delegates to the layout-taking constructor with the default badge layout.
     */
    public AGAQuestionShortAnswerVariantView(Context context, AttributeSet attrs) {
        this(context, R.layout.view_question_short_answer_variant_view, attrs);
    }

    /**
     * Any layout passed here must contain the letter text view id, since findViews looks it up
     * right after inflation.
     */
    public AGAQuestionShortAnswerVariantView(Context context, int layoutResourceId, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(layoutResourceId, this);
        findViews();
        setupViews();
    }

    protected void findViews() {
        mLetterTextView = (TextView) findViewById(R.id.view_question_answer_variant_letter_textview);
    }

    protected void setupViews() {
    }

    public void setModel(Map<String, Object> variant, AMItemStyle answerItemStyle) {
        mVariant = variant;
        mAnswerItemStyle = answerItemStyle;
        applyItem();
    }

    protected void applyItem() {

        // The "letter" entry must be text, otherwise the cast throws. A missing entry gives null,
        // which leaves the text empty.
        mLetterTextView.setText((CharSequence) mVariant.get("letter"));

        applyItemStyle();

    }

    protected void applyItemStyle() {
        // Width and height are always reset to 26dp converted to pixels, whatever the layout
        // declared.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mLetterTextView.getLayoutParams();
        lp.width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 26.0F);
        lp.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 26.0F);
        // Badge margins and text style apply only when userInfo has a "badge" entry. Otherwise the
        // margins stay as the layout set them.
        if (mAnswerItemStyle.userInfo != null && mAnswerItemStyle.userInfo.get("badge") != null) {
            AGAAnswerVariantItemStyle agaAnswerVariantItemStyle = AGAAnswerVariantItemStyle.convertMapToStyle(mAnswerItemStyle.userInfo);
            lp.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), agaAnswerVariantItemStyle.badge.marginLeft);
            lp.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), agaAnswerVariantItemStyle.badge.marginRight);
            lp.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), agaAnswerVariantItemStyle.badge.marginBottom);
            lp.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), agaAnswerVariantItemStyle.badge.marginTop);
            AMUiHelper.applyTextViewStyle(mLetterTextView, agaAnswerVariantItemStyle.badge, null);
        }
        // Set after the badge style, so these selector resources decide the final background and
        // text color in every selection state.
        mLetterTextView.setBackground(getResources().getDrawable(R.drawable.answer_variant_selection));
        mLetterTextView.setTextColor(getResources().getColorStateList(R.color.answer_variant_textcolor_selection));

    }

    public Map<String, Object> getVariant() {
        return mVariant;
    }

}
