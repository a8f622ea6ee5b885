/*
 * Banner frame that shows an item's thumbnail image, opens the item's screen URL when tapped, and
 * paints a pressed or focused overlay from the item style. setItemAndStyle binds the item, loads
 * the image and applies the style, in that order. It must be called after the child views exist,
 * because setupViews looks them up by id.
 */
package com.evnotra.aao.ui.activity.survey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.util.HashMap;
import java.util.Map;

public class ChestSurveyBannerView extends FrameLayout {

    private ImageView bannerImageView;
    private View clickOverlay;

    /**
     * Kept as a field so the click listener reads the current item when tapped.
     */
    private Map<String, Object> item;

    public ChestSurveyBannerView(Context context) {
        super(context);
    }

    public ChestSurveyBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChestSurveyBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemAndStyle(Map<String, Object> item, AMItemStyle style) {
        this.item = item;

        setupViews();
        applyItem();
        applyStyle(style);
    }

    private void setupViews() {
        bannerImageView = findViewById(R.id.view_feed_bg_imageview);
        clickOverlay = findViewById(R.id.view_feed_selection_view);

        // Each setItemAndStyle call sets a new listener, which replaces the previous one.
        bannerImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String screenUrl = (String) item.get("screen");
                // An empty parameter map is passed, so the URL alone picks the screen.
                final HashMap<String, Object> params = new HashMap<>();
                AMScreenFactory.getInstance().openScreenUrl(getContext(), screenUrl, params);
            }
        });
    }

    private void applyItem() {
        // thumbnailSrc must be present, or toString throws.
        final String bannerSrc = item.get("thumbnailSrc").toString();
        AMURLUtils.loadImage(getContext(), bannerImageView, bannerSrc);
        bannerImageView.setVisibility(VISIBLE);
    }

    private void applyStyle(final AMItemStyle itemStyle) {
        // Without a selected colour, the overlay keeps whatever background it had before.
        if (itemStyle != null && itemStyle.selectedBackgroundColor != null) {
            final StateListDrawable stateListDrawable = new StateListDrawable();
            final ColorDrawable drawable = new ColorDrawable(AMJSONTypesConvertor.getColor(itemStyle.selectedBackgroundColor));
            // States are matched in the order added. Focused-but-not-pressed and pressed get the
            // colour, and the wildcard entry, added last, makes every other state transparent.
            stateListDrawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, drawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable);
            stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));

            clickOverlay.setBackground(stateListDrawable);
        }
    }
}
