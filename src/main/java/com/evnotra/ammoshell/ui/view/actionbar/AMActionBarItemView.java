/*
 * Shows one navigation bar button: an optional icon and an optional title taken from an AMBarItem,
 * with colors possibly overridden by the AMNavBar. The constructor inflates the item layout into
 * this view and finds its children. setModel stores both models, fills content, sizes and item
 * colors in applyModel, then applies nav bar colors in applyStyle. The other public methods adjust
 * the title or icon after setModel; setIconSelected does nothing until a bar item model has been
 * set.
 */
package com.evnotra.ammoshell.ui.view.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMBarItem;
import com.evnotra.ammoshell.model.AMNavBar;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;

public class AMActionBarItemView extends LinearLayout {

    private RelativeLayout mRootLayout;
    private ImageView mBgImageView;
    private TextView mTitleTextView;

    private AMBarItem mBarItemModel;
    private AMNavBar mNavBarModel;

    public AMActionBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views as children, which findViews
        // then looks up by ID.
        inflater.inflate(R.layout.view_actionbar_item, this);

        findViews();
    }

    public void setModel(AMBarItem barItemModel, AMNavBar navBarModel) {
        mBarItemModel = barItemModel;
        mNavBarModel = navBarModel;
        // applyStyle runs second, so nav bar text and icon colors override the item's own
        // titleColor. It reads mBarItemModel.asImage, so the bar item must not be null.
        applyModel();
        applyStyle(mNavBarModel);
    }

    public void setIconSelected(boolean selected) {
        if (mBarItemModel != null) {
            // The selected icon is used only when selected is true and selectedIcon exists;
            // otherwise the normal icon is used. The image view is made visible even if that URL
            // is null.
            String url = mBarItemModel.icon;
            if (mBarItemModel.selectedIcon != null && selected)
                url = mBarItemModel.selectedIcon;
            mBgImageView.setVisibility(View.VISIBLE);
            AMURLUtils.loadImage(getContext(), mBgImageView, url);
        }
    }

    /**
     * A null title hides the text view with GONE, so it takes no space.
     */
    public void setTitle(String title) {
        mTitleTextView.setText(title);
        if (title != null)
            mTitleTextView.setVisibility(View.VISIBLE);
        else
            mTitleTextView.setVisibility(View.GONE);
    }

    public void setTitleCenter() {
        // Stretches both the title and the root to the full height, then centers the text both
        // ways.
        mTitleTextView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        mRootLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        mTitleTextView.setGravity(Gravity.CENTER);
    }

    public void setTitleFontSize(int size) {
        // TextView.setTextSize(float) interprets the value in scaled pixels.
        mTitleTextView.setTextSize(size);
    }

    //
    // private
    //

    private void findViews() {
        mRootLayout = (RelativeLayout) findViewById(R.id.view_actionbar_item_root);
        mTitleTextView = (TextView) findViewById(R.id.view_actionbar_item_title_textview);
        mBgImageView = (ImageView) findViewById(R.id.view_actionbar_item_bg_imageview);
    }

    private void applyModel() {
        mTitleTextView.setText(mBarItemModel.title);
        if (mBarItemModel.title != null)
            mTitleTextView.setVisibility(View.VISIBLE);
        else
            mTitleTextView.setVisibility(View.GONE);

        // The image loads only for a non-null icon; otherwise the view is hidden with GONE.
        if (mBarItemModel.icon != null) {
            AMURLUtils.loadImage(getContext(), mBgImageView, mBarItemModel.icon);
            mBgImageView.setVisibility(View.VISIBLE);
        } else
            mBgImageView.setVisibility(View.GONE);

        // Background and title colors change only when the item supplies them, so earlier or XML
        // values otherwise remain.
        if (mBarItemModel.backgroundColor != null) {
            this.setBackgroundColor(AMJSONTypesConvertor.getColor(mBarItemModel.backgroundColor));
        }

        if (mBarItemModel.titleColor != null) {
            mTitleTextView.setTextColor(AMJSONTypesConvertor.getColor(mBarItemModel.titleColor));
        }

        // The cast requires margin-capable layout params from the inflated layout. Image items get
        // a 46 by 46 square and icon items 20 by 20, each through getDimensionPXInDIP.
        ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams) mBgImageView.getLayoutParams();
        if(mBarItemModel.asImage){
            imageParams.width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 46);
            imageParams.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 46);
        } else {
            imageParams.width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 20);
            imageParams.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 20);
        }

    }

    private void applyStyle(AMNavBar navBarModel) {
        // Nav bar colors are skipped for image items, so pictures are not tinted. For icon items,
        // the icons color is applied as a color filter.
        if(navBarModel != null && navBarModel.colors != null && !mBarItemModel.asImage) {
            if(navBarModel.colors.icons != null)
                mBgImageView.setColorFilter(AMJSONTypesConvertor.getColor(navBarModel.colors.icons));
            if(navBarModel.colors.text != null)
                mTitleTextView.setTextColor(AMJSONTypesConvertor.getColor(navBarModel.colors.text));
        }
    }

}
