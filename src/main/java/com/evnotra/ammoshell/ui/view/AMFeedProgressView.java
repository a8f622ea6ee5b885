/*
 * Feed item that turns a map-backed item model into a two-part answer progress bar and three count
 * labels. findViews binds the extra views, applyItem reads numbers from mItemModel and scales the
 * fractional progress parts by the total, and applyItemStyle sets the bar's margins and colors.
 * Absent keys default to zero.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.ui.view.feed.AMFeedView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

import java.util.Locale;

public class AMFeedProgressView extends AMFeedView {

    private AMDDSEPProgressBarView mProgressBar;
    private TextView correctCountTxv, incorrectCountTxv, totalCountTxv;

    public AMFeedProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void findViews() {
        super.findViews();

        // These lookups depend on the layout named by getLayoutResourceId containing these ids.
        mProgressBar = (AMDDSEPProgressBarView)findViewById(R.id.view_ddsep_progressbar);
        correctCountTxv = (TextView)findViewById(R.id.correct_count_txv);
        totalCountTxv = (TextView)findViewById(R.id.total_count_txv);
        incorrectCountTxv = (TextView)findViewById(R.id.incorrect_count_txv);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.feed_view_ddsep_progress;
    }

    @Override
    protected void applyItem() {
        super.applyItem();

        // The subtitle is hidden on every apply for this item type.
        mSubtitleTextView.setVisibility(View.GONE);

        int total = 0;
        if(mItemModel.get("purchased") != null){
            // Values are parsed from their string form, so this total must be integer text;
            // something like 12.5 makes Integer.valueOf throw NumberFormatException.
            total = Integer.valueOf(mItemModel.get("purchased").toString());
        }
        if(mItemModel.get("total") != null){
            Integer.valueOf(mItemModel.get("total").toString());
        }
        float currentProgressPart = 0;
        if(mItemModel.get("progressPart1") != null){
            currentProgressPart = Float.valueOf(mItemModel.get("progressPart1").toString());
        }
        float errorProgressPart = 0;
        if(mItemModel.get("progressPart2") != null){
            errorProgressPart = Float.valueOf(mItemModel.get("progressPart2").toString());
        }

        mProgressBar.setMaxNumber(total);
        // The parts are fractions of the total: with total 40, part1 0.25 and part2 0.1, the bar
        // gets 10 correct and 4 incorrect, so the incorrect bar reaches 14/40.
        mProgressBar.setCorrectNumber(Math.round(total * currentProgressPart));
        mProgressBar.setIncorrectNumber(Math.round(total * errorProgressPart));

        float correctCnt = 0;
        if(mItemModel.get("correctCount") != null){
            correctCnt = Float.valueOf(mItemModel.get("correctCount").toString());
        }
        float incorrectCnt = 0;
        if(mItemModel.get("incorrectCount") != null){
            incorrectCnt = Float.valueOf(mItemModel.get("incorrectCount").toString());
        }

        totalCountTxv.setText(String.format(Locale.US, "%s", total));
        // Counts are read as floats and cut to int, so 7.9 shows as 7.
        correctCountTxv.setText(String.format(Locale.US, "%s", (int)correctCnt));
        incorrectCountTxv.setText(String.format(Locale.US, "%s", (int)incorrectCnt));
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        // Height is forced to wrap content, overriding any height set on these params before this
        // point.
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if(mProgressBar != null) {
            // The cast assumes the bar sits in a RelativeLayout; each margin is 16dp converted to
            // pixels.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mProgressBar.getLayoutParams();
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 16f);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 16f);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 16f);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 16f);

            // Colors are applied again after the base style step, from the same resources the
            // bar's constructor used.
            mProgressBar.setCorrectColor(getResources().getColor(R.color.answer_correct));
            mProgressBar.setIncorrectColor(getResources().getColor(R.color.answer_incorrect));
            mProgressBar.setBgColor(getResources().getColor(R.color.answer_grey));
        }
    }
}
