/*
 * Shows one full-size image per ViewPager page, taking the image for each page from the URL list
 * at the same index. To build a page, instantiateItem inflates the layout, finds the zoomable
 * image view through Holder and hands that page's URL to AMURLUtils.loadImage. destroyItem later
 * removes that same view. instantiateItem returns the page view itself as its key, so
 * isViewFromObject can match a page by identity.
 */
package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.ui.view.AMTouchImageView;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.util.List;

public class AMFiguresPagerAdapter extends PagerAdapter {

    private Context mContext;
    private final LayoutInflater mInflater;

    private List<String> mUrls;

    public AMFiguresPagerAdapter(Context context, List<String> fullSizeImageUrls) {
        mContext = context;
        mUrls = fullSizeImageUrls;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Inflated with no parent, so the page joins the pager only through the addView call
        // below.
        View itemView = mInflater.inflate(R.layout.figure_viewpager_item_layout, null);
        Holder holder = new Holder(itemView);
        populateView(holder, position);
        collection.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // The page count is read from the list's size on each call, one page per URL.
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    private void populateView(Holder holder, int position) {
        String url = mUrls.get(position);
        AMURLUtils.loadImage(mContext, holder.imageView, url);
    }

    private static final class Holder {
        AMTouchImageView imageView;

        public Holder(View itemView) {
            imageView = (AMTouchImageView) itemView.findViewById(R.id.image);
        }
    }
}
