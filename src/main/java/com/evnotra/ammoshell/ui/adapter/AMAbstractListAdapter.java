package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a base Adapter to be used with listViews
 * The list view adapters contain a list of items
 * This class should be extended if needed
 * 
 * @param <T> the type of the list items
 */
public abstract class AMAbstractListAdapter<T> extends BaseAdapter {
    /**
     * View holder interface used by the extending adapters to define the following pattern:
     * Each list cell inflates a view that will be populated contained in a view holder. 
     */
    public interface ViewHolderInterface {
        
    }
    
	protected LayoutInflater mLayoutInflater = null; //used to inflate the cells views
	protected Context mContext;
	protected List<T> mItems = new ArrayList<T>();
	
	public AMAbstractListAdapter(Context context, List<T> items) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mItems = items;
	}
	
	public void setItems(List<T> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Retrieves the current inflated view
	 * If the view is not inflated it inflates the view then it populates the views with values  
	 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View inflatedView;
        ViewHolderInterface holderView;
        
        if( convertView == null ) {
            T item = getItem(position);
            inflatedView = inflateView(mLayoutInflater, parent, item);
            holderView = getViewHolderInstance(inflatedView, item);
            inflatedView.setTag(holderView);
        }
        else {
            holderView = (ViewHolderInterface) convertView.getTag();
            inflatedView = convertView;
        }

        populateViews(holderView, position);

        return inflatedView;
    }

    /**
     * Populates the views according to the holderView and position.
     * The current item is retrieved calling getItem(position) method.
     * @param holderView The view holder instance that contains the view set information.
     * @param position The item position to be populated.
     */
    abstract protected void populateViews(ViewHolderInterface holderView, int position);

    abstract protected View inflateView(LayoutInflater inflater, ViewGroup parent, T item);
    
    /**
     * Creates a view holder instance for the given item.
     * @param inflatedView The view inflated.
     * @param adapterItem The item to be rendered.
     * @return A ViewHolderInterface instance that is used to retrieve the views later on while populating them.
     */
    abstract protected ViewHolderInterface getViewHolderInstance(View inflatedView, T adapterItem);
    
    
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	

}
