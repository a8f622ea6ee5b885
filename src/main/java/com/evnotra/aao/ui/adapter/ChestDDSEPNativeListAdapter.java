/*
 * Renders a mixed list of section headers (AMListSection) and menu rows (AGAMainMenuPlusStyle),
 * where a menu row's style name picks one of three layouts. getView reuses a recycled row only
 * when it already holds the custom view the item needs, and inflates a new one otherwise. The
 * ViewHolder caches the view lookups, and populateViews binds the data. Clicking a menu row
 * notifies the MenuClickListener. It then either opens the login screen for anonymous users or
 * calls openQuestions, which opens the target screen with the menu and its provider parameters.
 */
package com.evnotra.aao.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.AGAProgressItemStyle;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.aao.ui.view.AGADDSEPDefaultView;
import com.evnotra.aao.ui.view.AGADDSEPProgressLabeledView;
import com.evnotra.aao.ui.view.AGADDSEPProgressView;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.view.AMListSectionView;
import com.melronex.bend.BendUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChestDDSEPNativeListAdapter extends BaseAdapter {

    /**
     * Replaced by reference in the constructor and in setItems; entries are either AMListSection
     * or AGAMainMenuPlusStyle.
     */
    private List<Object> mItems = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private final MenuClickListener mClickListener;

    public interface MenuClickListener{
        void onClick(AGAMainMenu menu, String screen);
    }

    public ChestDDSEPNativeListAdapter(final Context context, List<Object> items, MenuClickListener mClickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        mItems = items;
        this.mClickListener = mClickListener;
    }

    public void setItems(List<Object> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {

        // No row is enabled as a list item, so the list itself dispatches no clicks; menu rows
        // handle clicks through the listener set in getView.
        return false;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        boolean needsInflation = false;

        final Object item = mItems.get(position);

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = doInflationForItem(item, parent);

            if (convertView == null) {
                // An item of an unknown style or type gets an empty placeholder View; all its
                // ViewHolder fields are then null.
                convertView = new View(mContext);
            }

            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

            if (item instanceof AMListSection) {
                // section rows are always inflated anew
                needsInflation = true;
            } else if (item instanceof AGAMainMenuPlusStyle) {

                AGAMainMenuPlusStyle hm = (AGAMainMenuPlusStyle) item;

                // A null field means the recycled view was inflated for a different layout, so it
                // cannot show this style.
                if ((TextUtils.equals("qa-home-list-default", hm.styleName))
                        && (viewHolder.defaultView == null)) {
                    needsInflation = true;
                } else if ((TextUtils.equals("qa-home-list-progress", hm.styleName))
                        && (viewHolder.progressView == null)) {
                    needsInflation = true;
                } else if ((TextUtils.equals("qa-home-list-progress-labeled", hm.styleName))
                        && (viewHolder.progressLabeledView == null)) {
                    needsInflation = true;
                }
            }

            if (needsInflation) {

                convertView = doInflationForItem(item, parent);

                viewHolder = new ViewHolder(convertView);

                convertView.setTag(viewHolder);
            }
        }

        if (item instanceof AGAMainMenuPlusStyle) {

            // Set on every bind, because a recycled view would otherwise keep the listener of its
            // previous item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AGAMainMenuPlusStyle item2 = (AGAMainMenuPlusStyle) item;
                    AMListSection section = item2.section;

                    String screen = null;

                    // Nothing happens when the section template names no screen; a screen on the
                    // menu itself overrides the template's screen.
                    if (section.itemTemplate.screen != null) {

                        if (item2.menu.screen != null) {
                            screen = item2.menu.screen;
                        } else {
                            screen = section.itemTemplate.screen;
                        }

                        // The listener is notified before the login check, so it fires even when
                        // the login screen opens instead.
                        if (mClickListener != null) {
                            mClickListener.onClick(item2.menu, screen);
                        }

                        // login is required only for selected list of screens
                        if(BendUser.getCurrentUser() != null
                                && ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous()
                                && !item2.menu.contentType.equals("question")
                                && !item2.menu.contentType.equals("chapter")
                                && !item2.menu.title.equals("Sample Questions")
                                && !item2.menu.contentType.equals("notes")
                                && !item2.menu.contentType.equals("favorites")
                                && !item2.menu.contentType.equals("about")){
                            AMScreenFactory
                                    .getInstance()
                                    .openScreenUrlWithResult(mContext, "login", null, 1111);
                        } else {
                            //open screen
                            openQuestions(item2.menu, screen);
                        }
                    }
                }
            });
        }

        populateViews(viewHolder, position);

        return convertView;
    }

    /**
     * contentType must be non-null, since equals is called on it. For example, id "7", title "Part
     * One" and contentType "chapter" give {item.id}=7, both urlencode keys set to "Part%20One",
     * contentType=chapter and collectionID=7. The id and title keys are added only when id is
     * non-null.
     */
    public void openQuestions(final AGAMainMenu menu, String screen){
        AMScreenFactory.getInstance().openScreenUrl(mContext, screen, new HashMap<String,Object>(){
            {
                put("menu", menu);
                put("provider_params", new HashMap<String,String>(){
                    {
                        if(menu.id != null) {
                            put("{item.id}", menu.id);
                            put("{item.title|urlencode}", Uri.encode(menu.title));
                            put("{item.name|urlencode}", Uri.encode(menu.title));
                        }
                        if(menu.screen != null)
                            put("{item.screen}",menu.screen);
                        put("contentType", menu.contentType);

                        if(menu.contentType.equals("taxonomy")) {
                            put("taxonomyName", menu.title);
                            put("taxonomyID", menu.id);
                        } else if(menu.contentType.equals("chapter")){
                            put("collectionID", menu.id);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null for a menu row with an unrecognized style name; getView then substitutes a
     * placeholder view.
     */
    private View doInflationForItem(Object item, ViewGroup parent) {

        View view = null;

        if (item instanceof AMListSection) {
            view = mLayoutInflater.inflate(R.layout.view_section_container_nativelist_item, parent, false);
        } else if (item instanceof AGAMainMenuPlusStyle) {

            AGAMainMenuPlusStyle hm = (AGAMainMenuPlusStyle) item;

            if (TextUtils.equals("qa-home-list-default", hm.styleName)) {
                view = mLayoutInflater.inflate(R.layout.view_ddsep_default_container_nativelist_item, parent, false);
            } else if (TextUtils.equals("qa-home-list-progress", hm.styleName)) {
                view = mLayoutInflater.inflate(R.layout.view_ddsep_progress_container_nativelist_item, parent, false);
            } else if (TextUtils.equals("qa-home-list-progress-labeled", hm.styleName)) {
                view = mLayoutInflater.inflate(R.layout.view_ddsep_progress_labeled_container_nativelist_item, parent, false);
            }
        }

        return view;
    }

    private void populateViews(ViewHolder viewHolder, int position) {

        Object item = mItems.get(position);

        if (item instanceof AMListSection) {

            AMListSection item2 = (AMListSection) item;

            // The section style is looked up by the section's itemStyle name.
            AMSectionStyle sectionStyle = AMScreenFactory.getInstance().getSectionStyleDbModel(item2.itemStyle);

            viewHolder.sectionView.setItem(item2, sectionStyle);
        } else if (item instanceof AGAMainMenuPlusStyle) {

            AGAMainMenuPlusStyle hm = (AGAMainMenuPlusStyle) item;

            if (TextUtils.equals("qa-home-list-default", hm.styleName)) {

                // The default view gets no section; the two progress views get the section and the
                // style wrapped in AGAProgressItemStyle.
                viewHolder.defaultView.setItem(hm.menu, hm.style, null);

            } else if (TextUtils.equals("qa-home-list-progress", hm.styleName)) {

                viewHolder.progressView.setItem(hm.menu, new AGAProgressItemStyle(hm.style), hm.section);
            } else if (TextUtils.equals("qa-home-list-progress-labeled", hm.styleName)) {

                viewHolder.progressLabeledView.setItem(hm.menu, new AGAProgressItemStyle(hm.style), hm.section);
            }
        }
    }

    /**
     * Looks up all four view ids on every row. Only the ids present in the inflated layout are
     * non-null, and getView uses that to tell which layout a recycled row has.
     */
    private class ViewHolder {

        final AMListSectionView sectionView;
        final AGADDSEPDefaultView defaultView;
        final AGADDSEPProgressView progressView;
        final AGADDSEPProgressLabeledView progressLabeledView;

        public ViewHolder(View view) {

            sectionView = (AMListSectionView) view.findViewById(R.id.view_section_container_view);

            defaultView = (AGADDSEPDefaultView) view.findViewById(R.id.view_ddsep_default_item_container_view);

            progressView = (AGADDSEPProgressView) view.findViewById(R.id.view_ddsep_progress_item_container_view);

            progressLabeledView = (AGADDSEPProgressLabeledView) view.findViewById(R.id.view_ddsep_progress_labeled_item_container_view);
        }
    }

    public static class AGAMainMenuPlusStyle {

        /**
         * Chooses the layout and binder: "qa-home-list-default", "qa-home-list-progress" or
         * "qa-home-list-progress-labeled".
         */
        public String styleName;
        public AMItemStyle style;
        public AMListSection section;
        public AGAMainMenu menu;
    }
}
