package com.evnotra.ammoshell.wrapper;

import android.content.Context;

import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.ui.adapter.AMAbstractListAdapter;

/**
 * A Generic content wrapper for standardizing different types of content returned from backend to one type of adapter
 * that can be added to a viewpager pager or list.
 */
public abstract class AMContentWrapper<T extends AMContent> {

    /**
     * AMContent wrapper to AMAbstractListAdapter
     *
     * @param context Context
     * @param content returned AMContent
     * @return maps content AMContent to one AMAbstractListAdapter
     */
    public abstract AMAbstractListAdapter wrapAdapter(Context context, T content);
}
