/*
 * Drives a multi-choice question filter list that mixes section headers and filter rows
 * (AGAQuestionFilterPlusStyle). The selection is a set of filter "_id" values that the caller
 * supplies and that is kept by reference. Tapping a filter row toggles its id in that set,
 * refreshes all rows and tells the listener the filter and its new state. getView reuses a
 * recycled row only when its ViewHolder already holds the view the item type needs. populateViews
 * sets each filter's checked state from the set, and getSelectedFilters returns that same live
 * set.
 */
package com.evnotra.aao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.ui.view.AGAQuestionFilterView;
import com.evnotra.ammoshell.model.AMFilterListSection;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.view.AMListSectionViewTopDiv;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AGAQuestionFilterNativeListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Object> mItems = new ArrayList<>();
    /**
     * Replaced by the constructor argument as given, not copied, so toggles here also change the
     * caller's set and the other way round.
     */
    private Set<String> mSelectedFilterIds = new HashSet<>();
    private AGAMainMenu mMenuItem;
    private ISelectionListener mSelectionListener;

    public AGAQuestionFilterNativeListAdapter(Context context, List<Object> items, AGAMainMenu menuItem,
                                              Set<String> commaSeparatedFilterIds, ISelectionListener selectionListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mItems = items;

        mMenuItem = menuItem;
        mSelectedFilterIds = commaSeparatedFilterIds;

        mSelectionListener = selectionListener;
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

        ViewHolder holder;

        boolean recreateView = false;
        if (view == null) {
            view = doInflationForItem(item, viewGroup);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // Reuse requires the holder field for this item type to be non-null; otherwise a fresh
            // view with the right layout is inflated and tagged.
            if (item instanceof AMListSection) {
                if (holder.sectionView == null) {
                    recreateView = true;
                }
            } else if (item instanceof AGAQuestionFilterPlusStyle){
                if (holder.filterView == null) {
                    recreateView = true;
                }
            }

            if (recreateView) {
                view = doInflationForItem(item, viewGroup);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
        }

        if (item instanceof  AGAQuestionFilterPlusStyle) {
            view.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the filter, e.g. with {a, b} selected, tapping filter a leaves {b}
                    // and reports checked false. The filter's "_id" must be a String for the cast.
                    AGAQuestionFilterPlusStyle filterItem = (AGAQuestionFilterPlusStyle)item;
                    String filterId = (String) filterItem.filter.get("_id");

                    if (!mSelectedFilterIds.contains(filterId)) {
                        mSelectedFilterIds.add(filterId);
                    } else {
                        mSelectedFilterIds.remove(filterId);
                    }

                    // Redraws all rows so their checked states follow the set before the listener
                    // runs.
                    notifyDataSetChanged();
                    if (mSelectionListener != null) {
                        mSelectionListener.onSelectionChanged(filterItem.filter, mSelectedFilterIds.contains(filterId));
                    }
                }
            }));
        }

        populateViews(holder, position);

        return view;
    }

    /**
     * Any item that is neither a section nor a filter gets null here, so the list must hold only
     * those two types.
     */
    private View doInflationForItem(Object item, ViewGroup viewGroup) {
        if (item instanceof AMListSection) {
            return mLayoutInflater.inflate(R.layout.view_section_container_filter_nativelist_item, viewGroup, false);
        } else if (item instanceof AGAQuestionFilterPlusStyle) {
            return mLayoutInflater.inflate(R.layout.view_question_filter_container_nativelist_item, viewGroup, false);
        }
        return null;
    }

    private void populateViews(ViewHolder holder, int position) {
        final AMFilterListSection sectionItem;
        final AGAQuestionFilterPlusStyle filterItemPlusStyle;
        final Object item = mItems.get(position);

        // Sections are bound only when they are an AMFilterListSection; their style is looked up
        // from the factory by the section's itemStyle.
        if (item instanceof AMFilterListSection) {
            sectionItem = (AMFilterListSection)item;
            AMSectionStyle sectionStyle = AMScreenFactory.getInstance().getSectionStyleDbModel
                    (sectionItem.itemStyle);
            holder.sectionView.setItem(sectionItem, sectionStyle);
        } else if (item instanceof AGAQuestionFilterPlusStyle) {
            filterItemPlusStyle = (AGAQuestionFilterPlusStyle) item;
            holder.filterView.setItem(filterItemPlusStyle.filter, filterItemPlusStyle.style, null);
            holder.filterView.setChecked(mSelectedFilterIds.contains(filterItemPlusStyle.filter.get("_id")));
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Returns the live set, not a snapshot, so later taps keep changing it.
     */
    public Set<String> getSelectedFilters() {
        return mSelectedFilterIds;
    }

    private class ViewHolder {
        public final AMListSectionViewTopDiv sectionView;
        public final AGAQuestionFilterView filterView;

        public ViewHolder(View view) {
            sectionView = (AMListSectionViewTopDiv) view.findViewById(R.id.view_section_container_view);
            filterView = (AGAQuestionFilterView) view.findViewById(R.id.view_question_filter_item_container_view);
        }
    }

    public static class AGAQuestionFilterPlusStyle {
        public String styleName;
        public Map<String, Object> filter;
        public AMListSection section;
        public AMItemStyle style;
    }

    public interface ISelectionListener {
        /**
         * checked is the state after the tap, read back from the set.
         */
        public void onSelectionChanged(Map<String, Object> item, boolean checked);
    }
}
