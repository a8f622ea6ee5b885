/*
 * Footer button built on the map-based linear item view. It shows a header/footer title and takes
 * its size, background, press highlight and title styling from the footer's own style.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMHeaderFooter;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AMButtonFooterView extends AMBaseItemLinearLayout {

    protected View mSelectionView;
    protected TextView mTitleTextView;

    protected AMHeaderFooter mFooterModel;

    /**
     * The base constructor has already inflated view_footer_button, so the views can be looked up
     * here.
     */
    public AMButtonFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        mTitleTextView = (TextView)findViewById(R.id.view_footer_button_title);
        mSelectionView = (View)findViewById(R.id.view_feed_selection_view);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_footer_button;
    }

    @Override
    protected void setupViews() {}

    /**
     * The footer's style goes into mSectionStyleModel, and mItemStyleModel is left unset. The
     * overridden applyItemStyle reads only the section style, so footer.style must be non-null.
     */
    public void setItem(AMHeaderFooter item) {
        mFooterModel = item;
        mSectionStyleModel = mFooterModel.style;

        applyItem();
        applyItemStyle();
    }

    @Override
    protected void applyItem() {
        mTitleTextView.setText(mFooterModel.title);
    }

    @Override
    protected void applyItemStyle() {

        // A zero height keeps whatever height the params already hold.
        if (mSectionStyleModel.height != 0)
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.height);

        // Transparent is set explicitly so a color from an earlier setItem call does not remain.
        if(mSectionStyleModel.backgroundColor != null)
            setBackgroundColor(AMJSONTypesConvertor.getColor(mSectionStyleModel.backgroundColor));
        else
            setBackgroundColor(Color.TRANSPARENT);

        // StateListDrawable uses the first entry whose spec matches, so the wildcard must come
        // last or it would hide the blue states. A negative attribute in a spec means that state
        // must be absent. Focused-but-not-pressed or pressed shows blue; anything else is
        // transparent.
        StateListDrawable stateListDrawable = new StateListDrawable();
        ColorDrawable transparentColor = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable blueColor = new ColorDrawable(getResources().getColor(R.color.blue_styleguide));

        // focused, not pressed
        stateListDrawable.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_pressed}, blueColor);

        // pressed
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, blueColor);

        // normal
        stateListDrawable.addState(StateSet.WILD_CARD, transparentColor);

        mSelectionView.setBackground(stateListDrawable);

        // text
        if(mSectionStyleModel.title != null) {
            // The cast needs the title's params to be MarginLayoutParams, or it throws
            // ClassCastException. Each margin comes from the title style and is passed through
            // getDimensionPXInDIP.
            ViewGroup.MarginLayoutParams layoutParams = 	(ViewGroup.MarginLayoutParams)mTitleTextView.getLayoutParams();
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.title.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.title.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.title.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.title.marginTop);

            // Text styling follows the margins. With no title style, margins and text keep their
            // inflated values.
            AMUiHelper.applyTextViewStyle(mTitleTextView, mSectionStyleModel.title, null);
        }
    }
}
