/*
 * Question preview row for mock exams that adds an answered indicator to the base preview. setItem
 * passes the shared fields to the parent's setItem, then scans the exam attempt's "answers" list
 * for an entry whose "questionID" equals the question's id. It shows a green tick when it finds
 * one and a disabled check otherwise. applyItem is overridden to show the HTML-rendered title, a
 * one-based number and, when the layout has one, the category.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnotra.aao.R;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.util.HashMap;
import java.util.List;

public class AGAQuestionPreviewMockView extends AGAQuestionPreviewView
{
	private ImageView mViewQuestionAnsweredIcon;
	
	public AGAQuestionPreviewMockView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.view_question_preview_mock;
	}
	
	@Override
    protected void findViews()
    {
		// The parent's lookups run first, then the answered icon is looked up in this layout.
		super.findViews();
		mViewQuestionAnsweredIcon = (ImageView)findViewById(R.id.view_question_preview_answered);
    }
	
	@Override
    protected void setupViews()
	{
		// This does not call super.setupViews, so only the default unanswered icon is set up here.
		Drawable noIcon = AMURLUtils.getImage(getContext(), "documents:///assets/exam_check_disabled.png");
		mViewQuestionAnsweredIcon.setImageDrawable(noIcon);
	}

	public void setItem(ChestQuestion item, int index, AMItemStyle itemModel, AMSectionStyle sectionModel, HashMap<String, Object> examAttempt)
    {
        super.setItem(item, index, itemModel, sectionModel);
		boolean questionFound = false;
		// A missing attempt, missing answers, or answers that are not a List all count as
		// unanswered.
		if(	examAttempt != null && 
			examAttempt.get("answers")!= null &&
			examAttempt.get("answers") instanceof List)
		{
			List<HashMap<String, Object>> answers = (List<HashMap<String, Object>>)examAttempt.get("answers");
			for(HashMap<String, Object> answer : answers)
			{
				// item.id must be non-null; the scan stops at the first answer whose questionID
				// matches.
				if(item.id.equals(answer.get("questionID")))
				{
					questionFound = true;
					break;
				}
			}
		}
		if(questionFound)
		{
			Drawable yesIcon = AMURLUtils.getImage(getContext(), "documents:///assets/tick_green.png");
			mViewQuestionAnsweredIcon.setImageDrawable(yesIcon);
		}
		else
		{
			Drawable noIcon = AMURLUtils.getImage(getContext(), "documents:///assets/exam_check_disabled.png");
			mViewQuestionAnsweredIcon.setImageDrawable(noIcon);
			
		}
    }
	
	@Override
    protected void applyItem()
    {		
        // This uses the inherited mQuestionItem and mIndex fields, and Html.fromHtml renders the
        // title's markup.
        mTitleTextView.setText(Html.fromHtml(mQuestionItem.title));
        // The index is zero-based, so index 0 is shown as "1".
        mNumberTextView.setText(String.valueOf(mIndex+1));
        // The category view is optional in the layout and is skipped when it is absent.
        if(mCategoryTextView != null)
        {
        	mCategoryTextView.setText(mQuestionItem.collection);
        }
    }
}
