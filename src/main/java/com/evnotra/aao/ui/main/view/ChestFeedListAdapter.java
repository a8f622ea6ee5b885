/*
 * List adapter that shows one feed section per row, in three row kinds picked from the section's
 * itemStyle: social, survey banner and basic. The same two checks, isSocialItem then
 * isSurveyBanner, decide the view type, the inflated layout and the view holder. This keeps a
 * row's layout matched to the holder that looks up views in it. populateViews resolves the
 * section's style through AMScreenFactory and lets the holder bind item and style.
 */
package com.evnotra.aao.ui.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evnotra.aao.R;
import com.evnotra.aao.ui.activity.survey.ChestSurveyBannerView;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.adapter.AMAbstractListAdapter;
import com.evnotra.ammoshell.ui.view.feed.AMFeedContainerView;
import com.evnotra.ammoshell.ui.view.feed.AMFeedPlainContainerView;
import com.evnotra.ammoshell.ui.view.feed.AMFeedSectionView;

import java.util.List;
import java.util.Map;

final class ChestFeedListAdapter extends AMAbstractListAdapter<AMFeedSection> {

    ChestFeedListAdapter(Context context, List<AMFeedSection> items) {
        super(context, items);
    }

    /**
     * Must equal the number of distinct values getItemViewType returns: 0 for social, 1 for survey
     * banner, 2 for basic.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        AMFeedSection feedSection = mItems.get(position);
        if (isSocialItem(feedSection)) {
            return 0;
        } else if (isSurveyBanner(feedSection)) {
            return 1;
        }
        return 2;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it change the rows.
     */
    List<AMFeedSection> getItems() {
        return mItems;
    }

    @Override
    protected void populateViews(ViewHolderInterface viewHolderInterface, int position) {
        AMFeedSection item = mItems.get(position);
        AMSectionStyle sectionStyle = AMScreenFactory.getInstance().getSectionStyleDbModel(item.sectionStyle);
        BaseViewHolder viewHolder = (BaseViewHolder) viewHolderInterface;
        viewHolder.bindItem(item, sectionStyle);
    }

    @Override
    protected ViewHolderInterface getViewHolderInstance(View convertView, AMFeedSection item) {
        if (isSocialItem(item)) {
            return new ChestFeedListAdapter.SocialViewHolder(convertView);
        } else if (isSurveyBanner(item)) {
            return new ChestFeedListAdapter.SurveyBannerViewHolder(convertView);
        }
        return new ChestFeedListAdapter.BasicViewHolder(convertView);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup viewGroup, AMFeedSection item) {
        if (isSocialItem(item)) {
            return inflater.inflate(R.layout.view_feed_container_nativelist_item_social, viewGroup, false);
        } else if (isSurveyBanner(item)) {
            return inflater.inflate(R.layout.view_survey_banner2, viewGroup, false);
        }
        return inflater.inflate(R.layout.view_feed_container_nativelist_item_basic, viewGroup, false);
    }

    /**
     * Matches five fixed itemStyle names. TextUtils.equals treats null as unequal, so a section
     * without an itemStyle becomes a basic row.
     */
    private boolean isSocialItem(AMFeedSection feedSection) {
        return TextUtils.equals("AMTwitterPlainCell", feedSection.itemStyle)
                || TextUtils.equals("AMPlainCell-Social-Home", feedSection.itemStyle)
                || TextUtils.equals("AMPlainCell - News", feedSection.itemStyle)
                || TextUtils.equals("FeedTweets", feedSection.itemStyle)
                || TextUtils.equals("FeedTweets - 2", feedSection.itemStyle);
    }

    private boolean isSurveyBanner(AMFeedSection feedSection) {
        return TextUtils.equals("AMNotificationCell-SurveyImage", feedSection.itemStyle);
    }

    /**
     * Holds the section view shared by the row kinds; subclasses call super.bindItem to fill it
     * before binding their own content.
     */
    private class BaseViewHolder implements ViewHolderInterface {

        final AMFeedSectionView sectionView;

        BaseViewHolder(View view) {
            sectionView = (AMFeedSectionView) view.findViewById(R.id.view_section_container_view);
        }

        public void bindItem(AMFeedSection item, AMSectionStyle sectionStyle) {
            sectionView.setItem(item, sectionStyle);
        }
    }

    private class SocialViewHolder extends BaseViewHolder {

        /**
         * Binds the section view first, then hands the whole section to the plain container, which
         * builds the social rows itself.
         */
        final AMFeedPlainContainerView feedSocialContainerView;

        SocialViewHolder(View view) {
            super(view);
            feedSocialContainerView = (AMFeedPlainContainerView) view.findViewById(R.id.view_feed_social_container_view);
        }

        @Override
        public void bindItem(AMFeedSection item, AMSectionStyle sectionStyle) {
            super.bindItem(item, sectionStyle);
            feedSocialContainerView.setSection(item);
        }
    }

    private class BasicViewHolder extends BaseViewHolder {

        final AMFeedContainerView feedContainerView;

        /**
         * The vertical layout manager is set once per holder, when the row view is first built,
         * not on every bind.
         */
        BasicViewHolder(View view) {
            super(view);
            feedContainerView = (AMFeedContainerView) view.findViewById(R.id.view_feed_container_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            feedContainerView.setLayoutManager(layoutManager);
        }

        @Override
        public void bindItem(AMFeedSection item, AMSectionStyle sectionStyle) {
            super.bindItem(item, sectionStyle);
            feedContainerView.setSection(item);
        }
    }

    private class SurveyBannerViewHolder extends BaseViewHolder {
        final ChestSurveyBannerView bannerView;

        SurveyBannerViewHolder(View view) {
            super(view);
            bannerView = (ChestSurveyBannerView) view.findViewById(R.id.view_survey_banner_root_view);
        }

        /**
         * Banner rows skip super.bindItem, so their section view is not filled. A section without
         * data leaves the banner untouched. Otherwise only the first data item is shown, with the
         * section style converted to an item style.
         */
        @Override
        public void bindItem(AMFeedSection item, AMSectionStyle sectionStyle) {
            if (item.data == null) {
                return;
            }
            Map data = (Map) item.data.items.get(0);
            bannerView.setItemAndStyle(data, sectionStyle.toItemStyle());
        }
    }
}
