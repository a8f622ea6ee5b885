/*
 * Shows a pager of custom pages, one AMCustomPageFragment per page entry, with each entry's name
 * as the tab title. Each entry adds its id to pages, its name to TITLES and a Holder with the
 * fragment class and a Bundle of arguments to mHolderList, so all three stay index-aligned.
 * getItem builds a new fragment from a Holder. instantiateItem records the fragment the superclass
 * returns, as a weak reference keyed by position, so getFragment can hand back the live instance.
 * setPages empties the lists and rebuilds them from a new page list.
 */
package com.evnotra.aao.ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evnotra.ammoshell.data.sync.provider.AMCustomPagesEndpoit;
import com.evnotra.ammoshell.ui.activity.web.AMCustomPageFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChapterInfoAdapter extends FragmentStatePagerAdapter {

    private int mCurrentPage;

    /**
     * Kept index-aligned with mHolderList, because initListOfPages appends to both for each page;
     * getPageTitle relies on this.
     */
    private List<String> TITLES = new ArrayList<>();

    /**
     * Weak references, so an entry never keeps a fragment alive after the pager drops it.
     */
    private final SparseArray<WeakReference<Fragment>> mFragmentArray = new SparseArray<>();
    private final Activity mFragmentActivity;
    private final List<Holder> mHolderList = new ArrayList<>();

    private final List<String> pages = new ArrayList<>();

    public ChapterInfoAdapter(FragmentManager fm, Activity activity, List<AMCustomPagesEndpoit.ShortInfo> pageList) {
        super(fm);
        mFragmentActivity = activity;
        initListOfPages(pageList);
    }

    public void setPages(List<AMCustomPagesEndpoit.ShortInfo> pageList){
        pages.clear();
        TITLES.clear();
        // All three lists must be cleared together; otherwise old entries would remain and
        // positions would no longer match titles.
        mHolderList.clear();
        initListOfPages(pageList);
        notifyDataSetChanged();
    }

    private void initListOfPages(List<AMCustomPagesEndpoit.ShortInfo> pageList){
        for (AMCustomPagesEndpoit.ShortInfo page : pageList) {
            pages.add(page.id);
            TITLES.add(page.name);
            Bundle args = new Bundle();
            args.putString("customPageID", page.id);
            args.putString("customPageName", page.name);
            args.putString("screen_type","");
            add(AMCustomPageFragment.class, args);
        }
    }

    /**
     * Appends at the end, since position is the current size; for example, the third page added
     * gets position 2.
     */
    public void add(Class<? extends Fragment> pageClass, Bundle args) {
        Holder h = new Holder();
        h.mClassName = pageClass.getName();
        h.mParams = args;

        final int position = mHolderList.size();

        mHolderList.add(position, h);

        notifyDataSetChanged();
    }

    /**
     * Prefers the fragment the pager attached at this position; if it is gone, getItem returns a
     * new, unattached instance.
     */
    public Fragment getFragment(int position) {
        final WeakReference<Fragment> wf = mFragmentArray.get(position);
        Fragment f;
        if (wf != null && wf.get() != null)
            f = wf.get();
        else
            f = getItem(position);
        return f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either restores a saved fragment or calls getItem; the old reference is
        // cleared before the new one replaces it.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        final WeakReference<Fragment> wf = mFragmentArray.get(position);
        if (wf != null)
            wf.clear();
        mFragmentArray.put(position, new WeakReference<>(f));
        return f;
    }

    @Override
    public Fragment getItem(final int position) {
        Holder h = mHolderList.get(position);
        // Each call creates a new instance from the stored class name and arguments.
        Fragment f = Fragment.instantiate(mFragmentActivity, h.mClassName, h.mParams);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The entry stays in the array with a cleared reference, so getFragment falls back to
        // getItem for this position.
        final WeakReference<Fragment> wf = mFragmentArray.get(position);
        if (wf != null) {
            wf.clear();
        }

    }

    @Override
    public int getCount() {
        return mHolderList.size();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    protected void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES.get(position);
    }

    private static final class Holder {
        String mClassName;
        Bundle mParams;
    }
}
