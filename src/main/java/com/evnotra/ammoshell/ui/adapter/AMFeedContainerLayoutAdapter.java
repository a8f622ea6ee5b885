/*
 * Feeds one feed section's items, each a string-keyed map, into a RecyclerView. It picks a row
 * layout from the section's style and wires taps to navigation, an app launch or a feedback mail.
 * setItems stores the context, item list and style models, and it must run before any binding,
 * because getItemViewType and onBindViewHolder read the section model. getItemViewType turns the
 * style name into a FeedItemType code, and onCreateViewHolder turns that code into a layout that
 * holds an AMFeedView. onBindViewHolder fills that view and attaches a click listener chosen by
 * the item's "screen" or "action" key. Each bind and each tap is also reported to the
 * AMApplication analytics hooks.
 */
package com.evnotra.ammoshell.ui.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotra.ammoshell.AMApplication;
import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.view.feed.AMFeedView;
import com.evnotra.ammoshell.utils.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base feed container adapter
 */
public class AMFeedContainerLayoutAdapter extends RecyclerView.Adapter<AMFeedContainerLayoutAdapter.ViewHolder> {

    /**
     * Starts as an empty list, so getItemCount returns 0 and nothing is bound before setItems
     * supplies the models that the bind path dereferences.
     */
    protected List<Map<String, Object>> mItems = new ArrayList<>();
    protected AMItemStyle mItemStyleModel;
    protected AMSectionStyle mSectionStyleModel;
    protected Context mContext;
    protected AMFeedSection mSectionModel;

    /**
     * Integer codes used as RecyclerView view types: getItemViewType returns them and
     * onCreateViewHolder matches on them, so each code must stay unique.
     */
    private enum FeedItemType {
        OTHER(0), SOCIAL_HOME(1), BANNER_CAROUSEL_CELL(2),
        NOTIFICATION_CELL(3), PROFILE_CAROUSEL_CELL_OTHER_AGA_APPS(4),
        IMAGE_CAROUSEL_CELL(5), ATTR_TEXT_CELL(6), PLAIN_CELL_JOURNAL(7),
        PLAIN_CELL_AUTHOR(8), PLAIN_CELL_REF(9), FEED_V3(10), MOSAIC_CELL(11),
        COURSES_CAROUSEL_CELL(12), TEXT_BOLD_CELL(13), TEXT_CELL(14), FEED_PROGRESS_CONTENT(15),
        FEED_TWEETS(16), PROFILE_CAROUSEL_CELL_AMMO_APPS(17);

        private int type;

        FeedItemType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show only
     * after another notify call. notifyDataSetChanged rebinds every visible row with the new style
     * models.
     */
    public void setItems(Context context, List<Map<String, Object>> items, AMItemStyle itemStyleModel, AMSectionStyle sectionStyle, AMFeedSection sectionModel) {
        mContext = context;
        mItems = items;
        mItemStyleModel = itemStyleModel;
        mSectionStyleModel = sectionStyle;
        mSectionModel = sectionModel;
        this.notifyDataSetChanged();
    }

    @Override
    public AMFeedContainerLayoutAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Every layout chosen here must contain a view with id view_feed_view that is an
        // AMFeedView, because ViewHolder casts it. Codes with no branch of their own, such as
        // OTHER and FEED_TWEETS, get view_feed_recyclingview_item.
        View view;
        if (viewType == FeedItemType.FEED_V3.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_v3_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.PLAIN_CELL_REF.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_plain_text_ref_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.PLAIN_CELL_AUTHOR.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_plain_text_authors_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.PLAIN_CELL_JOURNAL.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_text_and_icon_journals_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.ATTR_TEXT_CELL.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_attr_text_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.IMAGE_CAROUSEL_CELL.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_simple_image_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.PROFILE_CAROUSEL_CELL_AMMO_APPS.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_square_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.PROFILE_CAROUSEL_CELL_OTHER_AGA_APPS.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_square_recyclingview_item2, parent, false);
        } else if (viewType == FeedItemType.NOTIFICATION_CELL.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_notification_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.BANNER_CAROUSEL_CELL.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_banner_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.COURSES_CAROUSEL_CELL.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_courses_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.SOCIAL_HOME.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_social_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.MOSAIC_CELL.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_mosaic_image_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.TEXT_BOLD_CELL.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_text_bold_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.TEXT_CELL.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_text_recyclingview_item, parent, false);
        } else if (viewType == FeedItemType.FEED_PROGRESS_CONTENT.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_progress_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_recyclingview_item, parent, false);
        }
        return new ViewHolder(view);
    }

    /**
     * position must lie between 0 and getItemCount() - 1.
     */
    public Map<String, Object> getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Map<String, Object> item = mItems.get(position);
        // The item style wins over the section style, the same precedence getItemViewType uses, so
        // the style name passed to the view matches the layout it was inflated with.
        String style;
        if (mSectionModel.itemStyle != null) {
            style = mSectionModel.itemStyle;
        } else {
            style = mSectionModel.sectionStyle;
        }
        // userInfo belongs to the section style model shared by every row, so the style name is
        // written into that one model on each bind, not per item.
        if (mSectionStyleModel.userInfo == null) {
            mSectionStyleModel.userInfo = new HashMap<>();
        }
        mSectionStyleModel.userInfo.put("section_style_name", style);
        holder.feedView.setItem(item, mItemStyleModel, mSectionStyleModel);

        //handle click
        final String screen = (String) item.get("screen");
        if (!TextUtils.isEmpty(screen)) {
            holder.feedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // select tab by index
                    if (screen.startsWith("tab?index=")) {
                        Map<String, String> queryParams = AMScreenFactory.parseQueryString(Uri.parse("http://" + screen));
                        if (!queryParams.isEmpty()) {
                            // The tab index travels as an int extra on an app-defined broadcast
                            // action, and the broadcast is skipped when no query parameters were
                            // parsed.
                            Intent i = new Intent("com.evnotra.ammoshell.params.TAB_SELECTED_EVENT");
                            i.putExtra("com.evnotra.ammoshell.params.TAB_INDEX", Integer.parseInt(queryParams.get("index")));
                            mContext.sendBroadcast(i);
                        }
                    } else if (TextUtils.equals("fullscreen-image", (CharSequence) item.get("type"))) {
                        // handle full screen image
                        final ArrayList<String> urls = new ArrayList<>();
                        for (Map<String, Object> item : mItems) {
                            if (item.get("src") != null) {
                                urls.add((String) item.get("src"));
                            }
                        }
                        // The double-brace HashMap is an anonymous subclass filled in its
                        // initializer block.
                        AMScreenFactory.getInstance().openScreenUrl(mContext, screen, new HashMap<String, Object>() {{
                            put("urls", urls);
                            put("start_position", position);
                        }});
                    } else if (screen.startsWith("itunes?src=")) {
                        launchOrInstallApp(screen);
                    } else {
                        // default handling
                        defaultHandler(screen);
                    }
                    // Analytics - 'view' and 'click' widget analytics
                    AMApplication.getInstance().onViewWidget(mSectionModel, item);
                    AMApplication.getInstance().onSelectedWidget(mSectionModel, item);
                }
            });
        } else {
            // Reached only when the item has no screen.
            final Map action = (Map) item.get("action");
            if (action != null) {
                holder.feedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String actionName = (String) action.get("name");
                        // Only action names starting with "mailto:" do anything. The address is
                        // not read here, and sendFeedBack builds the message.
                        if (actionName != null && actionName.startsWith("mailto:")) {
                            try {
                                sendFeedBack();
                            } catch (PackageManager.NameNotFoundException e) {
                                Log.w("AMFeedContainrLayoutAdp", null, e);
                                Toast.makeText(mContext, "Unable to perform action.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            } else {
                // Holders are recycled, so a listener left from an earlier item must be cleared,
                // or this row would react to a tap as that item did.
                holder.feedView.setOnClickListener(null);
            }
        }

        // Tagging the row with its holder lets code that has only the item view get back to the
        // holder.
        holder.itemView.setTag(holder);
        // Analytics - 'saw' widget analytics
        AMApplication.getInstance().onSawWidget(mSectionModel, item);
    }

    /**
     * Adds provider_params only for sections whose className is "QAFeedProgressContentCell": a
     * screen like "content?_id=42" yields collectionID "42". Other sections open the screen with
     * an empty data map.
     */
    private void defaultHandler(String screen) {
        // default handling
        Map<String, Object> data = new HashMap<>();
        if (mSectionModel.className.equals("QAFeedProgressContentCell")) {
            final Uri uri = Uri.parse("http://" + screen);
            final String collectionID = uri.getQueryParameter("_id");
            Map<String, String> params = new HashMap<>();
            params.put("collectionID", collectionID);
            data.put("provider_params", params);
        }
        AMScreenFactory.getInstance().openScreenUrl(mContext, screen, data);
    }

    /**
     * The src parameter must itself be a URL whose id parameter names a package: src
     * "store?id=com.example.app" gives packageName "com.example.app". With no id it falls back to
     * defaultHandler, and with a package that is not installed it opens the screen with empty
     * data. Otherwise it starts that package's launcher activity.
     */
    private void launchOrInstallApp(String screen) {
        final Uri uri = Uri.parse("http://" + screen);
        String url = uri.getQueryParameter("src");
        final String packageName = Uri.parse(url).getQueryParameter("id");
        if (packageName == null) {
            // default handling
            defaultHandler(screen);
        } else if (!isPackageInstalled(mContext, packageName)) {
            Map<String, Object> data = new HashMap<>();
            AMScreenFactory.getInstance().openScreenUrl(mContext, screen, data);
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setComponent(new ComponentName(packageName, getMainActivity(mContext, packageName)));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that need not be an
            // Activity, and the app starts in its own task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        }
    }

    /**
     * Takes the class name from the package's launch intent, and returns null when the package has
     * no launcher entry.
     */
    private static String getMainActivity(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        final Intent intentToResolve = pm.getLaunchIntentForPackage(packageName);
        if (intentToResolve != null && intentToResolve.getComponent() != null)
            return intentToResolve.getComponent().getClassName();
        else
            return null;
    }

    /**
     * Counts a package as installed only when it has a launch intent that resolves to at least one
     * activity, so an installed package with no launcher entry counts as absent.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        final Intent intentToResolve = pm.getLaunchIntentForPackage(packageName);
        if (intentToResolve != null) {
            final List<ResolveInfo> results = pm.queryIntentActivities(intentToResolve, PackageManager.MATCH_DEFAULT_ONLY);
            return results.size() > 0;
        } else {
            return false;
        }
    }

    /**
     * Passes this app's versionName and versionCode to ShareHelper.sendFeedback; a
     * NameNotFoundException from the lookup goes to the caller.
     */
    protected void sendFeedBack() throws PackageManager.NameNotFoundException {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
        new ShareHelper().sendFeedback(mContext, "", pInfo.versionName, pInfo.versionCode);
    }


    @Override
    public int getItemViewType(int position) {
        String style;
        if (mSectionModel.itemStyle != null) {
            style = mSectionModel.itemStyle;
        } else {
            style = mSectionModel.sectionStyle;
        }
        if (style == null) {
            return FeedItemType.OTHER.getType();
        }
        switch (style) {
            case "AMPlainCell - Ref": {
                return FeedItemType.PLAIN_CELL_REF.getType();
            }
            case "AMPlainCell - Author": {
                return FeedItemType.PLAIN_CELL_AUTHOR.getType();
            }
            case "AMPlainCell - Journal": {
                return FeedItemType.PLAIN_CELL_JOURNAL.getType();
            }
            case "AMAttrTextCell": {
                return FeedItemType.ATTR_TEXT_CELL.getType();
            }
            case "AMImageCarouselCell": {
                return FeedItemType.IMAGE_CAROUSEL_CELL.getType();
            }
            case "AMProfileCarouselCell-AMMOApps": {
                return FeedItemType.PROFILE_CAROUSEL_CELL_AMMO_APPS.getType();
            }
            // Both style names share one view type and so one layout.
            case "AMProfileCarouselCell-OtherAGAApps":
            case "AMProfileCarouselCell-OtherCHESTApps": {
                return FeedItemType.PROFILE_CAROUSEL_CELL_OTHER_AGA_APPS.getType();
            }
            case "AMNotificationCell": {
                return FeedItemType.NOTIFICATION_CELL.getType();
            }
            case "AMBannerCarouselCell": {
                return FeedItemType.BANNER_CAROUSEL_CELL.getType();
            }
            case "AMEventCarouselCell-Courses": {
                return FeedItemType.COURSES_CAROUSEL_CELL.getType();
            }
            case "AMPlainCell-Social-Home": {
                return FeedItemType.SOCIAL_HOME.getType();
            }
            case "AMMosaicCell": {
                return FeedItemType.MOSAIC_CELL.getType();
            }
            case "AMTextCell-AMMOBold": {
                return FeedItemType.TEXT_BOLD_CELL.getType();
            }
            case "AMTextCell": {
                return FeedItemType.TEXT_CELL.getType();
            }
            case "QAFeedProgressContentCell": {
                return FeedItemType.FEED_PROGRESS_CONTENT.getType();
            }
            case "FeedTweets": {
                return FeedItemType.FEED_TWEETS.getType();
            }
            default: {
                if (mItems.get(position).get("thumbnailSrc") == null) {
                    return FeedItemType.FEED_V3.getType();
                }
                return FeedItemType.OTHER.getType();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Holds the AMFeedView found in the row layout; the cast throws ClassCastException if the
     * layout's view_feed_view is another type.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final AMFeedView feedView;

        public ViewHolder(View view) {
            super(view);
            feedView = (AMFeedView) view.findViewById(R.id.view_feed_view);
        }
    }
}
