/*
 * One selectable choice in the self-assessment row: an icon and a label, with the icon tinted
 * according to selection. The constructor inflates the layout into this view and looks up its
 * children. setItem stores the style and the assessment value, then applies the text, icon and
 * sizes. setSelected recolours the icon from the stored style, so setItem must run before it.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAAssesmentItemStyle;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AGAQuestionPagingAnswerAssessmentItemView extends FrameLayout
{
	private TextView						mTitleTextView;
	private ImageView						mImageView;
	private AGAAssesmentItemStyle			mAssesmentItemStyleModel;
	private ChestSharedPreferencesStorage.DDSEPQuestionAssessment	mAssessment;
	/**
	 * Mirrors the last value passed to setSelected.
	 */
	private boolean mSelected;
	
	public AGAQuestionPagingAnswerAssessmentItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The layout is inflated with this FrameLayout as its root, so its children are attached
        // here and findViews can find them straight away.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_question_paging_answer_assessment_item, this);
        findViews();
        setupViews();
    }
	
	@Override
	public void setSelected(boolean selected)
	{
		// The super call keeps the framework's selected state, which the parent row's click
		// handler reads through isSelected.
		super.setSelected(selected);
		mSelected = selected;
		if(mSelected)
		{
			// This reads mAssesmentStyleModel, so calling setSelected before setItem dereferences
			// null.
			mImageView.setColorFilter(AMJSONTypesConvertor.getColor(mAssesmentItemStyleModel.selectedIconTint));
		}
		else
		{
			mImageView.setColorFilter(AMJSONTypesConvertor.getColor(mAssesmentItemStyleModel.deselectedIconTint));
		}
	}

	private void findViews()
	{
		mTitleTextView = (TextView)findViewById(R.id.view_question_paging_answer_assessment_item_textview);
		mImageView = (ImageView)findViewById(R.id.view_question_paging_answer_assessment_item_imageview);
	}

	private void setupViews()
	{
		
	}

	public void setItem(AGAAssesmentItemStyle model, ChestSharedPreferencesStorage.DDSEPQuestionAssessment assessment)
	{
		mAssesmentItemStyleModel = model;
		mAssessment = assessment;
		applyItem();
	}

	private void applyItem()
	{
		mTitleTextView.setText(mAssesmentItemStyleModel.stringValue);
		Drawable image = AMURLUtils.getImage(getContext(), mAssesmentItemStyleModel.icon);
		if(image != null)
		{
				// newDrawable from the constant state gives this item its own drawable instance
				// instead of the one getImage returned.
				Drawable newDrawable = image.getConstantState().newDrawable();
				mImageView.setImageDrawable(newDrawable);
		}
		// Styling runs only from here, after the text and icon are set.
		applyItemStyle();
	}
	
	private void applyItemStyle()
	{
		ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams)mImageView.getLayoutParams();
		layoutParam.width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mAssesmentItemStyleModel.thumbnail.width);
		layoutParam.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mAssesmentItemStyleModel.thumbnail.height);
		// Width and height fall back to 28 dp separately when their converted value is 0; for
		// example, a thumbnail of width 40 and height 0 gives a 40 by 28 dp icon.
		if(layoutParam.width == 0)
		{
			layoutParam.width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 28f);
		}
		if(layoutParam.height == 0)
		{
			layoutParam.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 28f);
		}
		
		// The label style is applied after the icon sizing, with no third argument.
		AMUiHelper.applyTextViewStyle(mTitleTextView, mAssesmentItemStyleModel.title, null);
	}
}
