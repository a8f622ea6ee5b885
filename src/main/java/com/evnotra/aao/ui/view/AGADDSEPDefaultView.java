/*
 * A list row that shows a menu item's title and styles itself from an item style model. setItem
 * stores the models and then runs applyItem for the data followed by applyItemStyle for the look,
 * so styling always sees the current item. applyItemStyle sets the row background, a pressed and
 * focused highlight on the selection view, and the title's margins and text style. The progress
 * rows extend this class and reuse its title view and style steps.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.view.AMBaseItemRelativeLayout;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AGADDSEPDefaultView extends AMBaseItemRelativeLayout {
    protected AGAMainMenu mMenuItem;
    protected AMListSection mListSectionModel;
    protected TextView mTitleTextView;
    protected View mDividerView;
    protected View mSelectionView;


    /**
     * When a subclass is constructed, these calls dispatch to the subclass overrides before the
     * subclass constructor body runs.
     */
    public AGADDSEPDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        mTitleTextView = (TextView) findViewById(R.id.view_ddsep_title);
        mDividerView = (View) findViewById(R.id.view_ddsep_divider);
        mSelectionView = (View) findViewById(R.id.view_feed_selection_view);
    }

    /**
     * The data is applied before the style, and both steps read the fields set here.
     */
    public void setItem(AGAMainMenu item, AMItemStyle itemStyleModel, AMSectionStyle sectionStyleModel) {
        this.mMenuItem = item;
        mItemStyleModel = itemStyleModel;
        mSectionStyleModel = sectionStyleModel;
        applyItem();
        applyItemStyle();
    }

    @Override
    protected void applyItem() {
        mTitleTextView.setText(mMenuItem.title);
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        // A missing background colour sets transparent, so the row never keeps whatever background
        // it had before.
        if (mItemStyleModel.backgroundColor != null) {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mItemStyleModel.backgroundColor));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        if (mSelectionView != null) {

            // The first matching state wins, so the catch-all transparent entry must come last.
            // Focused-but-not-pressed and pressed both show selectedBackgroundColor. Without a
            // selected colour, an empty StateListDrawable is set and no highlight appears.
            StateListDrawable states = new StateListDrawable();
            if (mItemStyleModel.selectedBackgroundColor != null) {
                ColorDrawable cd = new ColorDrawable(AMJSONTypesConvertor.getColor(mItemStyleModel.selectedBackgroundColor));
                states.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, cd);
                states.addState(new int[]{android.R.attr.state_pressed}, cd);
                states.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
            }
            mSelectionView.setBackground(states);
        }

        if (mItemStyleModel.title != null) {
            // The cast requires the title to sit directly in a LinearLayout. Margins are converted
            // from dip to pixels before the text style is applied.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitleTextView.getLayoutParams();
            params.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginLeft);
            params.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginRight);
            params.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginBottom);
            params.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginTop);

            AMUiHelper.applyTextViewStyle(mTitleTextView, mItemStyleModel.title, null);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_ddsep_default;
    }
}
