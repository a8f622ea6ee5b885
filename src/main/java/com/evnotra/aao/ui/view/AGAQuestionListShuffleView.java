/*
 * A card-style banner with a title and a close icon, where a listener supplied by the caller
 * handles the close click. The title is set directly through setText, separately from setItem,
 * which only takes an item style and runs the style pass. applyItem does nothing here, so the
 * style pass only decides the root layout's background.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.ui.view.AMBaseItemLinearLayout;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;

public class AGAQuestionListShuffleView extends AMBaseItemLinearLayout
{
	private TextView		mTitleTextView;
	private ImageView		mCloseImageView;
	private RelativeLayout	mRootLayout;
	private CardView		mCardView;
	
	public AGAQuestionListShuffleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		findViews();
		setupViews();
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.view_question_list_shuffle;
	}

	@Override
	protected void findViews()
	{
		mTitleTextView = (TextView) findViewById(R.id.view_question_list_shuffle_title);
		mCloseImageView = (ImageView) findViewById(R.id.view_question_list_shuffle_close);
		mRootLayout = (RelativeLayout) findViewById(R.id.view_question_list_shuffle_root_layout);
		mCardView = (CardView) findViewById(R.id.view_question_list_shuffle_cardview);
	}

	@Override
	protected void setupViews()
	{
		AMURLUtils.loadImage(getContext(), mCloseImageView, "documents://assets/ic_search_discard.png");
	}
	
	public void setText(String title)
	{
		mTitleTextView.setText(title);
	}

	@Override
	protected void applyItem()
	{
		
	}
	
	public void setItem(AMItemStyle headerModel)
	{
		// This stores into the base-class style field that applyItemStyle reads; the style must be
		// non-null, or the background check dereferences null.
		mItemStyleModel = headerModel;
		applyItem();
		applyItemStyle();
	}
	
	/**
	 * The listener is attached only to the close icon, not to the whole banner.
	 */
	public void setCloseClickListener(View.OnClickListener listener)
	{
		mCloseImageView.setOnClickListener(listener);
	}
	
	@Override
    protected void applyItemStyle()
    {
        super.applyItemStyle();
        
        if (mItemStyleModel.backgroundColor != null)
        {
            // The style's colour acts only as a switch: any non-null background gives the fixed
            // grey on the root layout, and null gives transparent.
            mRootLayout.setBackgroundColor(AMJSONTypesConvertor.getColor("#6d6d6d"));
        }
        else
        {
            mRootLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
