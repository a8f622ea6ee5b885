/*
 * Sizes a feed image cell after the base item style has been applied. Width and height come from
 * the item map, falling back to the style model. When both are nonzero, or an aspectRatio string
 * is given, the width follows the current layout height. Otherwise a fixed width is used, and the
 * height may be taken from the thumbnail bitmap's proportions.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;

@SuppressWarnings({"NullableProblems", "WeakerAccess"})
public class AMFeedSimpleImageView extends AMFeedView {


    public AMFeedSimpleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_simple_image;
    }

    protected void applyItemStyle() {
        super.applyItemStyle();

        long width = 0;
        long height = 0;
        float aspectRatio = Float.NaN;
        // The (long) cast unboxes a Long, so a map value of any other type throws
        // ClassCastException.
        if(mItemModel.get("width") != null) {
            width = (long) mItemModel.get("width");
        } else {
            width = (long) mItemStyleModel.width;
        }
        if(mItemModel.get("height") != null) {
            height = (long) mItemModel.get("height");
        } else {
            height = (long) mItemStyleModel.height;
        }
        // Example: width 320 and height 180 give an aspect ratio of about 1.78. A zero in either
        // one falls through to the aspectRatio string, which is parsed with Float.parseFloat.
        if(width != 0 && height != 0) {
            aspectRatio = width * 1.0f / height;
        } else if(mItemModel.get("aspectRatio") != null) {
            aspectRatio = Float.parseFloat((String) mItemModel.get("aspectRatio"));
        }

        if(!Float.isNaN(aspectRatio)) {
            // The current layout height is the base, so a height of 200 px and a ratio of 1.5 make
            // the width 300 px.
            getLayoutParams().width = (int) (getLayoutParams().height * aspectRatio);
        } else if(width != 0){
            int imageWidth = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), width);
            getLayoutParams().width = imageWidth;
            if(mItemModel.get("thumbnailSrc") != null) {
                Bitmap bitmap = AMURLUtils.getImageBitmap(getContext(), (String) mItemModel.get("thumbnailSrc"));
                if(bitmap != null) {
                    // Keeps the bitmap's proportions: a 300 px wide slot and a 600x400 bitmap give
                    // ratio 0.5 and a height of 200 px. When no bitmap comes back, the height is
                    // left unchanged.
                    float ratio = imageWidth * 1.0f / bitmap.getWidth();
                    getLayoutParams().height = (int) (bitmap.getHeight() * ratio);
                }
            }
        }

    }


}
