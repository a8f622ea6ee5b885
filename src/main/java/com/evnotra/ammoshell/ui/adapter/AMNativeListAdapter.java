/*
 * Shows a list of AMListSection entries, one AMListSectionView per row, by filling in the hooks of
 * AMAbstractListAdapter. These hooks give the row layout to inflate, a holder that finds the
 * section view in that layout, and the step that binds the section at a position to that view.
 */
package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.view.AMListSectionView;

import java.util.List;

public class AMNativeListAdapter extends AMAbstractListAdapter<AMListSection> {

    public AMNativeListAdapter(Context context, List<AMListSection> items) {
        super(context, items);
    }

    @Override
    protected void populateViews(ViewHolderInterface holder, int position) {
        AMListSection amListSection = mItems.get(position);
        // The cast holds because getViewHolderInstance only ever creates this ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.sectionView.setItem(amListSection, null);
    }

    @Override
    protected ViewHolderInterface getViewHolderInstance(View itemView, AMListSection parameter) {
        return new ViewHolder(itemView);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup parent, AMListSection parameter) {
        return inflater.inflate(R.layout.view_section_container_nativelist_item, parent, false);
    }

    /**
     * Returning false for every position means the list never treats any row as selectable or
     * clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private class ViewHolder implements ViewHolderInterface {
        final AMListSectionView sectionView;

        public ViewHolder(View itemView) {
            sectionView = (AMListSectionView) itemView.findViewById(R.id.view_section_container_view);
        }
    }
}
