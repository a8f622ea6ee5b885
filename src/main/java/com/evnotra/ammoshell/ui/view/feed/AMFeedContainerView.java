/*
 * Shows one feed section as a RecyclerView whose layout manager, item offsets and own height are
 * chosen from the section's style strings. setSection is the entry point: it stores the section,
 * flattens its rows into one list for the adapter, and picks a horizontal, vertical or grid layout
 * manager, filtering some carousels by display timespan. It then calls applySectionStyle to set
 * the view height and card background. mItems holds the rows and is shared by the item decoration,
 * the grid span lookup and the height math through getSizeByPosition and getRowStartByPosition.
 * onMeasure reads mFeedSectionModel without a null check, so setSection must run before the view
 * is first measured.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMDisplayInTimespan;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.adapter.AMFeedContainerLayoutAdapter;
import com.evnotra.ammoshell.ui.view.IAMContainerView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.roboguice.shaded.goole.common.base.Predicate;
import org.roboguice.shaded.goole.common.collect.Collections2;

/**
 * This view holds a feed section, and controls the layout, item spacing, and number of columns of the feed.
 */
public class AMFeedContainerView extends AMRecyclerViewPager implements IAMContainerView {

    /**
     * Created once in the constructor and kept. setSection hands it the flattened item list along
     * with the style models, and the measure helpers build throwaway holders from it.
     */
    protected AMFeedContainerLayoutAdapter mLayoutAdapter;

    /**
     * Rows of item maps: either the section's normalized rows, or a single filtered row for the
     * carousel styles that filter by timespan. Adapter positions run through the rows in order, so
     * the row helpers map a position back to its row by summing row sizes.
     */
    protected List<List<Map<String, Object>>> mItems = new ArrayList<>();

    /**
     * Null until setSection runs. The item decoration checks for null, but applySectionStyle and
     * onMeasure dereference it directly.
     */
    protected AMFeedSection mFeedSectionModel;
    /**
     * Looked up from the section's itemStyle in setSection before applySectionStyle, which reads
     * it for the AcademyQWidget and Advert heights. The measure helpers also pass it when binding
     * items.
     */
    protected AMItemStyle itemStyleModel;
    /**
     * Found by the section's sectionStyle name, then passed to the adapter, to applySectionStyle
     * and to item binding while measuring.
     */
    protected AMSectionStyle sectionStyleModel;

    /**
     * The adapter and the margin decoration are attached here, once. setSection later only refills
     * the adapter and swaps the layout manager, so calling it again does not add offsets twice.
     */
    public AMFeedContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(true);
        mLayoutAdapter = new AMFeedContainerLayoutAdapter();
        setAdapter(mLayoutAdapter);

        addDecoratorForMargins();
    }

    /**
     * Adds one ItemDecoration whose offsets are recomputed for each item on every layout from the
     * current section and mItems, so a later setSection changes spacing without replacing the
     * decoration.
     */
    protected void addDecoratorForMargins() {
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent1, RecyclerView.State state) {

                // Both dimensions are read on each call as pixel offsets, so every modifier below
                // is in pixels.
                int marginLeftRight = getContext().getResources().getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_horizontal);
                int marginTopBottom = getContext().getResources().getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_vertical);
                int position = parent1.getChildAdapterPosition(view);
                int rightModifier = marginLeftRight;
                int bottomModifier = marginTopBottom;
                int topModifier = marginTopBottom;
                int leftModifier = marginLeftRight;
                // Size of the row holding this item, used as the divisor in the left/right split.
                // For the filtered carousels mItems is one row, so this is the whole item count.
                int itemCount = getSizeByPosition(position);
                // Column index taken from the adapter position minus the start of the row holding
                // it. It feeds the left/right split below.
                int rowStart = getRowStartByPosition(position);
                int group =  position - rowStart;

                if (mFeedSectionModel != null) {
                    // Banner carousels get a double outer margin on the first and last item and no
                    // top offset. The last-item test compares the position with the size of the
                    // row holding it, so it is the section's last item when every item sits in one
                    // row.
                    if (TextUtils.equals("AMBannerCarouselCell", mFeedSectionModel.sectionStyle)) {
                        if (position == 0) {
                            leftModifier = marginLeftRight * 2;
                            rightModifier = marginLeftRight;
                            topModifier = 0;
                            bottomModifier = marginTopBottom;
                        } else if (position == itemCount - 1) {
                            leftModifier = marginLeftRight;
                            rightModifier = marginLeftRight * 2;
                            topModifier = 0;
                            bottomModifier = marginTopBottom;
                        } else {
                            leftModifier = marginLeftRight;
                            rightModifier = marginLeftRight;
                            topModifier = 0;
                            bottomModifier = marginTopBottom;
                        }
                    }
                    else if (TextUtils.equals("AMAttrTextCell", mFeedSectionModel.sectionStyle)
                            || TextUtils.equals("AMPlainCell - Ref", mFeedSectionModel.sectionStyle)
                            || TextUtils.equals("AMPlainCell - Author", mFeedSectionModel.sectionStyle)
                            || TextUtils.equals("AMPlainCell - Journal", mFeedSectionModel.sectionStyle)) {
                        // Text and plain-cell styles sit edge to edge: with every modifier at
                        // zero, the split below also yields zero on each side.
                        leftModifier = 0;
                        rightModifier = 0;
                        topModifier = 0;
                        bottomModifier = 0;
                    }
                }

                // Remove spacing for AMMO Banner notification cells
                if (mFeedSectionModel != null && TextUtils.equals(mFeedSectionModel.sectionStyle, "AMNotificationCell-AMMOBanner")) {
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.top = 0;
                    outRect.bottom = 0;
                } else {
                    // The horizontal margin is split so each gap between neighbours adds up to
                    // about one margin while the outer edges keep a full margin. With a margin of
                    // 8 and a row of 2, column 0 gets left 8 and right 4, and column 1 gets left 4
                    // and right 8, leaving an inner gap of 8. With 3 columns, integer division
                    // gives left/right of 8/2, 6/5 and 3/8, so both inner gaps are 8.
                    outRect.left = leftModifier - ((leftModifier * group) / itemCount);
                    outRect.right = (rightModifier * (group + 1)) / itemCount;

                    // A top offset is set only for the first row. Later rows keep the top at 0 and
                    // rely on the previous row's bottom, so vertical gaps are not doubled.
                    if (rowStart == 0) {
                        outRect.top = topModifier;
                    }
                    outRect.bottom = bottomModifier;

                    // Adjust margins for QAFeedProgressContentCell
                    if (mFeedSectionModel != null && mFeedSectionModel.className.equals("QAFeedProgressContentCell")) {
                        outRect.left = leftModifier;
                        outRect.right = leftModifier;
                        outRect.top = outRect.top / 2;
                        outRect.bottom = outRect.bottom / 2;
                    }
                }

            }

        });
    }


    /**
     * Sets the {@link AMFeedSection} model shown by this view and picks a layout manager for its section style.
     *
     * @param newModel the section to show
     */
    @Override
    public void setSection(AMFeedSection newModel) {
        mFeedSectionModel = newModel;

        sectionStyleModel = AMScreenFactory.getInstance().getSectionStyleDbModel(newModel.sectionStyle);

        // Ends up as the size of the widest row, and becomes the span count of the grid layout
        // manager.
        int itemsPerRow = 0;
        mItems = new ArrayList<>();

        List<Map<String, Object>> items = new ArrayList<>();

        // With no data, mItems stays empty, no layout manager is set and the adapter gets an empty
        // list, which applySectionStyle turns into zero height. setItems is called with the data's
        // own items before normalizedItems is read.
        if (newModel.data != null) {
            newModel.data.setItems(newModel.data.items);
            mItems = newModel.data.normalizedItems;
        }

        if (mItems.size() > 0) {
            // Rows are flattened in order into items, the list the adapter shows, so adapter
            // position n is the n-th item counted across all rows.
            for (List<Map<String, Object>> row : mItems) {
                itemsPerRow = Math.max(itemsPerRow, row.size());
                items.addAll(row);
            }

            // Branches are chosen by section style, or by className for two carousel types. The
            // first match wins, and anything unmatched becomes a grid.
            if (TextUtils.equals("AMProfileCarouselCell-OtherAGAApps", newModel.sectionStyle)
                    || TextUtils.equals("AMImageSimpleCarouselCell", newModel.sectionStyle)
                    || TextUtils.equals("AMProfileCarouselCell", newModel.className)
                    || TextUtils.equals("AMImageCarouselCell", newModel.className)) {

                // If we're dealing with cells in a carousel
                setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                setHasFixedSize(true);
                setDisableAll(true);
                setFlingFactor(1.0f);

                // mItems is replaced by a single row of the items that pass the timespan filter,
                // so the row helpers, the decoration and applySectionStyle's row count all see one
                // row. Items with no displayInTimespan are kept; an item that has one is kept only
                // when it has a timezone key and AMDisplayInTimespan.contains() returns true.
                mItems = new ArrayList<>();
                mItems.add(new ArrayList<>(Collections2.filter(items, new Predicate<Map<String, Object>>() {
                    @Override
                    public boolean apply(Map<String, Object> input) {
                        if (input.get("displayInTimespan") == null) {
                            return true;
                        } else  {
                            Map<String, Object> displayInTimespan = (Map<String, Object>) input.get("displayInTimespan");
                            if (input.containsKey("timezone")) {
                                return (new AMDisplayInTimespan(displayInTimespan,
                                        input.get("timezone").toString())).contains();
                            } else {
                                return false;
                            }
                        }
                    }
                })));

                // The adapter gets the filtered row rather than the flattened list.
                items = mItems.get(0);
                if (mItems.size() == 0) {
                    return;
                }

            } else if (TextUtils.equals("AMBannerCarouselCell", newModel.sectionStyle)
                    || TextUtils.equals("AMNotificationCell", newModel.sectionStyle)) {
                // If we're dealing with cells in a carousel
                setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                setHasFixedSize(true);
                setDisableAll(false);

            } else if (TextUtils.equals("AMEventCarouselCell-Courses", newModel.sectionStyle)) {
                // If we're dealing with cells in a carousel
                setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                setHasFixedSize(true);
                getResources().getBoolean(R.bool.is_tablet);
                setDisableAll(false);
                setSnapType(SnapType.START);

                // As in the carousel branch above, the timespan-filtered items replace mItems as
                // one row and are what the adapter receives.
                mItems = new ArrayList<>();
                mItems.add(new ArrayList<>(Collections2.filter(items, new Predicate<Map<String, Object>>() {
                    @Override
                    public boolean apply(Map<String, Object> input) {
                        // Same filter as the carousel branch above, except the timezone presence
                        // check is made on the displayInTimespan map; the item's own timezone,
                        // when set, wins over the map's.
                        if (input.get("displayInTimespan") == null) {
                            return true;
                        } else  {
                            Map<String, Object> displayInTimespan = (Map<String, Object>) input.get("displayInTimespan");
                            if (displayInTimespan.containsKey("timezone")) {
                                return (new AMDisplayInTimespan(displayInTimespan,
                                        input.get("timezone") != null ? input.get("timezone").toString() : null)).contains();
                            } else {
                                return false;
                            }
                        }
                    }
                })));

                items = mItems.get(0);
                if (mItems.size() == 0) {
                    return;
                }

            } else if (TextUtils.equals("AMAttrTextCell", mFeedSectionModel.sectionStyle)
                    || TextUtils.equals("AMPlainCell", mFeedSectionModel.sectionStyle)
                    || TextUtils.equals("AMPlainCell - Ref", mFeedSectionModel.sectionStyle)
                    || TextUtils.equals("AMPlainCell - Author", mFeedSectionModel.sectionStyle)
                    || TextUtils.equals("AMPlainCell - Journal", mFeedSectionModel.sectionStyle)
                    || TextUtils.equals("QAFeedProgressContentCell", mFeedSectionModel.sectionStyle)) {
                // If we're dealing with carousal of vertical scrolling text cells
                setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            } else if (TextUtils.equals("AMNotificationCell-AMMOBanner", mFeedSectionModel.sectionStyle)
                    || TextUtils.equals("AMNotificationCell-Advert", mFeedSectionModel.sectionStyle)) {
                // If we're dealing with just vertical notification cells
                setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            } else {
                // Each row shares the full span count evenly. With itemsPerRow 3, a one-item row
                // gives its item 3 spans and a three-item row gives 1 each. A two-item row also
                // gives 1 each, since 3 / 2 rounds down, which leaves one span empty.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), itemsPerRow);
                final int spanSize = itemsPerRow;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return spanSize / getSizeByPosition(position);
                    }
                });
                setLayoutManager(gridLayoutManager);
            }
        }

        // Order matters: applySectionStyle reads mItems and itemStyleModel, so it runs after both
        // are final and after the adapter is refilled.
        itemStyleModel = AMScreenFactory.getInstance().getItemStyleDbModel(newModel.itemStyle);
        mLayoutAdapter.setItems(getContext(), items, itemStyleModel, sectionStyleModel, mFeedSectionModel);
        applySectionStyle(sectionStyleModel);
    }

    /**
     * Returns the number of cells occupying space horizontally on the row at <code>position</code>.  Basically, how many cells are in the current row; used in {@link GridLayoutManager}'s span lookup.
     *
     * @param position adapter position of the item
     * @return size of the row holding that item, or 1 if no row holds it
     */
    protected int getSizeByPosition(int position) {
        // Walks the rows keeping a running total; the first row that pushes the total past
        // position holds it. With rows of 2 and 3, position 3 gives totals 2 then 5, so the result
        // is 3. An empty row leaves the total unchanged, so it never matches a non-negative
        // position. Positions beyond the last item give 1.
        int sum = 0;
        for (List<Map<String, Object>> row : mItems) {
            sum += row.size();
            if (sum > position) {
                return row.size();
            }
        }
        return 1;
    }

    /**
     * Returns the adapter position of the first item in the row holding <code>position</code>, or
     * <code>position</code> itself if no row holds it.
     */
    protected int getRowStartByPosition(int position) {
        // Same walk as getSizeByPosition, but returns the running total before the matching row.
        // With rows of 2 and 3, position 3 fails on the first row (0 + 2 > 3 is false), then 2 + 3
        // > 3 holds, so the row starts at 2 and the item is in column 1.
        int sum = 0;
        for (List<Map<String, Object>> row : mItems) {
            if (sum + row.size() > position) {
                return sum;
            }
            sum += row.size();
        }
        return position;
    }

    /**
     * Sets various attributes/properties of the section style and alters row height and margins where necessary.
     *
     * @param model the section style, may be null
     */
    protected void applySectionStyle(AMSectionStyle model) {

        // For the filtered carousels this is 1, since setSection replaced mItems with a single
        // row.
        int rowsCount = mItems.size();
        if (rowsCount > 0) {

            // Number of vertical margins added per row in the fallback heights; banners and course
            // carousels count only one.
            int horizontalMargins = 2;

            if (TextUtils.equals("AMBannerCarouselCell",
                    mFeedSectionModel.sectionStyle)||
                    TextUtils.equals("AMEventCarouselCell-Courses", mFeedSectionModel.sectionStyle)) {
                horizontalMargins = 1;
            }

            final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int marginVertical = getContext().getResources().getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_vertical);
            if (TextUtils.equals("AMAttrTextCell", mFeedSectionModel.sectionStyle)) {
                marginVertical = 0;
            }

            // A positive rowHeight from the style sets a single row's height in dp, not multiplied
            // by the row count. The banner style ignores it and uses a fixed 88dp, and course
            // carousels add 20dp to it.
            if(model != null && model.rowHeight>0) {

                int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, model.rowHeight, getResources().getDisplayMetrics());

                if ( TextUtils.equals("AMBannerCarouselCell", mFeedSectionModel.sectionStyle)) {
                    rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88.0f, getResources().getDisplayMetrics());
                }else if ( TextUtils.equals("AMEventCarouselCell-Courses", mFeedSectionModel.sectionStyle)) {
                    rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, model.rowHeight + 20, getResources().getDisplayMetrics());
                }

                int paddingTop = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 8);
                int paddingBottom = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 8);
                int finalPaddingHeight = paddingTop * 2;

                // getLayoutParams() is used without a null check throughout this method, so the
                // view needs layout params before setSection runs.
                getLayoutParams().height = (rowHeight);

                // Set proper height for progress items
                if (TextUtils.equals("QAFeedProgressContentCell", mFeedSectionModel.sectionStyle)) {
                    int rowHeightTmp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
                    // Progress cells stack vertically, so the height grows with the first row's
                    // item count. With 3 items it is paddingBottom + 3 × (120dp in px) + 2 ×
                    // paddingTop, plus 50 raw pixels.
                    getLayoutParams().height = paddingBottom + (rowHeightTmp * mItems.get(0).size()) + finalPaddingHeight;
                    getLayoutParams().height += 50;
                }

            } else {
                // Without a row height, each style derives its own height; most of these add
                // rowsCount × horizontalMargins × marginVertical for spacing.
                if (TextUtils.equals("AMNotificationCell", mFeedSectionModel.sectionStyle)) {

                    AMItemStyle itemModel = AMScreenFactory.getInstance().getItemStyleDbModel(mFeedSectionModel.itemStyle);

                    int marginLeftRight = getContext().getResources().getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_horizontal);

                    // Card width is the screen width less two horizontal margins, and the height
                    // follows the thumbnail's width-to-height ratio. A 1000px width with a 2:1
                    // thumbnail gives 500px, plus the per-row vertical margins.
                    float width = metrics.widthPixels - (marginLeftRight * 2);
                    float landScapeHeight = (width / (itemModel.thumbnail.width/itemModel.thumbnail.height)) ;

                    getLayoutParams().height = (int)(rowsCount*horizontalMargins*marginVertical) + (int) (landScapeHeight);
                }else if (TextUtils.equals("AMMosaicCell", mFeedSectionModel.sectionStyle)) {

                    AMItemStyle itemModel = AMScreenFactory.getInstance().getItemStyleDbModel(mFeedSectionModel.itemStyle);

                    int marginLeftRight = getContext().getResources().getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_horizontal);

                    // Two cards per row: the screen width less 2.5 horizontal margins is halved,
                    // and the height follows the thumbnail ratio of that half width.
                    float width = metrics.widthPixels - (2.5f * marginLeftRight);
                    width = (width / 2);
                    float landScapeHeight = (width / (itemModel.thumbnail.width/itemModel.thumbnail.height)) ;

                    getLayoutParams().height = (int)(rowsCount*horizontalMargins*marginVertical) + (int) (landScapeHeight);

                } else if (TextUtils.equals("AMAttrTextCell", mFeedSectionModel.sectionStyle)
                        || TextUtils.equals("AMPlainCell - Ref", mFeedSectionModel.sectionStyle)
                        || TextUtils.equals("AMPlainCell", mFeedSectionModel.sectionStyle)
                        || TextUtils.equals("AMPlainCell - Author", mFeedSectionModel.sectionStyle)) {

                    // A fixed first guess (550 for attribute text, 250 otherwise, via the
                    // converter); if children already exist, their measured heights are summed
                    // instead. AMPlainCell - Journal is not in this branch and falls through to
                    // the ones below. The cast assumes the parent is a LinearLayout.
                    getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), TextUtils.equals("AMAttrTextCell", mFeedSectionModel.sectionStyle) ? 550.0f : 250.0f);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                    if (getChildCount() > 0) {
                        int childCountHeight = 0;
                        for (int i=0;i<getChildCount();i++) {
                            childCountHeight += getChildAt(i).getMeasuredHeight();
                        }
                        params.height = childCountHeight;
                    }
                    params.weight = 1.0f;
                    setLayoutParams(params);

                    // Runs after the current pass, once the children have been measured, and
                    // resizes the view to their summed heights.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            int totalHeight = 0;
                            for (int i=0;i<getChildCount();i++) {
                                totalHeight += getChildAt(i).getMeasuredHeight();
                            }
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                            params.height = totalHeight;
                            setLayoutParams(params);
                        }
                    });
                }
                // Alter height for Notification cells
                else if (TextUtils.equals("AMNotificationCell-AcademyQWidget", mFeedSectionModel.itemStyle)) {
                    // This branch tests itemStyle, not sectionStyle. The thumbnail height is taken
                    // as XXHDPI pixels, turned into dip, and turned back into pixels for this
                    // screen's density; with no item style, 315 is used. The total is that per-row
                    // height plus margins, times the row count.
                    int rowHeightTmp = (int)ScreenUtil.getScreenDensity(getContext()).toPixels(itemStyleModel != null ? ScreenUtil.ScreenDensity.XXHDPI.toDip(itemStyleModel.thumbnail.height) : 315);
                    getLayoutParams().height = (rowsCount * horizontalMargins * marginVertical) + (rowHeightTmp * rowsCount);
                }
                else if (TextUtils.equals("AMNotificationCell-Advert", mFeedSectionModel.sectionStyle)) {
                    int rowHeightTmp = (int)ScreenUtil.getScreenDensity(getContext()).toPixels(itemStyleModel != null ? ScreenUtil.ScreenDensity.XXHDPI.toDip(itemStyleModel.thumbnail.height) : 222);
                    getLayoutParams().height = (rowsCount * horizontalMargins * marginVertical) + (rowHeightTmp * rowsCount);
                } else {
                    // Default of 44dp per row: with 3 rows, marginVertical 8px and density 2, this
                    // gives 3 × 2 × 8 + 3 × 88 = 312px.
                    int rowHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0f, getResources().getDisplayMetrics());
                    getLayoutParams().height = (rowsCount * horizontalMargins * marginVertical) + (rowHeight * rowsCount);
                }
            }

            // Flat look: no elevation and a plain background colour. The item colour is preferred
            // over the section colour, and transparent is the last choice.
            if(model != null && model.disableCardLook) {
                ViewCompat.setElevation(this, 0);
                if(model.itemBackgroundColor!=null) {
                    setBackgroundColor(AMJSONTypesConvertor.getColor(model.itemBackgroundColor));
                } else if(model!=null && model.backgroundColor!=null) {
                    setBackgroundColor(AMJSONTypesConvertor.getColor(model.backgroundColor));
                } else {
                    setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                // Card look: elevation plus a rounded-corner drawable, with the same colour order
                // as the flat look.
                ViewCompat.setElevation(this, getResources().getDimensionPixelSize(R.dimen.view_feed_card_view_elevation));

                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.view_feed_card_view_radius));

                if (model != null && model.itemBackgroundColor != null) {
                    shape.setColor(AMJSONTypesConvertor.getColor(model.itemBackgroundColor));
                } else if (model != null && model.backgroundColor != null) {
                    shape.setColor(AMJSONTypesConvertor.getColor(model.backgroundColor));
                } else {
                    shape.setColor(Color.TRANSPARENT);
                }
                setBackground(shape);
            }
        } else {
            // With no rows the view collapses to zero height; background and elevation are left as
            // they were.
            getLayoutParams().height = 0;
        }
    }

    /**
     * For a few item styles, the incoming height spec is replaced with an exact height measured
     * from freshly bound items; other styles keep the parent's spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (TextUtils.equals("AMNotificationCell-AcademyQWidget", mFeedSectionModel.itemStyle)
            || TextUtils.equals("AMNotificationCell-Advert", mFeedSectionModel.itemStyle))
        {
            heightMeasureSpec = measureFirstChild(widthMeasureSpec, getContext().getResources().getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_vertical));

        } else if (TextUtils.equals("AMProfileCarouselCell-AMMOApps", mFeedSectionModel.itemStyle)) {

            heightMeasureSpec = measureFirstChild(widthMeasureSpec,
                    getContext().getResources().getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_vertical2)*2);

        } else if (TextUtils.equals("AMProfileCarouselCell-OtherAGAApps", mFeedSectionModel.itemStyle)) {

            // On tablets half a vertical margin is added below the tallest item; phones add
            // nothing.
            heightMeasureSpec = measureTallestChild(widthMeasureSpec,
                    getResources().getBoolean(R.bool.is_tablet) ? (getContext().getResources().getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_vertical)/2) : 0);

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    ////////////
    /// Measure items
    private int measureFirstChild(int widthSpec, int extra) {
        // Builds a separate view holder for item 0, binds it, and measures only its background
        // image with unlimited height. The returned spec is that height plus extra, set EXACTLY.
        // It needs at least one item in the adapter. The holder is not the one shown on screen and
        // is created again on every measure pass.
        Map<String, Object> item = mLayoutAdapter.getItem(0);
        int attrType = mLayoutAdapter.getItemViewType(0);
        AMFeedContainerLayoutAdapter.ViewHolder holder = mLayoutAdapter.createViewHolder(this, attrType);
        holder.feedView.setItem(item, itemStyleModel, sectionStyleModel);

        View mBgImageView = holder.feedView.mBgImageView;
        mBgImageView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return MeasureSpec.makeMeasureSpec(mBgImageView.getMeasuredHeight() + extra, MeasureSpec.EXACTLY);
    }

    private int measureTallestChild(int widthSpec, int extra) {
        int tallestHeight = 0;
        // Measures a fresh holder for each item in the adapter and keeps the largest measured
        // height; with no items the result is just extra.
        for (int i = 0; i < mLayoutAdapter.getItemCount(); i++) {
            Map<String, Object> item = mLayoutAdapter.getItem(i);
            int attrType = mLayoutAdapter.getItemViewType(i);
            AMFeedContainerLayoutAdapter.ViewHolder holder = mLayoutAdapter.createViewHolder(this, attrType);
            holder.feedView.setItem(item, itemStyleModel, sectionStyleModel);

            holder.feedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (tallestHeight < holder.feedView.getMeasuredHeight()) {
                tallestHeight = holder.feedView.getMeasuredHeight();
            }
        }
        return MeasureSpec.makeMeasureSpec(tallestHeight + extra, MeasureSpec.EXACTLY);
    }
}
