/*
 * A row of three self-assessment choices for one question, backed by the stored user attempt.
 * setItem stores the style, question id, question and current attempt, then applyItem rebuilds the
 * row. The rebuild removes the old children, reads the attempt's "assessment" string, and adds
 * three equally weighted item views, preselecting the one that matches. Clicks act as a
 * single-choice toggle: tapping an unselected item deselects the others and records its value, and
 * tapping the selected item clears it. Each click re-fetches the attempt by question id and saves
 * it through the user attempts endpoint.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestUserAttemptsEndpoint;
import com.evnotra.aao.model.AGAAssesmentItemStyle;
import com.evnotra.aao.model.AGAAssesmentStyle;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

import java.util.ArrayList;
import java.util.HashMap;

public class AGAQuestionPagingAnswerAssessmentView extends LinearLayout
{
	private LinearLayout					mRootLinearLayout;
	private AGAAssesmentStyle				mAssesmentStyleModel;
	/**
	 * Holds the item views currently in the row so that click handling can deselect siblings; it
	 * is emptied together with the layout children on each rebuild.
	 */
	private ArrayList<AGAQuestionPagingAnswerAssessmentItemView>	mItemViews	= new ArrayList<AGAQuestionPagingAnswerAssessmentItemView>();
	private String							mQuestionId;
	private ChestQuestion					mQuestionItem;
	private HashMap<String, Object>			mAttempt;

	public AGAQuestionPagingAnswerAssessmentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_question_paging_answer_assessment, this);
		findViews();
		setupViews();
	}

	private void findViews()
	{
		mRootLinearLayout = (LinearLayout) findViewById(R.id.view_question_paging_answer_assessment_root);
	}

	private void setupViews()
	{

	}

	public void setItem(AGAAssesmentStyle model, String questionId, ChestQuestion item, HashMap<String, Object> attempt)
	{
		mAssesmentStyleModel = model;
		mQuestionId = questionId;
		mQuestionItem = item;
		mAttempt = attempt;
		applyItem();
	}

	private void applyItem()
	{
		// Clearing both the list and the children keeps a second setItem on a reused view from
		// adding duplicate items.
		mItemViews.clear();
		mRootLinearLayout.removeAllViews();
		// The empty default means no item is preselected when the attempt or its assessment is
		// missing; otherwise the stored value is matched against three fixed keys, so "smwtKnow"
		// preselects the middle item.
		String assessment = "";
		if(mAttempt != null && mAttempt.get("assessment") != null)
		{
			assessment = mAttempt.get("assessment").toString();
		}
		// insert the first item
		insertAssessmentView(mAssesmentStyleModel.left, assessment.equals("dntKnow"), ChestSharedPreferencesStorage.DDSEPQuestionAssessment.DontKnow);
		// insert the second item
		insertAssessmentView(mAssesmentStyleModel.middle, assessment.equals("smwtKnow"), ChestSharedPreferencesStorage.DDSEPQuestionAssessment.SomewhatKnow);
		// insert the third item
		insertAssessmentView(mAssesmentStyleModel.right, assessment.equals("know"), ChestSharedPreferencesStorage.DDSEPQuestionAssessment.Know);
		applyItemStyle();
	}

	private void insertAssessmentView(AGAAssesmentItemStyle style, boolean selected, final ChestSharedPreferencesStorage.DDSEPQuestionAssessment assessment)
	{
		// create the item
		AGAQuestionPagingAnswerAssessmentItemView assessmentItemView = new AGAQuestionPagingAnswerAssessmentItemView(getContext(), null);
		// With weight 1 each, the three items share the row's space equally along the layout's
		// orientation.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParam.weight = 1;
		mRootLinearLayout.addView(assessmentItemView, layoutParam);
		// setItem must come before setSelected, because setSelected reads the tint colours from
		// the style set here.
		assessmentItemView.setItem(style, assessment);
		mItemViews.add(assessmentItemView);
		assessmentItemView.setSelected(selected);
		assessmentItemView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The attempt is looked up fresh on each click rather than taken from mAttempt,
				// and it must be non-null for the puts below.
				HashMap<String, Object> existingUserAttempt = ChestUserAttemptsEndpoint.getInstance(getContext()).existingUserAttemptWithID(mQuestionId);
				// isSelected reflects the framework state that the item's setSelected keeps
				// through its super call.
				if(v.isSelected() == false)
				{
					for(View v1: mItemViews)
					{
						v1.setSelected(false);
						
					}
					v.setSelected(true);
					existingUserAttempt.put("assessment", assessment.getText());
				}
				else
				{
					v.setSelected(false);
					// Clearing stores a null under "assessment"; on the next rebuild, applyItem
					// treats a null assessment as no selection.
					existingUserAttempt.put("assessment", null);
				}
				// The attempt is saved on every click, for deselection as well as selection.
				ChestUserAttemptsEndpoint.getInstance(getContext()).saveAttempt(existingUserAttempt);
			}
		});
	}

	private void applyItemStyle()
	{
		// A height of 0 keeps the current layout height; a non-zero height requires the view to
		// already have layout params.
		if (mAssesmentStyleModel.height != 0)
		{
			getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mAssesmentStyleModel.height);
		}
        // A null background colour leaves the existing background unchanged.
        if (mAssesmentStyleModel.backgroundColor != null)
        {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mAssesmentStyleModel.backgroundColor));
        }
	}
}
