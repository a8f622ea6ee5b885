/*
 * Footer of a mock exam question list that shows answered questions against the total, both as a
 * progress bar and as "N of M" text. setItem accepts either an item style or a section style. It
 * takes the total from the menu item's count string and the answered count from the attempt's
 * "answers" list, then runs applyItem and applyItemStyle. Background and title styling are applied
 * only when an item style has been supplied.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMModel;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.view.AMBaseItemRelativeLayout;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AGAQuestionMockListFooterView extends AMBaseItemRelativeLayout
{
	private TextView	mRestTitleTextView;
	private AGAMockProgressBarView  mProgressView;
	private HashMap<String, Object> mExamAttempt;
	private int answered;
	private int max;
	
	
	
	public AGAQuestionMockListFooterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		findViews();
		setupViews();
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.view_mock_question_list_footer;
	}

	@Override
	protected void findViews()
	{
		mRestTitleTextView = (TextView) findViewById(R.id.view_question_list_footer_rest_title);
		mProgressView = (AGAMockProgressBarView) findViewById(R.id.view_question_list_footer_progressbar);
	}

	@Override
	protected void setupViews()
	{
	}
	
	public void setItem(AMModel headerModel, AGAMainMenu menuItem,  HashMap<String, Object> questionAttempt)
	{
		// Each call sets at most one of the two base-class style fields; the other keeps any
		// earlier value, and a model of neither type sets neither.
		if(headerModel instanceof AMItemStyle)
		{
			mItemStyleModel = (AMItemStyle) headerModel;
		}
		else if(headerModel instanceof AMSectionStyle)
		{
			mSectionStyleModel = (AMSectionStyle) headerModel;
		}
		
		// countString must hold an integer string; a null or non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		max = Integer.valueOf(menuItem.countString);
		answered = 0;
		// answered stays 0 unless both userValues and the attempt are non-null; then "answers"
		// must be an ArrayList, or the cast or size call fails. For example, 3 answers with a
		// count of "10" give "3 of 10".
		if(menuItem.userValues != null && questionAttempt != null)
		{
			ArrayList<HashMap<String, Object>> questionAttemptList = (ArrayList<HashMap<String, Object>>) questionAttempt.get("answers");
			answered = questionAttemptList.size();
		}
		
        mExamAttempt = questionAttempt;
		
		applyItem();
		applyItemStyle();
	}
	
	@Override
	protected void applyItem()
	{		
		// The progress view receives the total and the answered count computed in setItem, which
		// must therefore run first.
		mProgressView.setMaxNumber(max);
		mProgressView.setCorrectNumber(answered);
		
		mRestTitleTextView.setText(String.valueOf(answered) + " of " + String.valueOf(max));
	}
	
	@Override
	protected void applyItemStyle()
	{
		super.applyItemStyle();
		
		// With only a section style set, the base styling has still run, but the background and
		// title steps below are skipped.
		if(mItemStyleModel==null)
		{
			return;
		}
		
		if (mItemStyleModel.backgroundColor != null)
        {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mItemStyleModel.backgroundColor));
        }
        else
        {
            setBackgroundColor(Color.TRANSPARENT);
        }
        
        if (mItemStyleModel.title != null)
        {
            AMUiHelper.applyTextViewStyle(mRestTitleTextView, mItemStyleModel.title, null);
            // The colour and gravity are set after applyTextViewStyle, so dark grey and centred
            // text win over whatever the style set for those two properties.
            mRestTitleTextView.setTextColor(Color.DKGRAY);
            mRestTitleTextView.setGravity(Gravity.CENTER);
        }
	}
}
