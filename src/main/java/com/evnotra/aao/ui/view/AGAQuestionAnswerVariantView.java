/*
 * Full answer-option row that extends the short variant view with a title rendered from HTML,
 * passing its own layout id to the parent constructor. Its findViews override sets both the
 * inherited letter view and the title view from this layout. applyItem and applyItemStyle call the
 * parent first, then fill the title from the variant's "answer" entry and style it from
 * mAnswerItemStyle.title.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

/**
 * The type Question answer variant view.
 */
public class AGAQuestionAnswerVariantView extends AGAQuestionShortAnswerVariantView {
    private TextView mTitleTextView;

    /**
     * Instantiates a new Question answer variant view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public AGAQuestionAnswerVariantView(Context context, AttributeSet attrs) {
        super(context, R.layout.view_question_answer_variant_view, attrs);
    }

    @Override
    protected void findViews() {
        // The inherited mLetterTextView is assigned here from this layout's id.
        mTitleTextView = (TextView) findViewById(R.id.view_question_answer_variant_title_textview);
        mLetterTextView = (TextView) findViewById(R.id.view_question_answer_variant_letter_textview);
    }

    @Override
    protected void applyItem() {
        super.applyItem();

        // Html.fromHtml turns markup in the answer text into styled spans; the "answer" key must
        // be present in mVariant.
        mTitleTextView.setText(Html.fromHtml(mVariant.get("answer").toString()));
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        // Top, right and bottom margins are converted from model units to pixels while the left
        // margin keeps its layout value; the cast requires the parent to supply
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) mTitleTextView.getLayoutParams();
        titleParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mAnswerItemStyle.title.marginRight);
        titleParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mAnswerItemStyle.title.marginBottom);
        titleParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mAnswerItemStyle.title.marginTop);
        AMUiHelper.applyTextViewStyle(mTitleTextView, mAnswerItemStyle.title, null);
    }


    @Override
    protected void setupViews() {
    }


}
