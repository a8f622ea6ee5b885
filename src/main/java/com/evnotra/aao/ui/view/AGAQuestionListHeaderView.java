/*
 * A list header row that shows a menu item's title next to a logo and an arrow icon, and is styled
 * from a header model. The constructor looks up the child views and then loads both fixed asset
 * images once. setItem stores the menu item and the header's style, converted to an item style,
 * and then calls applyItem for the text followed by applyItemStyle for the background and title
 * margins. The title text comes only from the menu item, while all styling comes from the header
 * model.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.ammoshell.model.AMHeaderFooter;
import com.evnotra.ammoshell.ui.view.AMBaseItemRelativeLayout;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AGAQuestionListHeaderView extends AMBaseItemRelativeLayout
{
	private TextView	mTitleTextView;
	private ImageView	mLogoImageView;
	private ImageView	mArrowImageView;
	private AMHeaderFooter	mHeaderModel;
	private AGAMainMenu mMenuItem;
	
	
	public AGAQuestionListHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// findViews must run before setupViews, because setupViews loads images into the image
		// views that findViews assigns.
		findViews();
		setupViews();
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.view_question_list_header;
	}

	@Override
	protected void findViews()
	{
		mTitleTextView = (TextView) findViewById(R.id.view_question_list_header_title);
		mLogoImageView = (ImageView) findViewById(R.id.view_question_list_header_logo);
		mArrowImageView = (ImageView) findViewById(R.id.view_question_list_header_arrow);
	}

	@Override
	protected void setupViews()
	{
		AMURLUtils.loadImage(getContext(), mLogoImageView, "documents:///assets/chapter_content_item.png");
		AMURLUtils.loadImage(getContext(), mArrowImageView, "documents:///assets/arrow_right_white.png");
	}
	
	public void setItem(AMHeaderFooter headerModel, AGAMainMenu menuItem)
	{
		mMenuItem = menuItem;
		mHeaderModel = headerModel;
		// headerModel and its style must be non-null; mItemStyleModel is the base-class field that
		// applyItemStyle reads, so it is set before both apply calls.
		mItemStyleModel = headerModel.style.toItemStyle();
		applyItem();
		applyItemStyle();
	}

	@Override
	protected void applyItem()
	{
		// mMenuItem is only set in setItem, so an applyItem call before setItem would dereference
		// null.
		mTitleTextView.setText(mMenuItem.title);
	}
	
	@Override
	protected void applyItemStyle()
	{
		// Base styling runs first, so the background and title settings below are applied after
		// it.
		super.applyItemStyle();
		
		if (mItemStyleModel.backgroundColor != null)
        {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mItemStyleModel.backgroundColor));
        }
        else
        {
            // A null background colour falls back to transparent instead of leaving the previous
            // colour, so a reused view does not keep an old background.
            setBackgroundColor(Color.TRANSPARENT);
        }
		
		if (mItemStyleModel.title != null)
        {
            // The cast requires the title's parent to give it margin-aware layout params; each of
            // the four style margins is converted through getDimensionPXInDIP before it is
            // assigned.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mTitleTextView.getLayoutParams();
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginTop);
            // The text style is applied after the margins and gets no third argument.
            AMUiHelper.applyTextViewStyle(mTitleTextView, mItemStyleModel.title, null);
        }
	}
}
