/*
 * Binds cursor rows to views inflated from a layout the caller gives. newView finds each view's
 * AMCursorItemView once and keeps it in a ViewHolder tag. bindView passes the cursor and item
 * style to that view and copies the current row into a map. A click then opens the section's item
 * template screen with that row as "cursorData".
 */
package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import androidx.annotation.LayoutRes;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.view.AMCursorItemView;

import java.util.HashMap;
import java.util.Map;

public class AMCursorNativeListAdapter extends CursorAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    @LayoutRes
    private int mLayout;
    private AMItemStyle mItemStyle;
    private AMListSection mListSectionModel;
    

    public AMCursorNativeListAdapter(Context context, Cursor cursor, @LayoutRes int layout, AMItemStyle itemStyle, AMListSection listSectionModel) {
        // Passing false turns off automatic requery.
        super(context, cursor, false);
        mContext = context;
        mLayout = layout;
        mItemStyle = itemStyle;
        mListSectionModel = listSectionModel;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
        View rootView = mLayoutInflater.inflate(mLayout, parent, false);
        
        ViewHolder viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        return rootView;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.itemView.setCursor(cursor, mItemStyle);
        
        // The row is read now, while the cursor sits at this position, because by click time the
        // cursor has moved on to other rows. Recycled views get a new listener on each bind.
        final Map<String, Object> cursorData = AMDatabaseTool.readCursorIntoOne(cursor);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens when the item template has no screen.
                if (mListSectionModel.itemTemplate.screen != null) {
                    AMScreenFactory.getInstance().openScreenUrl(mContext, mListSectionModel.itemTemplate.screen, new HashMap<String, Object>() {
                        {
                            put("cursorData", cursorData);
                        }
                    });
                }
            }
        });

    }

    private class ViewHolder {
        final AMCursorItemView itemView;
        public ViewHolder(View view) {
            itemView = (AMCursorItemView) view.findViewById(R.id.view_cursor_item_container_view);
        }
    }
}
