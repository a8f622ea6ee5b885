/*
 * Renders one topic row in a native list: the section header as title and the topic's total as a
 * count. The topic is supplied through the three-argument setItem, which stores it before
 * delegating to the base setItem. Both applySection and applySectionStyle dereference mTopic. Rows
 * whose topic has no parent id are bold and indented 16; child rows are regular weight and
 * indented 32.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.model.AMTopic;
import com.evnotra.ammoshell.styles.AMColorUtils;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

public class AMListTopicView extends AMBaseSectionRelativeLayout {

    /**
     * This is set only by the three-argument setItem. It stays null if the base two-argument
     * setItem is used instead, and applying the section would then throw.
     */
    private AMTopic mTopic;
    protected TextView mTitleTextView;
    private TextView mCountTextView;
    protected AMListSection mListSectionModel;

    public AMListTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        mTitleTextView = (TextView) findViewById(R.id.topic_txv);
        mCountTextView = (TextView) findViewById(R.id.count_txv);
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_topic_nativelist_item;
    }

    public void setItem(Object model, AMSectionStyle sectionStyleModel,
            AMTopic mTopic) {
        // The topic is assigned before delegating, so it is already in place for the apply methods
        // that read it.
        this.mTopic = mTopic;
        super.setItem(model, sectionStyleModel);
    }

    @Override
    protected void applySection() {
        mListSectionModel = (AMListSection) mSectionModel;
        // The count shows the raw total, for example "0" or "12".
        mCountTextView.setText(String.valueOf(mTopic.getTotal()));

        // A total of 0 turns both texts light grey (#C8C7C7). Otherwise the title is dark
        // (#333333) and the count mid grey (#9b9b9b).
        if (mTopic.getTotal() == 0){
            mTitleTextView.setTextColor(AMColorUtils.parseColor("#C8C7C7"));
            mCountTextView.setTextColor(AMColorUtils.parseColor("#C8C7C7"));
        } else {
            mTitleTextView.setTextColor(AMColorUtils.parseColor("#333333"));
            mCountTextView.setTextColor(AMColorUtils.parseColor("#9b9b9b"));
        }

        // Unlike the section header views, the header is not upper-cased here.
        if (mListSectionModel.header != null)
            mTitleTextView.setText(mListSectionModel.header);
        else
            mTitleTextView.setText(null);

        // A null or empty parent id marks a top-level topic, which is shown bold.
        if(mTopic.getParent_id() == null || mTopic.getParent_id().isEmpty()){
            mTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mCountTextView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            mTitleTextView.setTypeface(Typeface.DEFAULT);
            mCountTextView.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    protected void applySectionStyle() {
        // Falls back to white when the style has no background.
        if (mSectionStyleModel != null && mSectionStyleModel.backgroundColor != null)
            setBackgroundColor(AMJSONTypesConvertor.getColor(mSectionStyleModel
                    .backgroundColor));
        else
            setBackgroundColor(AMJSONTypesConvertor.getColor("#FFFFFF"));

        RelativeLayout.LayoutParams titleTVLayParams = (RelativeLayout.LayoutParams) mTitleTextView
                .getLayoutParams();

        // Child topics (parent id present and non-empty) get a left margin of 32 converted through
        // getDimensionPXInDIP, top-level topics 16, so children appear indented under their
        // parent.
        if (mTopic.getParent_id() != null && !mTopic.getParent_id().isEmpty()) {
            titleTVLayParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(
                    getContext(), 32);
        } else {
            titleTVLayParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(
                    getContext(), 16);
        }

    }

}
