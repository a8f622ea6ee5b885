/*
 * Shows a list of topics, each drawn by a reusable topic view, and opens a follow-up screen when a
 * row is tapped. The row count comes from `mItems.deepSize()`, and each position is fetched with
 * `mItems.get(position)`. Each row is inflated once and reused through a `ViewHolder` stored in
 * its tag. A tapped row first goes to the optional `MenuClickListener` and then to
 * `openQuestions`, which passes the screen factory a parameter map built from the topic. All rows
 * share one `section` object, so binding a row also writes into that object.
 */
package com.evnotra.aao.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.ammoshell.model.AMDeepTopicsList;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.model.AMTopic;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.view.AMListTopicView;

import java.util.HashMap;

/**
 * ListView adapter for topic items
 */
public class ChestTopicsNativeListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The constructor always overwrites this initial empty list with its `items` argument.
     */
    private AMDeepTopicsList mItems = new AMDeepTopicsList();
    private final MenuClickListener mClickListener ;
    /**
     * Shared by every row. `itemTemplate.screen` names the screen a tap opens, `itemStyle` picks
     * the section style, and `header` is rewritten on every bind.
     */
    public AMListSection section;
    public String styleName;
    public AMItemStyle style;


    /**
     * Receives the tapped topic and the target screen name, and is called just before the screen
     * itself is opened.
     */
    public interface MenuClickListener {
        void onClick(AMTopic topic, String screenName);
    }


    public ChestTopicsNativeListAdapter(
            Context context,
            AMDeepTopicsList items,
            MenuClickListener clickListener,
            String styleName,
            AMItemStyle style,
            AMListSection section
            ){
        this.mContext =context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mItems = items;
        this.mClickListener = clickListener;
        this.section = section;
        this.styleName = styleName;
        this.style = style;
    }

    /**
     * Swaps in a new list and notifies the ListView, so it asks again for the count and for every
     * visible row.
     */
    public void setItems(AMDeepTopicsList items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Positions 0 to `deepSize()-1` are handed to `get()` in both `getItem` and `getView`.
        return mItems.deepSize();
    }

    @Override
    public AMTopic getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable after `setItems` replaces the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AMTopic item = mItems.get(position);
        ViewHolder viewHolder;
        // A fresh row is inflated only when there is no recycled view; a recycled view already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = doInflationForItem(parent);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is replaced on every bind, because a recycled row would otherwise keep a
        // listener that captured the topic it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Make sure there is a screen defined
                if (ChestTopicsNativeListAdapter.this.section.itemTemplate.screen != null) {
                    String screenName = ChestTopicsNativeListAdapter.this.section.itemTemplate.screen;
                    ChestTopicsNativeListAdapter.MenuClickListener clickListener = ChestTopicsNativeListAdapter.this.mClickListener;
                    if (clickListener != null) {
                        ChestTopicsNativeListAdapter.this.mClickListener.onClick(item, screenName);
                    }
                    // Runs whether or not an external listener is set, and always after that
                    // listener.
                    openQuestions(item, screenName);
                }
            }
        });
        populateViews(viewHolder, item);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled as a list item, so the ListView's own item selection and clicks
        // stay off. Taps reach only the click listener set on the row view in `getView`.
        return false;
    }

    /**
     * Topics with a total of zero never open a screen.
     */
    public void openQuestions(final AMTopic topic,final String screenName) {
        if (topic.getTotal() == 0)
        return;
        AMScreenFactory factory = AMScreenFactory.getInstance();
        // The map is filled by an instance initializer of an anonymous `HashMap` subclass. It
        // carries the `menu` descriptor, the raw `topic` and a `provider_params` map.
        factory.openScreenUrl(this.mContext, screenName, new HashMap<String, Object>() {
            {
                AGAMainMenu menuItem = new AGAMainMenu();
                menuItem.contentType = "taxonomy";
                menuItem.countString = String.valueOf(topic.getTotal());
                menuItem.screen = screenName;
                menuItem.id = topic.get_id();
                menuItem.title = topic.getName();
                menuItem.userValues = new HashMap<>(topic.userValues);
                // `topicIds` starts with the topic's own id. When the topic has children, a comma
                // and `getChilderIds()` are added, giving for example "t1," followed by the child
                // ids.
                StringBuilder topicIds = new StringBuilder(topic.get_id());
                if (topic.getChildren() != null && topic.getChildren().size() > 0 && topic.getTotal() != 0) {
                    topicIds.append(",");
                    topicIds.append(topic.getChilderIds());
                }
                put("menu", menuItem);
                put("topic", topic);
                // The keys are placeholder tokens, such as `{item.id}`, mapped to their values.
                // The title token and the name token both get the URL-encoded topic name.
                put("provider_params", new HashMap<String, String>() {
                    {
                        put("{item.id}", topic.get_id());
                        put("{item.title|urlencode}", Uri.encode(topic.getName()));
                        put("{item.name|urlencode}", Uri.encode(topic.getName()));
                        put("{item.screen}", screenName);
                        put("contentType", menuItem.contentType);
                        put("taxonomyName", menuItem.title);
                        put("topicIds", topicIds.toString());
                        put("taxonomyID", menuItem.id);
                    }
                });
            }
        });
    }

    private View doInflationForItem(ViewGroup parent) {
        // `attachToRoot` is false: the parent only supplies layout params, and the ListView adds
        // the row itself.
        return mLayoutInflater.inflate(R.layout.view_topic_container_nativelist_item, parent, false);
    }


    /**
     * Keeps the topic view found in a row, so `findViewById` runs only once per inflated row.
     */
    private class ViewHolder {
        final AMListTopicView topicView;

        public ViewHolder(View containerView) {
            topicView = (AMListTopicView) containerView.findViewById(R.id.view_section_container_view);
        }
    }

    private void populateViews(ViewHolder vh, AMTopic data){
        AMScreenFactory factory = AMScreenFactory.getInstance();
        // The section style is looked up again on every bind, using the section's `itemStyle`
        // name.
        AMSectionStyle sectionStyle = factory.getSectionStyleDbModel(this.section.itemStyle);
        // set data
        this.section.header = data.getName();

        // The topic view gets the shared section, whose header has just been set to this topic's
        // name.
        vh.topicView.setItem(this.section,sectionStyle,data);
    }
}
