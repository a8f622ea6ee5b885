/*
 * Renders the navigation drawer list from DrawerItem entries and styles each row with an
 * AMTabBar's colours. Row 0 is always the logo layout and ignores its item. Every other row shows
 * the item's name and icon. It uses the active or the normal colour set depending on whether its
 * position equals the index stored by setItemChecked.
 */
package com.evnotra.aao.ui.main.presenter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.ui.main.model.DrawerItem;
import com.evnotra.ammoshell.model.AMTabBar;
import com.evnotra.ammoshell.styles.AMColorUtils;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {
    private final List<DrawerItem> items;
    private final Context mContext;
    private final AMTabBar tabBar;
    /**
     * Index of the highlighted row. It starts at 0, which is the logo row, so no text row looks
     * checked until setItemChecked gets a later position.
     */
    private int checkedPosition;

    private final static int SELECTED_COLOR = Color.parseColor("#bf311a");

    public DrawerAdapter(List<DrawerItem> items, Context context, AMTabBar tabBar) {
        this.items = items;
        this.mContext = context;
        this.tabBar = tabBar;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DrawerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so colours set on a
        // checked row never carry over to another row.
        DrawerItem item = getItem(position);
        View view;
        if (position == 0) {
            view = View.inflate(mContext, R.layout.drawer_logo_layout, null);
        } else {

            view = View.inflate(mContext, R.layout.drawer_list_item, null);
            ImageView icon = (ImageView) view.findViewById(R.id.icon_img);
            TextView title = (TextView) view.findViewById(R.id.title_txv);
            title.setText(item.getName());
            if (checkedPosition == position) {
                // A checked item without an active icon shows its normal icon; only the colour
                // overrides below differ then.
                if (item.getActiveIcon() == null) {
                    AMURLUtils.loadImage(mContext, icon, item.getIcon());
                } else {
                    AMURLUtils.loadImage(mContext, icon, item.getActiveIcon());
                }
                // Each colour is applied only when the tab bar defines it; a null entry leaves the
                // layout's own colour in place.
                if (tabBar.colors.activeIcon != null) {
                    icon.setColorFilter(AMColorUtils.parseColor(tabBar.colors.activeIcon));
                }
                if (tabBar.colors.activeLabel != null) {
                    title.setTextColor(AMColorUtils.parseColor(tabBar.colors.activeLabel));
                }
                if (tabBar.colors.activeBackground != null) {
                    view.setBackgroundColor(AMColorUtils.parseColor(tabBar.colors.activeBackground));
                }
            } else {
                AMURLUtils.loadImage(mContext, icon, item.getIcon());
                if (tabBar.colors.icon != null) {
                    icon.setColorFilter(AMColorUtils.parseColor(tabBar.colors.icon));
                }
                if (tabBar.colors.label != null) {
                    title.setTextColor(AMColorUtils.parseColor(tabBar.colors.label));
                }
                if (tabBar.colors.background != null) {
                    view.setBackgroundColor(AMColorUtils.parseColor(tabBar.colors.background));
                }
            }
        }
        return view;
    }

    /**
     * Only records the index; rows already on screen keep their look until the list asks getView
     * for them again.
     */
    public void setItemChecked(int position) {
        this.checkedPosition = position;
    }
}
