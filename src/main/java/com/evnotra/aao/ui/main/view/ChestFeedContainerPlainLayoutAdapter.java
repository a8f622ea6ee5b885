/*
 * Plain feed row adapter that adds tweet and footer entries to the base feed adapter. Each row is
 * a Map. createViewHolder sends footer maps to view type 1. onBindViewHolder fills tweet rows from
 * a Tweet parsed out of the JSON string stored under "tweet", and hands footers and maps without a
 * "type" key to the base binding.
 */
package com.evnotra.aao.ui.main.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.adapter.AMFeedContainerPlainLayoutAdapter;
import com.evnotra.ammoshell.ui.view.feed.AMFeedPlainContainerView;
import com.google.gson.Gson;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.BaseTweetView;

import java.util.Map;

final class ChestFeedContainerPlainLayoutAdapter extends AMFeedContainerPlainLayoutAdapter {

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType, int position) {
        Map item = mItems.get(position);
        ViewHolder viewHolder;
        // A map whose "type" is "footer" always gets view type 1, whatever viewType the caller
        // passed; all other maps keep the given type.
        if (item.containsKey("type") && "footer".equals(item.get("type").toString())) {
            viewHolder = onCreateViewHolder(parent, 1);
        } else {
            viewHolder = onCreateViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map item = mItems.get(position);
        if (!item.containsKey("type")) {
            super.onBindViewHolder(holder, position);
            return;
        }

        String type = item.get("type").toString();
        // Tweet rows hold the tweet as a JSON string, as HomeFragment.fetchTweets writes it, so
        // Gson parses it back before the tweet view is filled.
        if (type.equals("tweet")) {
            Gson gson = new Gson();
            BaseTweetView tweetView = (BaseTweetView) holder.feedView;
            final Tweet tweet = gson.fromJson(item.get("tweet").toString(), Tweet.class);
            tweetView.setTweet(tweet);
            tweetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking opens the in-app web browser screen modally, with the tweet's id
                    // appended to an already URL-encoded status link.
                    String webBrowserUrl = "webbrowser?scope=widget&modal=1&src=https%3A%2F%2Ftwitter.com%2Fexamplefeed%2Fstatus%2F" + tweet.idStr;
                    AMScreenFactory.getInstance().openScreenUrl(getContext(), webBrowserUrl, null);
                }
            });
        } else if (type.equals("footer")) {
            super.onBindViewHolder(holder, position);
        }
    }
}
