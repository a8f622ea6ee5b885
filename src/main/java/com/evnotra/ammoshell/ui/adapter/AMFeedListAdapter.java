/*
 * Lists feed sections as rows of two kinds, one row per AMFeedSection. Each row holds an
 * AMFeedSectionView and a nested container for the section. Sections whose itemStyle is
 * "AMPlainCell-Social-Home", "AMPlainCell - News" or "FeedTweets" use the social layout with an
 * AMFeedPlainContainerView, and all others use the basic layout with an AMFeedContainerView. The
 * same three-name test appears in inflateView, getViewHolderInstance and getItemViewType, and the
 * three must agree, or a reused row would get the wrong kind of holder. populateViews fetches the
 * section's style by name and hands both to the holder.
 */
package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.view.feed.AMFeedContainerView;
import com.evnotra.ammoshell.ui.view.feed.AMFeedPlainContainerView;
import com.evnotra.ammoshell.ui.view.feed.AMFeedSectionView;

import java.util.List;

/**
 * Plain list of feed elements adapter
 */
public class AMFeedListAdapter extends AMAbstractListAdapter<AMFeedSection> {

    public AMFeedListAdapter(Context context, List<AMFeedSection> items) {
        super(context, items);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup parent, AMFeedSection item) {
        if (TextUtils.equals("AMPlainCell-Social-Home", item.itemStyle) || TextUtils.equals("AMPlainCell - News", item.itemStyle) || TextUtils.equals("FeedTweets", item.itemStyle)) {
            return inflater.inflate(R.layout.view_feed_container_nativelist_item_social, parent, false);
        } else {
            return inflater.inflate(R.layout.view_feed_container_nativelist_item_basic, parent, false);
        }
    }

    @Override
    protected ViewHolderInterface getViewHolderInstance(View view, AMFeedSection item) {
        if (TextUtils.equals("AMPlainCell-Social-Home", item.itemStyle) || TextUtils.equals("AMPlainCell - News", item.itemStyle) || TextUtils.equals("FeedTweets", item.itemStyle)) {
            return new SocialViewHolder(view);
        }
        return new BasicViewHolder(view);
    }

    @Override
    protected void populateViews(ViewHolderInterface viewHolderInterface, int position) {
        final AMFeedSection item = mItems.get(position);
        // Looks up the stored section style by the section's sectionStyle name. The cast below
        // holds because both holders from getViewHolderInstance extend BaseViewHolder.
        final AMSectionStyle section = AMScreenFactory.getInstance().getSectionStyleDbModel(item.sectionStyle);
        ((BaseViewHolder) viewHolderInterface).bindItem(item, section);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two codes getItemViewType returns: 0 for the three social-type styles and 1
        // for all the rest.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        final AMFeedSection item = mItems.get(position);
        if (TextUtils.equals("AMPlainCell-Social-Home", item.itemStyle) || TextUtils.equals("AMPlainCell - News", item.itemStyle) || TextUtils.equals("FeedTweets", item.itemStyle)) {
            return 0;
        }
        return 1;
    }

    private class ContainerViewHolder implements ViewHolderInterface {
        final AMFeedSectionView sectionView;
        final AMFeedContainerView feedContainerView;
        final AMFeedPlainContainerView feedSocialContainerView;

        public ContainerViewHolder(View view) {
            sectionView = (AMFeedSectionView) view.findViewById(R.id.view_section_container_view);
            feedContainerView = (AMFeedContainerView) view.findViewById(R.id.view_feed_container_view);
            feedSocialContainerView = (AMFeedPlainContainerView) view.findViewById(R.id.view_feed_social_container_view);
        }
    }

    private class BasicViewHolder extends BaseViewHolder {
        final AMFeedContainerView feedContainerView;

        BasicViewHolder(View view) {
            super(view);
            feedContainerView = (AMFeedContainerView) view.findViewById(R.id.view_feed_container_view);
            // Set once here, because the holder and its container are reused across sections.
            feedContainerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        }

        @Override
        public void bindItem(AMFeedSection item, AMSectionStyle style) {
            super.bindItem(item, style);
            // The section view is bound first by super, then the whole section is passed to the
            // vertical container.
            feedContainerView.setSection(item);
        }
    }

    private class SocialViewHolder extends BaseViewHolder {
        final AMFeedPlainContainerView feedSocialContainerView;

        SocialViewHolder(View view) {
            super(view);
            feedSocialContainerView = (AMFeedPlainContainerView) view.findViewById(R.id.view_feed_social_container_view);
        }

        @Override
        public void bindItem(AMFeedSection item, AMSectionStyle style) {
            super.bindItem(item, style);
            // Same order as the basic holder, but the section goes to the plain container, which
            // picks its news, social or tweet rows.
            feedSocialContainerView.setSection(item);
        }
    }

    /**
     * Binds the AMFeedSectionView found in both row layouts; subclasses call super.bindItem first
     * and then bind their own container.
     */
    private class BaseViewHolder implements ViewHolderInterface {
        final AMFeedSectionView sectionView;

        BaseViewHolder(View view) {
            sectionView = (AMFeedSectionView) view.findViewById(R.id.view_section_container_view);
        }

        public void bindItem(AMFeedSection item, AMSectionStyle style) {
            sectionView.setItem(item, style);
        }
    }
}
