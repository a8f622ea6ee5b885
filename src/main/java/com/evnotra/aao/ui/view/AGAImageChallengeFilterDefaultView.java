/*
 * Renders one filter row in the image-challenge filter list, showing a name, a count and a check
 * mark for the chosen filter. The constructor looks up the child views by id. applyItem fills the
 * text from mItemModel, but for the "favorites" and "attempted" rows it replaces the stored count
 * with a live count from the attempts endpoint singleton. applyItemStyle applies the background,
 * the pressed/focused selection drawable, the margins and the text styles from mItemStyleModel.
 * setChecked and applyItemStyle both set the row background, so the one that runs last decides it.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestICUserAttemptsEndpoint;
import com.evnotra.ammoshell.ui.view.AMBaseItemRelativeLayout;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AGAImageChallengeFilterDefaultView extends AMBaseItemRelativeLayout
{
    private TextView mTitleTextView, mSubtitleTextView;
    private ImageView mCheckImageView;
    private View mSelectionView;
    /**
     * Only setChecked writes or reads this flag; it picks the row background and the check icon's
     * visibility.
     */
    private boolean mIsChecked;

    public AGAImageChallengeFilterDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        mTitleTextView = (TextView) findViewById(R.id.view_image_challenge_filter_title);
        mSubtitleTextView = (TextView) findViewById(R.id.view_image_challenge_filter_subtitle);
        mCheckImageView = (ImageView) findViewById(R.id.view_image_challenge_filter_check);
        mSelectionView = findViewById(R.id.view_feed_selection_view);
    }

    @Override
    protected void setupViews() {
    }

    /**
     * Checked gives a light gray background and shows the check icon. Unchecked clears the
     * background and hides the icon with INVISIBLE rather than GONE, so the icon keeps its space
     * and the text does not shift.
     */
    public void setChecked(boolean checked){
        mIsChecked = checked;

        // A color of 0 is fully transparent ARGB. A later applyItemStyle call replaces this
        // background with the style color.
        setBackgroundColor(mIsChecked ? Color.parseColor("#f2f4f6") : 0);
        mCheckImageView.setVisibility(mIsChecked ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void applyItem() {
        // Requires "name" to hold a CharSequence and "challengesNumber" to hold a boxed Long. An
        // Integer in that slot fails the cast, and a missing value fails to unbox.
        mTitleTextView.setText((CharSequence) mItemModel.get("name"));
        long challengeNumber = (long) mItemModel.get("challengesNumber");
        String id = (String) mItemModel.get("_id");

        // A switch on a String throws if "_id" is null, so every item needs an id. Any id other
        // than the two cases keeps the count stored in the model.
        switch (id){
            case "favorites":
                challengeNumber = ChestICUserAttemptsEndpoint.getInstance(
                        getContext()).getFavoritesCount();
                break;

            case "attempted" :
                challengeNumber = ChestICUserAttemptsEndpoint.getInstance(
                        getContext()).getAttemptsCount();
                break;
        }

        // Concatenating with an empty string turns the long into decimal text, so 12 shows as
        // "12".
        mSubtitleTextView.setText(challengeNumber+"");
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        // With no style color the row background is cleared to transparent.
        if (mItemStyleModel.backgroundColor != null) {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mItemStyleModel.backgroundColor));
        } else {
            setBackgroundColor(0);
        }

        // The selection view is looked up here as well. If the layout has no such view, selection
        // styling is skipped.
        mSelectionView = findViewById(R.id.view_feed_selection_view);
        if(mSelectionView != null){
            StateListDrawable stateListDrawable = new StateListDrawable();
            // Without selectedBackgroundColor the drawable has no states. It is still set, so it
            // draws nothing in any state.
            if(mItemStyleModel.selectedBackgroundColor != null){
                ColorDrawable selColorDrawable = new ColorDrawable(AMJSONTypesConvertor.getColor(mItemStyleModel.selectedBackgroundColor));
                // StateListDrawable uses the first entry that matches. Focused and not pressed
                // (the minus sign means the state must be absent) matches first, a press matches
                // second, and the wildcard makes every other state transparent.
                stateListDrawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, selColorDrawable);
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selColorDrawable);
                stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
            }
            mSelectionView.setBackground(stateListDrawable);
        }

        if(mItemStyleModel.title != null){

            // The cast requires the title's parent to be a RelativeLayout. Each margin is
            // converted from the style value by getDimensionPXInDIP and written into the existing
            // params object.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleTextView.getLayoutParams();
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginTop);

            AMUiHelper.applyTextViewStyle(mTitleTextView, mItemStyleModel.title, null);
        }

        if(mItemStyleModel.subtitle != null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSubtitleTextView.getLayoutParams();
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginTop);

            AMUiHelper.applyTextViewStyle(mSubtitleTextView, mItemStyleModel.subtitle, null);

            // The subtitle gets its rounded background only when a subtitle style exists;
            // otherwise it keeps the background from the layout.
            mSubtitleTextView.setBackground(getResources().getDrawable(R.drawable.image_challenge_category_rounded_bg));
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_image_challenge_filter_default;
    }


}
