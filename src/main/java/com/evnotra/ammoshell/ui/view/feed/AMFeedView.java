/*
 * Binds one feed item to a card cell. The constructor looks up the child views and blanks them.
 * applyItem fills the thumbnail, title and subtitle from keys of mItemModel, and applyItemStyle
 * sizes, spaces and colours them from mItemStyleModel and mSectionStyleModel. Both apply methods
 * read the section style name from mSectionStyleModel.userInfo; when it is one of SPECIAL_STYLES
 * they force the backgrounds to transparent instead of using item colours. Any child view may be
 * absent from the layout, so most steps check it for null first.
 */
package com.evnotra.ammoshell.ui.view.feed;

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
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMLabelStyle;
import com.evnotra.ammoshell.ui.view.AMBaseItemRelativeLayout;
import com.evnotra.ammoshell.ui.view.IAMReusable;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.AMUiHelper;

import java.util.Arrays;
import java.util.List;

public class AMFeedView extends AMBaseItemRelativeLayout implements IAMReusable {
    /**
     * Section style names for which both apply methods make the backgrounds transparent. A null
     * name is not contained, so sections without a name take the normal colour path.
     */
    private static final List<String> SPECIAL_STYLES = Arrays.asList("AMNotificationCell-AcademyQWidget", "AMNotificationCell-Advert");

    protected ImageView mBgImageView;
    protected TextView mTitleTextView;
    protected TextView mSubtitleTextView;
    protected CardView mCardView;
    protected ViewGroup mRootCardViewLayout;
    protected View mSelectionView;

    /**
     * This field initializer runs after the superclass constructor returns, so the field is still
     * null while that constructor runs, but it is set before findViews and setupViews. Because the
     * method is overridable, a subclass version runs before that subclass's own fields are
     * initialised.
     */
    protected AMLabelStyle mDefaultLabelStyleModel = getDefaultLabelStyleModel();

    public AMFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // findViews must run first, because setupViews only acts on the fields it fills.
        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        // An id missing from the hierarchy leaves its field null, and later steps skip that view.
        mBgImageView = (ImageView) findViewById(R.id.view_feed_bg_imageview);
        mTitleTextView = (TextView) findViewById(R.id.view_feed_title_textview);
        mSubtitleTextView = (TextView) findViewById(R.id.view_feed_subtitle_textview);
        mCardView = (CardView) findViewById(R.id.view_feed_cardview);
        mRootCardViewLayout = (ViewGroup) findViewById(R.id.view_feed_root_cardview_layout);
        mSelectionView = findViewById(R.id.view_feed_selection_view);
    }

    @Override
    protected void setupViews() {
        if (mBgImageView != null) {
            mBgImageView.setImageDrawable(null);
            mBgImageView.setBackground(null);
        }

        if (mTitleTextView != null) {
            mTitleTextView.setText(null);
        }

        if (mSubtitleTextView != null) {
            mSubtitleTextView.setText(null);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed;
    }

    @Override
    public void prepareForReuse() {

    }

    @Override
    protected void applyItem() {
        if (mBgImageView != null) {
            // thumbnailAvgColor is a colour string converted by AMJSONTypesConvertor.getColor and
            // painted behind the image. When the key is missing the background is reset to
            // transparent, so no earlier colour remains.
            if (mItemModel.get("thumbnailAvgColor") != null) {
                mBgImageView.setBackgroundColor(AMJSONTypesConvertor.getColor((String) mItemModel.get("thumbnailAvgColor")));
            } else {
                mBgImageView.setBackgroundColor(Color.TRANSPARENT);
            }

            if (mItemModel.get("thumbnailSrc") != null) {
                String thumbnailSrc = mItemModel.get("thumbnailSrc").toString();
                AMURLUtils.loadImage(getContext(), mBgImageView, thumbnailSrc);

                // show it only when it has an image
                mBgImageView.setVisibility(VISIBLE);
            } else {
                // Clearing the drawable as well as hiding the view means no previous image stays
                // in it.
                mBgImageView.setImageDrawable(null);

                // hide it once there is no image
                mBgImageView.setVisibility(GONE);
            }
        }

        if (mSubtitleTextView != null) {
            // Both null and "" hide the view. The text is parsed as HTML, so markup and entities
            // are rendered; for example, "&amp;" shows as "&".
            if (!TextUtils.isEmpty((CharSequence) mItemModel.get("subtitle"))) {
                // show it only when it has a subtitle
                mSubtitleTextView.setVisibility(VISIBLE);
                mSubtitleTextView.setText(Html.fromHtml((String) mItemModel.get("subtitle")));
            } else {
                // hide it once there is no subtitle
                mSubtitleTextView.setVisibility(GONE);
            }
        }

        if (mTitleTextView != null) {
            // The title follows the same rule as the subtitle. The value must be a String or null,
            // since it is cast to CharSequence and then to String.
            if (!TextUtils.isEmpty((CharSequence) mItemModel.get("title"))) {
                // show it only when it has a title
                mTitleTextView.setVisibility(VISIBLE);
                mTitleTextView.setText(Html.fromHtml((String) mItemModel.get("title")));
            } else {
                // hide it once there is no title
                mTitleTextView.setVisibility(GONE);
            }
        }

        // For example, a section named "AMNotificationCell-Advert" makes the thumbnail background,
        // the root layout and the cell itself transparent, overriding the thumbnailAvgColor set
        // above. Any other name, or none, takes the item's "color" key, or transparent when that
        // key is absent.
        if (mRootCardViewLayout != null) {
            String sectionStyle = null;
            if (mSectionStyleModel != null && mSectionStyleModel.userInfo != null) {
                sectionStyle = (String) mSectionStyleModel.userInfo.get("section_style_name");
            }

            if (SPECIAL_STYLES.contains(sectionStyle)) {
                mBgImageView.setBackgroundColor(Color.TRANSPARENT);
                mRootCardViewLayout.setBackgroundColor(Color.TRANSPARENT);
                setBackgroundColor(Color.TRANSPARENT);
            } else {
                if (mItemModel.get("color") != null) {
                    mRootCardViewLayout.setBackgroundColor(AMJSONTypesConvertor.getColor((String) mItemModel.get("color")));
                } else {
                    mRootCardViewLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    @Override
    protected void applyItemStyle() {
        // The superclass styling runs first, so the steps below have the final say on the
        // properties they set.
        super.applyItemStyle();

        String sectionStyleName = null;

        if (mSectionStyleModel != null && mSectionStyleModel.userInfo != null) {
            sectionStyleName = (String) mSectionStyleModel.userInfo.get("section_style_name");
        }

        if (mItemStyleModel == null && mCardView != null) {
            // no item style: drop the card elevation
            ViewCompat.setElevation(mCardView, 0);
        }

        // Outside special sections the cell background comes from the item style's
        // backgroundColor, or falls back to transparent, so a missing style never leaves an older
        // colour.
        if (SPECIAL_STYLES.contains(sectionStyleName)) {
            setBackgroundColor(Color.TRANSPARENT);
            mRootCardViewLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (mItemStyleModel != null && mItemStyleModel.backgroundColor != null) {
                setBackgroundColor(AMJSONTypesConvertor.getColor(mItemStyleModel.backgroundColor));
            } else {
                setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if (mSelectionView != null) {
            // A new StateListDrawable replaces the selection background on each call. States match
            // in insertion order, and the first match wins: focused but not pressed, then pressed,
            // both in selectedBackgroundColor, then the wildcard as a transparent fallback for
            // every other state. With no selectedBackgroundColor the drawable has no states and
            // draws nothing.
            StateListDrawable drawable = new StateListDrawable();
            if (mItemStyleModel != null && mItemStyleModel.selectedBackgroundColor != null) {
                ColorDrawable selectColorDrawable = new ColorDrawable(AMJSONTypesConvertor.getColor(mItemStyleModel.selectedBackgroundColor));
                drawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, selectColorDrawable);
                drawable.addState(new int[]{android.R.attr.state_pressed}, selectColorDrawable);
                drawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
            }

            mSelectionView.setBackground(drawable);
        }

        // Width and height come from the thumbnail style only outside the two special section
        // names, while margins apply in every section. Each value passes through
        // AMJSONTypesConvertor.getDimensionPXInDIP before being written, and setLayoutParams hands
        // the changed params back to the view.
        if (mBgImageView != null && mItemStyleModel != null && mItemStyleModel.thumbnail != null) {

            MarginLayoutParams mlp = (MarginLayoutParams) mBgImageView.getLayoutParams();
            if (!TextUtils.equals("AMNotificationCell-AcademyQWidget", sectionStyleName) && !TextUtils.equals("AMNotificationCell-Advert", sectionStyleName)) {
                mlp.width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.width);
                mlp.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.height);
            }
            mlp.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginLeft);
            mlp.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginRight);
            mlp.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginBottom);
            mlp.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginTop);
            mBgImageView.setLayoutParams(mlp);
        }

        if (mTitleTextView != null && mItemStyleModel != null && mItemStyleModel.title != null) {

            // Only margins change here. Text appearance comes from AMUiHelper.applyTextViewStyle,
            // which gets the item's title style together with mDefaultLabelStyleModel.
            MarginLayoutParams mlp = (MarginLayoutParams) mTitleTextView.getLayoutParams();
            mlp.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginLeft);
            mlp.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginRight);
            mlp.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginBottom);
            mlp.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginTop);

            AMUiHelper.applyTextViewStyle(mTitleTextView, mItemStyleModel.title, mDefaultLabelStyleModel);
        }

        if (mSubtitleTextView != null && mItemStyleModel != null && mItemStyleModel.subtitle != null) {

            // The subtitle takes the same margin and text style steps as the title, using the
            // subtitle style.
            MarginLayoutParams mlp = (MarginLayoutParams) mSubtitleTextView.getLayoutParams();
            mlp.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginLeft);
            mlp.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginRight);
            mlp.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginBottom);
            mlp.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginTop);

            AMUiHelper.applyTextViewStyle(mSubtitleTextView, mItemStyleModel.subtitle, mDefaultLabelStyleModel);
        }
    }

    /**
     * Returns a new AMLabelStyle on each call, filled by an instance initializer in an anonymous
     * subclass: centred text, size 14, no background colour, black text and maxNumberOfLines 0.
     * Overriding it changes the defaults passed to applyTextViewStyle for both the title and the
     * subtitle.
     */
    protected AMLabelStyle getDefaultLabelStyleModel() {

        AMLabelStyle defaultLabelStyle = new AMLabelStyle() {
            {
                textAlignment = "center";
                fontSize = 14f;
                backgroundColor = null;
                color = "#000000";
                maxNumberOfLines = 0;
            }
        };

        return defaultLabelStyle;
    }
}
