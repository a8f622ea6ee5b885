/*
 * Turns list-type content into a native list adapter, handing over the content's sections without
 * any filtering.
 */
package com.evnotra.ammoshell.wrapper;

import android.content.Context;

import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.adapter.AMAbstractListAdapter;
import com.evnotra.ammoshell.ui.adapter.AMNativeListAdapter;

import java.util.List;

/**
 * An AM content wrapper for List content
 */
public class AMListContentWrapper extends AMContentWrapper<AMContent<List<AMListSection>>> {
    @Override
    public AMAbstractListAdapter wrapAdapter(Context context, AMContent<List<AMListSection>> content) {
        // Unlike the feed wrapper, no hidden or empty sections are dropped here, and a null
        // sections list is passed on as is.
        return new AMNativeListAdapter(context, content.sections);
    }
}
