/*
 * A search-result version of the question card. It reuses the parent's binding and styling, then
 * overwrites the subtitle with the highlighted title from the cursor and fills an extra snippet
 * line with the highlighted subtitle. Both highlighted columns are parsed as HTML, so their markup
 * renders as formatting. findViews extends the parent's lookups, so this layout must contain every
 * parent view as well as the snippet view.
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

public class AGAImageChallengeQuestionSearchView extends AGAImageChallengeQuestionView {

    private TextView mSnippetTextView;

    public AGAImageChallengeQuestionSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void findViews() {
        super.findViews();

        mSnippetTextView = (TextView) findViewById(R.id.view_image_challenge_snippet_textview);
    }

    @Override
    protected void applyItem() {
        // The parent runs first, so the assignments below replace the plain title it put into
        // mSubtitleTextView.
        super.applyItem();

        // The cursor must contain the "highlightedSubtitle" and "highlightedTitle" columns,
        // because getColumnIndex returns -1 for a missing column.
        mSnippetTextView.setText(Html.fromHtml(mCursor.getString(mCursor.getColumnIndex("highlightedSubtitle"))));
        mSubtitleTextView.setText(Html.fromHtml(mCursor.getString(mCursor.getColumnIndex("highlightedTitle"))));
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        // The snippet reuses the subtitle style and margins, which the parent applies to its
        // category row. The two-line limit is set only when that style exists.
        if(mItemStyleModel.subtitle != null){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSnippetTextView.getLayoutParams();
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginTop);

            AMUiHelper.applyTextViewStyle(mSnippetTextView, mItemStyleModel.subtitle, null);

            mSnippetTextView.setMaxLines(2);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_image_challenge_question_search_view;
    }
}
