/*
 * Screen fragment that lists the main menu of one product, grouped under the sections of the
 * screen's content model. onCreate takes the product id from the data source path and gives it to
 * the menu and attempts endpoints, whose later queries depend on it. loadData runs two chained
 * background tasks. LoadDataAsyncTask gathers and filters the menu items into mMenuItems and
 * assessments, and its onPostExecute starts DisplayAsyncTask. DisplayAsyncTask groups those items
 * under matching sections and hands the flat list to the adapter. Both tasks show the progress bar
 * while they run.
 */
package com.evnotra.aao.seek;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evnotra.aao.data.sync.provider.ChestMenuEndpoint;
import com.evnotra.aao.data.sync.provider.ChestUserAttemptsEndpoint;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.ui.adapter.ChestDDSEPNativeListAdapter;
import com.evnotra.aao.ui.main.view.ScreenFragment;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.AMScreenFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SeekFragment extends ScreenFragment {

    private List<AGAMainMenu> assessments = new ArrayList<>();
    private List<AGAMainMenu> mMenuItems = new ArrayList<>();

    private AGAMainMenu clickedMenu;
    private String clickedScreen;

    /**
     * Only records the last item and data source that the adapter reports as clicked.
     */
    private ChestDDSEPNativeListAdapter.MenuClickListener menuClickListener = new ChestDDSEPNativeListAdapter.MenuClickListener() {

        @Override
        public void onClick(AGAMainMenu item, String dataSrc) {
            clickedMenu = item;
            clickedScreen = dataSrc;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first path segment is used; for example, a data source whose path is /p42/menu
        // gives product id p42. With no path segments, neither endpoint is updated.
        List<String> products = Uri.parse(mContentModel.dataSrc).getPathSegments();
        if (products != null && products.size() > 0) {
            String mProductId = products.get(0);
            ChestMenuEndpoint.getInstance(getActivity()).setProductId(mProductId);
            ChestUserAttemptsEndpoint.getInstance(getActivity()).setProductId(mProductId);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void loadData() {
        new LoadDataAsyncTask().execute();
    }

    class LoadDataAsyncTask extends AsyncTask<Void, Void, List<AGAMainMenu>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<AGAMainMenu> doInBackground(Void... voids) {
            // A detached fragment yields null, and onPostExecute then finishes the host activity
            // if one is still attached.
            if (getActivity() == null) {
                return null;
            }

            ChestMenuEndpoint endpoint = ChestMenuEndpoint.getInstance(getActivity());
            List<AGAMainMenu> menuItems = new ArrayList<>();
            List<AGAMainMenu> examTypeMenuItems = endpoint.examTypeContents();

            if (examTypeMenuItems.size() > 0) {
                menuItems.addAll(examTypeMenuItems);
            }

            HashMap<String, Object> map = endpoint.getProduct();
            // The question-type entry is added only when the string form of the product's
            // showAllQuestions value equals "1".
            if(map!=null && map.get("showAllQuestions") != null && map.get("showAllQuestions").toString().equals("1")) {
                menuItems.add(endpoint.questionTypeContents());
            }
            String mCollectionType = null;
            if(map!=null && map.containsKey("collectionType")) {
                mCollectionType = map.get("collectionType").toString();
            }
            // The replacement edits the shared section objects in place, so after the first run
            // the placeholder is gone and later runs leave the headers as they are. With no
            // collectionType, the placeholder stays.
            for(AMListSection listSection : (List<AMListSection>) mContentModel.sections) {
                if(listSection.header!=null && listSection.header.contains("{screen.collectionType}") && mCollectionType!=null) {
                    listSection.header = listSection.header.replace("{screen.collectionType}", mCollectionType);
                }
            }

            // The order of these calls sets the displayed order of items that share a content
            // type.
            menuItems.addAll(endpoint.chapterTypeContents());
            menuItems.addAll(endpoint.taxonomiesContent());
            // Kept in a field because DisplayAsyncTask drops assessment sections when this list is
            // empty.
            assessments = endpoint.assessmentTypeContents();
            if (assessments.size() > 0) {
                menuItems.addAll(assessments);
            }
            menuItems.add(endpoint.favoritesTypeContents());
            menuItems.add(endpoint.allNotesTypeContents());
            menuItems.addAll(endpoint.pagesContent());
            endpoint.filterMainMenuAccordingAttempts(menuItems, ChestUserAttemptsEndpoint.getInstance(getActivity()).existingUserAttempts(), endpoint.getAvailableQuestions());
            return menuItems;
        }

        @Override
        protected void onPostExecute(List<AGAMainMenu> menuItems) {
            super.onPostExecute(menuItems);
            mProgressBar.setVisibility(View.GONE);

            if (menuItems != null) {
                mMenuItems = menuItems;
                new DisplayAsyncTask().execute();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    class DisplayAsyncTask extends AsyncTask<Void, Void, ArrayList<Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params) {
            // With no menu items the adapter gets an empty list, without even the footer.
            if (mContentModel != null && mMenuItems.size() > 0) {
                ArrayList<Object> items = new ArrayList<>();
                ArrayList<AGAMainMenu> remainingMenus = new ArrayList<>(mMenuItems);
                for (AMListSection section : (List<AMListSection>) mContentModel.sections) {
                    // Sections whose predicate mentions assessment are left out entirely when the
                    // product has no assessments. Every other section is added as a header and
                    // kept only if some item matches below.
                    if (section.predicate != null && section.predicate.contains("assessment")) {
                        if (assessments.size() <= 0) {
                            continue;
                        }
                        items.add(section);
                    } else {
                        items.add(section);
                    }
                    // Counting before matching lets the check after the loop tell whether this
                    // section gained any item.
                    int sizeBefore = items.size();
                    // Iterating over a copy lets matched items be removed from remainingMenus
                    // without a ConcurrentModificationException. Each item lands under the first
                    // section that claims it, and items that no section claims are not shown.
                    ArrayList<AGAMainMenu> candidates = new ArrayList<>(remainingMenus);
                    if (section.predicate != null) {
                        // The predicate names the content types as quoted, comma-separated values
                        Matcher matcher = Pattern.compile("'.*'").matcher(section.predicate);
                        // The match is greedy, from the first quote to the last. For example,
                        // contentType IN ('chapter','exam') yields 'chapter','exam', which splits
                        // into chapter and exam once the quotes are stripped; spaces around the
                        // commas would stay in the values and prevent a match.
                        if (matcher.find()) {
                            for (String quotedType : matcher.group(0).split(",")) {
                                String contentType = quotedType.replaceAll("'", "");
                                for (AGAMainMenu menu : candidates) {
                                    if (TextUtils.equals(menu.contentType, contentType)) {
                                        // Style fields are filled only when the section names an
                                        // item style; otherwise the wrapper carries just the menu.
                                        ChestDDSEPNativeListAdapter.AGAMainMenuPlusStyle style = new ChestDDSEPNativeListAdapter.AGAMainMenuPlusStyle();
                                        style.menu = menu;
                                        if (section.itemStyle != null) {
                                            style.styleName = section.itemStyle;
                                            style.style = AMScreenFactory.getInstance().getItemStyleDbModel(section.itemStyle);
                                            style.section = section;
                                        }
                                        items.add(style);
                                        remainingMenus.remove(menu);
                                    }
                                }
                            }
                        }
                    }
                    // Drop sections that received no menu items
                    if (sizeBefore == items.size()) {
                        // Sections without a predicate always end up here, since nothing can be
                        // matched for them.
                        items.remove(section);
                    }
                }
                // A trailing section with only a header height of 30 ends every non-empty list.
                AMListSection footer = new AMListSection();
                footer.headerHeight = 30.0F;
                items.add(footer);
                return items;
            } else {
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Object> objects) {
            super.onPostExecute(objects);
            mProgressBar.setVisibility(View.GONE);

            // The first result creates the adapter. Later results, such as after another loadData,
            // only replace its items; a result for a fragment already left before its first one is dropped.
            if (mNativeListView.getAdapter() == null && getActivity() != null && !getActivity().isFinishing()) {
                mListAdapter = new ChestDDSEPNativeListAdapter(getActivity(), objects, menuClickListener);
                mNativeListView.setAdapter(mListAdapter);
            } else if (mListAdapter != null) {
                ((ChestDDSEPNativeListAdapter) mListAdapter).setItems(objects);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the host's options menu each time this screen returns to the foreground.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    protected void setupNativeListView() {
    }
}
