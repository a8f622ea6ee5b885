/*
 * Section header that shows a list section's header text on a fixed background color with white
 * 14sp text, taking only side margins from the section style.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

public class AMListSectionHeaderView extends AMListSectionView {
	
	public AMListSectionHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void applySection()
	{
		// The cast requires mSectionModel to be an AMListSection; any other type throws
		// ClassCastException.
		mListSectionModel = (AMListSection)mSectionModel;
		
		if(mListSectionModel.header != null)
		{
			mTitleTextView.setText(mListSectionModel.header);
		}
		else
		{
			// Null clears any text left from an earlier section.
			mTitleTextView.setText(null);
		}
	}
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.view_section_header;
	}
	
	@Override
	protected void applySectionStyle() 
	{	
		this.setBackgroundColor(Color.rgb(77, 77, 77));
		mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
		mTitleTextView.setTextColor(Color.WHITE);
				
		// The cast assumes the title sits in a RelativeLayout, where the added rule centers it
		// vertically.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTitleTextView.getLayoutParams();
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		// Margins change only when both the style and its title style exist; otherwise the
		// layout's margins stay.
		if(mSectionStyleModel != null && mSectionStyleModel.title != null)
		{
			layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.title.marginLeft);
			layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.title.marginRight);
		}
	}
	
}
