/*
 * Drives a single-choice filter list that mixes section headers (AMListSection) and filter rows
 * (AGAImageChallengeFilterPlusStyle). getView picks or re-inflates a row view by item type and
 * caches its child views in a ViewHolder. For filter rows it installs a click listener that clears
 * the checked flag on every filter item, sets it on the tapped one, refreshes the list and reports
 * the position. populateViews then binds the item into the holder from the checked flag stored on
 * the item, so the selection lives in the data list rather than in the views.
 */
package com.evnotra.aao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evnotra.aao.R;
import com.evnotra.aao.ui.view.AGAImageChallengeFilterDefaultView;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.view.AMListSectionViewTopDiv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AGAImageChallengeFilterNativeListAdapter extends BaseAdapter {

    /**
     * Receives the tapped row's index in the mixed list, so section rows count toward it.
     */
    public interface ISelectionListener {
        public void onSelectionChanged(int position);
    }

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Object> mItems = new ArrayList<>();
    private AGAImageChallengeFilterNativeListAdapter.ISelectionListener mSelectionListener;

    public AGAImageChallengeFilterNativeListAdapter(Context context, List<Object> items,
                                                    AGAImageChallengeFilterNativeListAdapter.ISelectionListener selectionListener) {

        mSelectionListener = selectionListener;

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mItems = items;
    }

    public void setItems(List<Object> items) {
        mItems = items;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final Object item = mItems.get(position);

        AGAImageChallengeFilterNativeListAdapter.ViewHolder holder;

        boolean recreateView = false;
        // A recycled view is reused only for a section whose holder found a section view; filter
        // rows always get a freshly inflated view.
        if (view == null) {
            view = doInflationForItem(item, viewGroup);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AGAImageChallengeFilterNativeListAdapter.ViewHolder) view.getTag();
            if (item instanceof AMListSection) {
                if (holder.sectionView == null) {
                    recreateView = true;
                }
            } else if (item instanceof AGAImageChallengeFilterPlusStyle){
                AGAImageChallengeFilterPlusStyle filterPlusStyleItem =
                        (AGAImageChallengeFilterPlusStyle)item;
                // filter items are always inflated anew
                recreateView = true;
            }

            if (recreateView) {
                view = doInflationForItem(item, viewGroup);
                holder = new AGAImageChallengeFilterNativeListAdapter.ViewHolder(view);
                view.setTag(holder);
            }
        }

        if (item instanceof  AGAImageChallengeFilterPlusStyle) {
            view.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Single choice: every filter item in the list is unchecked before the tapped
                    // one is checked, and notifyDataSetChanged redraws all rows from those flags.
                    for (Object i : mItems) {
                        if (i instanceof AGAImageChallengeFilterPlusStyle) {
                            (((AGAImageChallengeFilterPlusStyle) i)).checked = false;
                        }
                    }

                    (((AGAImageChallengeFilterPlusStyle)item)).checked = true;

                    notifyDataSetChanged();

                    if (mSelectionListener != null) {
                        mSelectionListener.onSelectionChanged(position);
                    }
                }
            }));
        }

        populateViews(holder, position);

        return view;
    }

    /**
     * Only the two known item types have a layout; any other item yields null and building the
     * ViewHolder from it fails, so the list must hold only these types.
     */
    private View doInflationForItem(Object item, ViewGroup viewGroup) {
        if (item instanceof AMListSection) {
            return mLayoutInflater.inflate(R.layout.view_section_container_filter_nativelist_item, viewGroup, false);
        } else if (item instanceof AGAImageChallengeFilterPlusStyle) {
            return mLayoutInflater.inflate(R.layout.view_image_challenge_filter_default_container_nativelist_item, viewGroup, false);
        }
        return null;
    }

    private void populateViews(AGAImageChallengeFilterNativeListAdapter.ViewHolder holder, int position) {
        final Object item = mItems.get(position);

        AMListSection sectionItem = null;
        AGAImageChallengeFilterPlusStyle filterItemPlusStyle = null;
        if (item instanceof AMListSection) {
            sectionItem = (AMListSection)item;
            // Sections are bound with no section style.
            holder.sectionView.setItem(sectionItem, null);
        } else if (item instanceof AGAImageChallengeFilterPlusStyle) {
            filterItemPlusStyle = (AGAImageChallengeFilterPlusStyle) item;
            holder.defaultView.setItem(filterItemPlusStyle.filter, filterItemPlusStyle.style, null);
            holder.defaultView.setChecked(filterItemPlusStyle.checked);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private class ViewHolder {
        public final AMListSectionViewTopDiv sectionView;
        public final AGAImageChallengeFilterDefaultView defaultView;

        /**
         * findViewById returns null when the inflated layout lacks the id; getView relies on a
         * null sectionView to spot a view it can't reuse for a section.
         */
        public ViewHolder(View view) {
            sectionView = (AMListSectionViewTopDiv) view.findViewById(R.id.view_section_container_view);
            defaultView = (AGAImageChallengeFilterDefaultView) view.findViewById(R.id.view_image_challenge_filter_default_item_container_view);
        }
    }

    /**
     * Data for one filter row: the filter map and item style go to the row view, and checked holds
     * the selection that the click handler updates.
     */
    public static class AGAImageChallengeFilterPlusStyle {
        public String styleName;
        public boolean checked;
        public Map<String, Object> filter;
        public AMItemStyle style;
    }
}
