/*
 * Binds one cursor row to a question card: a formatted date as the title, the HTML question title
 * as the subtitle, a row of category chips, a thumbnail with an average-color placeholder, and
 * attempted and favorite markers from the attempts endpoint. applyItem rebuilds the chips on every
 * bind and records them in mCategoryTextViews. applyItemStyle walks that list to style them, so
 * chips are styled only when styling runs after the latest applyItem. Subclasses extend findViews,
 * applyItem and applyItemStyle, and they read the protected views and the cursor.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestICUserAttemptsEndpoint;
import com.evnotra.ammoshell.ui.view.AMCursorItemView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.AMUiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AGAImageChallengeQuestionView extends AMCursorItemView {
    protected TextView mTitleTextView, mSubtitleTextView;
    protected ImageView mThumbnailImageView, mFavMarkerImageView, mAttemptMarkerImageView;
    protected View mSelectionView;
    protected CardView mCardView;
    /**
     * Holds the same chips as mCategoriesLayout's children. applyItem clears both together, so
     * styling never touches chips that have been removed.
     */
    protected ArrayList<TextView> mCategoryTextViews = new ArrayList<>();
    private LinearLayout mCategoriesLayout;


    public AGAImageChallengeQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void findViews() {
        mCardView = (CardView) findViewById(R.id.view_image_challenge_cardview);


        mTitleTextView = (TextView) findViewById(R.id.view_image_challenge_title_textview);
        mSubtitleTextView = (TextView) findViewById(R.id.view_image_challenge_subtitle_textview);
        mThumbnailImageView = (ImageView) findViewById(R.id.view_image_challenge_bg_imageview);

        mAttemptMarkerImageView = (ImageView) findViewById(R.id.view_image_challenge_attempt_imageview);
        mFavMarkerImageView = (ImageView) findViewById(R.id.view_image_challenge_fav_imageview);

        mSelectionView = findViewById(R.id.view_image_challenge_selection_view);

        mCategoriesLayout = (LinearLayout) findViewById(R.id.category_container);
    }

    @Override
    protected void setupViews() {
        // The favorite icon is loaded once, and each bind only shows or hides it.
        AMURLUtils.loadImage(getContext(), mFavMarkerImageView, "documents:///assets/ic_star_favorited_image.png");
    }

    @Override
    protected void applyItem() {
        // The timestamp column is read as a double and truncated. The scaling below takes
        // ceil(log10) as the digit count and pads to 13 digits. For 1,700,000,000 that count is
        // 10, so the value is multiplied by 10^3 to give 1,700,000,000,000 ms. A 13-digit value is
        // multiplied by 1.
        long timeStamp = (long) mCursor.getDouble(mCursor.getColumnIndex("timestamp"));
        // Scale the timestamp to 13 digits (milliseconds)
        long dateLong = timeStamp * (long) Math.pow(10, 13 - (int) Math.ceil(Math.log10(timeStamp)));

        Date date = new Date(dateLong);
        // "MMMM d, yyyy" gives the full month name and an unpadded day in the default locale. The
        // date goes into mTitleTextView, and the question title goes into mSubtitleTextView.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM d, yyyy");

        mTitleTextView.setText(simpleDateFormat.format(date));
        mSubtitleTextView.setText(Html.fromHtml(mCursor.getString(mCursor.getColumnIndex("title"))));

        // Chips from an earlier bind are removed first, so binding the view again does not add
        // them on top of the old ones.
        mCategoryTextViews.clear();
        mCategoriesLayout.removeAllViews();

        String categories = mCursor.getString(mCursor.getColumnIndex("categories"));

        // A null or empty column gives no chips. Pieces that are blank after trimming are skipped,
        // but kept pieces are uppercased untrimmed, so "art, nature" gives "ART" and " NATURE".
        if(!TextUtils.isEmpty(categories)) {

            String[] categoryComponents = categories.split(",");

            for (String comp : categoryComponents) {
                if(!TextUtils.isEmpty(comp.trim())){
                    // The chip has no layout params of its own. addView gives it default
                    // LinearLayout.LayoutParams, which is what the cast in applyItemStyle depends
                    // on.
                    TextView categoryTextView = new TextView(getContext());
                    categoryTextView.setText(comp.toUpperCase());

                    mCategoriesLayout.addView(categoryTextView);
                    mCategoryTextViews.add(categoryTextView);
                }
            }
        }


        // The columns are read by their exact spelling as the red, green and blue channels, with
        // alpha fixed at 255, so the placeholder is always opaque.
        int fallbackColor = Color.argb(255, mCursor.getInt(mCursor.getColumnIndex("thumbnailAvarageRed")), mCursor.getInt(mCursor.getColumnIndex("thumbnailAvarageGreen")), mCursor.getInt(mCursor.getColumnIndex("thumbnailAvarageBlue")));


        // The average color fills the background behind the image. Clearing the drawable removes
        // the image from an earlier bind, so this color shows until loadImage sets the new one.
        mThumbnailImageView.setBackgroundColor(fallbackColor);
        mThumbnailImageView.setImageDrawable(null);
        AMURLUtils.loadImage(getContext(), mThumbnailImageView, mCursor.getString(mCursor.getColumnIndex("thumbnailSrc")));

        // The row's "_id" is the key for both lookups below. A marker that does not apply is GONE,
        // so it takes no space.
        String _id = mCursor.getString(mCursor.getColumnIndex("_id"));

        mAttemptMarkerImageView.setVisibility(
                ChestICUserAttemptsEndpoint.getInstance(getContext()).isAttempted(_id) ? VISIBLE : View.GONE);

        mFavMarkerImageView.setVisibility(
                ChestICUserAttemptsEndpoint.getInstance(getContext()).isFavorite(_id) ? VISIBLE : View.GONE);

    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        if (mItemStyleModel.backgroundColor != null) {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mItemStyleModel.backgroundColor));
        } else {
            setBackgroundColor(0);
        }

        // The same pressed/focused state list as the filter row. With no selectedBackgroundColor,
        // an empty drawable is set and nothing is drawn.
        if(mSelectionView != null){
            StateListDrawable stateListDrawable = new StateListDrawable();
            if(mItemStyleModel.selectedBackgroundColor != null){
                ColorDrawable selColorDrawable = new ColorDrawable(AMJSONTypesConvertor.getColor(mItemStyleModel.selectedBackgroundColor));
                stateListDrawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, selColorDrawable);
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selColorDrawable);
                stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
            }
            mSelectionView.setBackground(stateListDrawable);
        }

        // The thumbnail style sizes and positions the CardView that holds the image, not the
        // ImageView itself.
        if(mItemStyleModel.thumbnail != null){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCardView.getLayoutParams();
            layoutParams.width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.width);
            layoutParams.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.height);
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginTop);
        }

        // timeInfo styles mTitleTextView, which shows the date, and the title style below applies
        // to mSubtitleTextView, which shows the question title.
        if(mItemStyleModel.timeInfo != null){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTitleTextView.getLayoutParams();
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.timeInfo.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.timeInfo.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.timeInfo.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.timeInfo.marginTop);

            AMUiHelper.applyTextViewStyle(mTitleTextView, mItemStyleModel.timeInfo, null);
        }

        if(mItemStyleModel.title != null){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSubtitleTextView.getLayoutParams();
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginTop);

            AMUiHelper.applyTextViewStyle(mSubtitleTextView, mItemStyleModel.title, null);
        }

        // The subtitle style sets the margins of the category container and styles every chip from
        // the latest bind. Each chip also gets a fixed left margin of 8f, converted by the same
        // helper, and the rounded background.
        if(mItemStyleModel.subtitle != null){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCategoriesLayout.getLayoutParams();
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginTop);

            for (TextView categoryTextView : mCategoryTextViews) {

                LinearLayout.LayoutParams catLayoutParams = (LinearLayout.LayoutParams) categoryTextView.getLayoutParams();
                catLayoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 8f);

                AMUiHelper.applyTextViewStyle(categoryTextView, mItemStyleModel.subtitle, null);

                categoryTextView.setBackground(getResources().getDrawable(R.drawable.image_challenge_category_rounded_bg));
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_image_challenge_question_view;
    }

}
