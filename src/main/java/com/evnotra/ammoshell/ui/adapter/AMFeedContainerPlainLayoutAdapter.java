/*
 * Binds one section's items, each a string-keyed map, into rows whose layout is chosen by an
 * AMFeedPlainContainerView.PlainType code: news, social or tweet. setItems stores the list and
 * style models and rebinds every row. onBindViewHolder fills the row when its feed view is an
 * AMFeedView and makes a tap open the item's screen. Every bind and every tap is reported to the
 * AMApplication analytics hooks.
 */
package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotra.ammoshell.AMApplication;
import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.view.feed.AMFeedPlainContainerView;
import com.evnotra.ammoshell.ui.view.feed.AMFeedView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base feed container adapter
 */
public class AMFeedContainerPlainLayoutAdapter extends RecyclerView.Adapter<AMFeedContainerPlainLayoutAdapter.ViewHolder> {

    /**
     * Starts empty, so nothing is bound before setItems supplies the style and section models.
     */
    protected List<Map<String, Object>> mItems = new ArrayList<>();
    private AMItemStyle mItemStyleModel;
    private AMSectionStyle mSectionStyleModel;
    private Context mContext;
    private AMFeedSection mSectionModel;

    public void setItems(Context context, List<Map<String, Object>> items, AMItemStyle itemStyleModel, AMSectionStyle sectionStyle, AMFeedSection sectionModel) {
        this.mContext = context;
        this.mItems = items;
        this.mItemStyleModel = itemStyleModel;
        this.mSectionStyleModel = sectionStyle;
        this.mSectionModel = sectionModel;
        this.notifyDataSetChanged();
    }

    /**
     * Passes jamType on as the view type; itemType is not read.
     */
    public ViewHolder createViewHolder(ViewGroup parent, int jamType, int itemType) {
        return onCreateViewHolder(parent, jamType);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == AMFeedPlainContainerView.PlainType.NEWS.getIntType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_news_recyclingview_item, parent, false);
        } else if (viewType == AMFeedPlainContainerView.PlainType.SOCIAL.getIntType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_social_recyclingview_item, parent, false);
        } else if (viewType == AMFeedPlainContainerView.PlainType.TWEET.getIntType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_tweet_recyclingview_item, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Map<String, Object> item = mItems.get(position);
        // feedView is a plain View here, so item data is set only when the layout's view_feed_view
        // is an AMFeedView; other views still get the click listener.
        if (holder.feedView instanceof AMFeedView) {
            ((AMFeedView) holder.feedView).setItem(item, mItemStyleModel, mSectionStyleModel);
        }

        if (item.get("screen") != null) {
            holder.feedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the screen with null data, whereas the container adapter always passes
                    // a map.
                    AMScreenFactory.getInstance().openScreenUrl(mContext, (String) item.get("screen"), null);
                    // Analytics - 'view' and 'click' widget analytics
                    AMApplication.getInstance().onViewWidget(mSectionModel, item);
                    AMApplication.getInstance().onSelectedWidget(mSectionModel, item);
                }
            });
        } else {
            // Clears a listener left by the item previously shown in this recycled holder.
            holder.feedView.setOnClickListener(null);
        }

        holder.itemView.setTag(holder);
        // Analytics - 'saw' widget analytics
        AMApplication.getInstance().onSawWidget(mSectionModel, item);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    protected Context getContext() {
        return mContext;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View feedView;

        public ViewHolder(View view) {
            super(view);
            feedView = view.findViewById(R.id.view_feed_view);
        }
    }
}
