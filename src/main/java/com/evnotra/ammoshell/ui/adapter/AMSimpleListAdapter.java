package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for a list of items of one type. Subclasses supply the row layout through
 * inflateView and fill it in through populateViews.
 */
public abstract class AMSimpleListAdapter<T>  extends BaseAdapter {
    /** The data model objects represented in the list. */
    protected List<T> mItems = new ArrayList<>();


    /** The context used by the adapter. */
    protected Context mContext;

    /** The inflater used by the adapter. */
    protected LayoutInflater mLayoutInflater;

    /** Constructor that initializes appropriate variables. Constructs a new AMSimpleListAdapter that will work with the items specified and within the context provided.
     @param context the context within which the adapter is working.
     @param items the data model objects that will be represented in the list.
     */
    public AMSimpleListAdapter(Context context, List<T> items) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // The caller's list is held by reference, not copied, so later changes to it show up in
        // the adapter. It must not be null, because getCount calls size() on it.
        this.mItems = items;
    }

    /**
     * Swaps in a new list and tells the attached view to redraw. The same non-null rule as in the
     * constructor applies.
     */
    public void setItems(List<T> items){
        this.mItems = items;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * The id is the row position, so ids change whenever items are inserted, removed or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);

        // Inflation comes before population, so populateViews always receives the view that
        // inflateView returned for this item.
        View view = inflateView(mLayoutInflater, parent, item);

        populateViews(view, position, item);

        return view;
    }

    /** Called during {@link #getView(int, android.view.View, android.view.ViewGroup)} to inflate the view for a given position in the list. Overriding this method allows subclasses to choose their own layout file to represent any item from {@link #getCount}
     @param inflater the inflater to use if you want the view to be inflated from a layout file.
     @param parent the view that is specified by the parent in {@link #getView}
     @param item the current item from {@link #getItem}
     @return the view that will be used to represent the data in a list item. */
    protected abstract View inflateView(LayoutInflater inflater, ViewGroup parent, T item);

    /**
     * Fills the inflated view with data from the item at the given position.
     */
    protected abstract void populateViews(View view, int position, T item);
}
