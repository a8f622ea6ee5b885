/*
 * Gives plain cells a separate view type when their item style is the survey image style, falling
 * back to the section style when itemStyle is null, and builds those cells from the survey item
 * layout. getItemViewType and onCreateViewHolder work as a pair: the type chosen in the first
 * decides in the second whether the base adapter or this class builds the holder. Feedback goes
 * out through ShareHelper with the build's version name and code.
 */
package com.evnotra.aao.ui.activity.survey;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnotra.aao.BuildConfig;
import com.evnotra.aao.R;
import com.evnotra.ammoshell.ui.adapter.AMFeedContainerLayoutAdapter;
import com.evnotra.ammoshell.utils.ShareHelper;

public final class ChestFeedContainerLayoutAdapter extends AMFeedContainerLayoutAdapter {

    /**
     * The base adapter must never return these values itself, or its cells would be built from the
     * survey layout in onCreateViewHolder.
     */
    private static final int CHEST_SURVEY_CELL_TYPE = 17;
    private static final int CHEST_ADVERT_CELL_TYPE = 18;

    @Override
    public int getItemViewType(final int position) {
        // The item style takes priority, and the section style is used only when itemStyle is
        // null.
        final String styleStr = (mSectionModel.itemStyle != null) ? mSectionModel.itemStyle : mSectionModel.sectionStyle;
        int result = super.getItemViewType(position);

        // Plain cells with the survey style get their own view type
        if (result == 0) {

            if ("AMNotificationCell-SurveyImage".equals(styleStr)) {
                result = CHEST_SURVEY_CELL_TYPE;
            }
        }

        return result;
    }

    @Override
    public AMFeedContainerLayoutAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Both custom types share one layout, and every other type goes to the base adapter.
        if (viewType != CHEST_SURVEY_CELL_TYPE && viewType != CHEST_ADVERT_CELL_TYPE) {
            return super.onCreateViewHolder(parent, viewType);
        }

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the holder's view itself.
        final View view = inflater.inflate(R.layout.view_feed_survey_recyclingview_item, parent, false);

        return new AMFeedContainerLayoutAdapter.ViewHolder(view);
    }

    @Override
    protected void sendFeedBack() throws PackageManager.NameNotFoundException {
        // NameNotFoundException is declared to the caller rather than handled here.
        new ShareHelper().sendFeedback(mContext, "", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
    }

}
