/*
 * Shows a whole feed section as a vertical stack of rows built all at once, without recycling.
 * setSection flattens the section's grouped items into one list and styles the container from the
 * section style. It then gives the items and styles to the layout adapter and asks it to create
 * and bind one holder per item, adding each holder's view in order. The row kind comes from the
 * item-style name or, for tweets, also the section-style name; any other name leaves the container
 * empty. PlainType maps these kinds to the int view types the adapter expects.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.adapter.AMFeedContainerPlainLayoutAdapter;
import com.evnotra.ammoshell.ui.view.IAMContainerView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AMFeedPlainContainerView extends LinearLayout implements IAMContainerView {

    private AMFeedSection mFeedSectionModel;
    private AMFeedContainerPlainLayoutAdapter mLayoutAdapter;
    private List<List<Map<String, Object>>> mItems;

    public AMFeedPlainContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, new AMFeedContainerPlainLayoutAdapter());
    }

    protected AMFeedPlainContainerView(Context context, AttributeSet attrs, AMFeedContainerPlainLayoutAdapter plainAdapter) {
        super(context, attrs);
        setClipToPadding(true);
        setOrientation(LinearLayout.VERTICAL);
        mLayoutAdapter = plainAdapter;
    }

    @Override
    public void setSection(AMFeedSection section) {
        // Any NullPointerException while building the section, such as from a missing data field
        // or missing layout params, is logged at info level and leaves the view as far as it got.
        try {
            doSetSection(section);
        } catch (NullPointerException e) {
            Log.i("AMFPCV", null, e);
        }
    }

    public void doSetSection(AMFeedSection section) {
        mFeedSectionModel = section;
        // setItems is given the section's own items before normalizedItems is read on the next
        // line.
        mFeedSectionModel.data.setItems(section.data.items);
        mItems = section.data.normalizedItems;
        List<Map<String, Object>> allItems = new ArrayList<>();
        int maxSize = 0;
        // Example: groups [[a, b], [c]] flatten to [a, b, c], and positions 0 to 2 are then used
        // for binding.
        for (List<Map<String, Object>> group : mItems) {
            int size = group.size();
            maxSize = Math.max(maxSize, size);
            allItems.addAll(group);
        }

        AMSectionStyle sectionStyleDbModel = AMScreenFactory.getInstance().getSectionStyleDbModel(section.sectionStyle);
        applySectionStyle(sectionStyleDbModel);

        AMItemStyle itemStyle = AMScreenFactory.getInstance().getItemStyleDbModel(section.itemStyle);
        // The adapter receives the items even when no row type matches below.
        mLayoutAdapter.setItems(getContext(), allItems, itemStyle, sectionStyleDbModel, mFeedSectionModel);
        // Old rows are removed before the type check, so calling setSection again replaces the
        // rows, and an unmatched style leaves none.
        removeAllViews();
        PlainType type = null;
        // Names are matched exactly, including the spaces around the dash.
        if (TextUtils.equals(section.itemStyle, "AMPlainCell - News")) {
            type = PlainType.NEWS;
        } else if (TextUtils.equals(section.itemStyle, "AMPlainCell-Social-Home")) {
            type = PlainType.SOCIAL;
        } else if (TextUtils.equals(section.itemStyle, "FeedTweets") ||
                TextUtils.equals(section.itemStyle, "FeedTweets - 2") ||
                TextUtils.equals(section.sectionStyle, "AMTwitterPlainCell")) {
            type = PlainType.TWEET;
        } else {
            return;
        }

        // Each position gets its own holder, which is bound right away and appended, so the
        // container holds one child per item in list order.
        for (int i = 0; i < allItems.size(); i++) {
            AMFeedContainerPlainLayoutAdapter.ViewHolder holder = mLayoutAdapter.createViewHolder(this, type.getIntType(), i);
            mLayoutAdapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    private void applySectionStyle(AMSectionStyle sectionStyleModel) {
        // Stays transparent unless the section style supplies a background color; the same color
        // is then painted on the parent and on this view or its card.
        int bgColor = 0x00000000;

        // Expects layout params from a LinearLayout parent to be set already; all four margins are
        // applied even when the section style is null.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        int margin = getResources().getDimensionPixelSize(R.dimen.container_view_feed_card_view_margin_horizontal);

        if (sectionStyleModel != null && sectionStyleModel.backgroundColor != null) {
            bgColor = AMJSONTypesConvertor.getColor(sectionStyleModel.backgroundColor);
        }

        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);

        if (sectionStyleModel == null) {
            return;
        }

        setParentBackgroundColor(bgColor);

        // The flat look has no elevation, a plain background and no clipping, so children may draw
        // past the bounds.
        if (sectionStyleModel.disableCardLook) {
            ViewCompat.setElevation(this, 0);
            setBackgroundColor(bgColor);
            setClipChildren(false);
            // setClipToOutline exists only from Lollipop, hence the version checks in both
            // branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setClipToOutline(false);
            }
            setClipToPadding(false);
        } else {
            // The card look uses a rounded GradientDrawable in the background color plus
            // elevation, and clips to the outline so children stay inside the rounded corners.
            GradientDrawable gd = new GradientDrawable();
            int cardViewElevation = getResources().getDimensionPixelSize(R.dimen.view_feed_card_view_elevation);
            int cardViewRadius = getResources().getDimensionPixelSize(R.dimen.view_feed_card_view_radius);

            ViewCompat.setElevation(this, cardViewElevation);
            gd.setCornerRadius(cardViewRadius);
            gd.setColor(bgColor);
            setBackground(gd);
            setClipChildren(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setClipToOutline(true);
            }
            setClipToPadding(true);
        }
    }

    private void setParentBackgroundColor(int bgColor) {
        ViewGroup parent;
        parent = (ViewGroup) getParent();

        if (parent != null) {
            parent.setBackgroundColor(bgColor);
        }
    }

    /**
     * The int codes are passed to the adapter's createViewHolder as the view type.
     */
    public enum PlainType {
        NEWS(1),
        SOCIAL(2),
        TWEET(3);

        private final int intType;

        PlainType(int intType) {
            this.intType = intType;
        }

        public int getIntType() {
            return intType;
        }
    }
}
