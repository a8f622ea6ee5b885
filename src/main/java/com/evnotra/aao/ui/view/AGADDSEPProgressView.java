/*
 * A list row that adds a subtitle showing the item's countString and a two-part
 * AGADDSEPProgressBarView under the inherited title. applyItem reads purchased, total,
 * progressPart1 and progressPart2 from the item's userValues and turns the two parts into counts
 * for the bar. applyItemStyle adds the height, the subtitle and progress margins, and the bar
 * colours on top of the base styling. The style object is kept in two fields, one with the base
 * type and one with the progress type.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.AGAProgressItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AGADDSEPProgressView extends AGADDSEPDefaultView {

    private TextView mSubtitleTextView;
    private AGADDSEPProgressBarView mProgressBar;
    private AGAProgressItemStyle mProgressItemStyleModel;


    public AGADDSEPProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        mSubtitleTextView = (TextView) findViewById(R.id.view_ddsep_subtitle);
        mProgressBar = (AGADDSEPProgressBarView) findViewById(R.id.view_ddsep_progressbar);
    }

    /**
     * The same style object goes into both fields, so the base styling and the subtitle and
     * progress styling read one model.
     */
    public void setItem(AGAMainMenu item, AGAProgressItemStyle itemStyleModel, AMListSection listSectionModel) {
        this.mMenuItem = item;
        mItemStyleModel = itemStyleModel;
        mProgressItemStyleModel = itemStyleModel;
        mListSectionModel = listSectionModel;
        applyItem();
        applyItemStyle();
    }

    @Override
    protected void applyItem() {
        mTitleTextView.setText(mMenuItem.title);
        mSubtitleTextView.setText(mMenuItem.countString);

        // Each value goes through toString before parsing, so it may be stored as a number or as
        // text. A missing value becomes 0, and text that isn't numeric makes valueOf throw
        // NumberFormatException.
        int total = mMenuItem.userValues.get("purchased") != null ? Integer.valueOf(mMenuItem.userValues.get("purchased").toString()) : 0;
        int numberQuestions = mMenuItem.userValues.get("total") != null ? Integer.valueOf(mMenuItem.userValues.get("total").toString()) : 0;
        float correctPercentage = mMenuItem.userValues.get("progressPart1") != null ? Float.valueOf(mMenuItem.userValues.get("progressPart1").toString()) : 0.0f;
        float incorrectPercentage = mMenuItem.userValues.get("progressPart2") != null ? Float.valueOf(mMenuItem.userValues.get("progressPart2").toString()) : 0.0f;

        // For example, with purchased 0, total 40, progressPart1 0.25 and progressPart2 0.1, max
        // is 40, correct is round(10.0) = 10 and incorrect is round(4.0) = 4. The bar then shows
        // 10/40 and, cumulatively, 14/40.
        int max = total != 0 ? total : numberQuestions;

        mProgressBar.setMaxNumber(max);
        mProgressBar.setCorrectNumber(Math.round(max * correctPercentage));
        mProgressBar.setIncorrectNumber(Math.round(max * incorrectPercentage));
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), -2);

        if (mProgressItemStyleModel.subtitle != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSubtitleTextView.getLayoutParams();
            params.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mProgressItemStyleModel.subtitle.marginLeft);
            params.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mProgressItemStyleModel.subtitle.marginRight);
            params.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mProgressItemStyleModel.subtitle.marginBottom);
            params.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mProgressItemStyleModel.subtitle.marginTop);

            AMUiHelper.applyTextViewStyle(mSubtitleTextView, mItemStyleModel.subtitle, null);
        }

        if (mProgressItemStyleModel.progress != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mProgressBar.getLayoutParams();
            params.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mProgressItemStyleModel.progress.marginLeft);
            params.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mProgressItemStyleModel.progress.marginRight);
            params.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mProgressItemStyleModel.progress.marginBottom);
            params.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mProgressItemStyleModel.progress.marginTop);

            // leftColor tints the correct part, middleColor the incorrect part and rightColor the
            // background. Any missing colour becomes transparent, and on pre-Lollipop devices the
            // bar ignores the part colours.
            if (mProgressItemStyleModel.progress.leftColor != null) {
                mProgressBar.setCorrectColor(AMJSONTypesConvertor.getColor(mProgressItemStyleModel.progress.leftColor));
            } else {
                mProgressBar.setCorrectColor(Color.TRANSPARENT);
            }
            if (mProgressItemStyleModel.progress.middleColor != null) {
                mProgressBar.setIncorrectColor(AMJSONTypesConvertor.getColor(mProgressItemStyleModel.progress.middleColor));
            } else {
                mProgressBar.setIncorrectColor(Color.TRANSPARENT);
            }

            if (mProgressItemStyleModel.progress.rightColor != null) {
                mProgressBar.setBgColor(AMJSONTypesConvertor.getColor(mProgressItemStyleModel.progress.rightColor));
            } else {
                mProgressBar.setBgColor(Color.TRANSPARENT);
            }
        }
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_ddsep_progress;
    }
}
