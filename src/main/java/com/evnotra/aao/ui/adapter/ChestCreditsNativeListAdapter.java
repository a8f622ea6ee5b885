/*
 * Lists credit entries, each a raw map paired with the list section it belongs to. getView
 * inflates a layout chosen by inflateView, fills the title and subtitle, and attaches a click
 * handler. A click in a "credit-contact" section sends a message through ShareHelper. Any other
 * click opens a screen through AMScreenFactory, and the screen depends on the claimProcess,
 * claimPageID and claimURL values.
 */
package com.evnotra.aao.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.utils.ShareHelper;

import java.util.HashMap;
import java.util.List;

public class ChestCreditsNativeListAdapter extends BaseAdapter {

    /**
     * Wraps one row. Of its fields, this adapter reads only item and section.
     */
    public static class AGACreditPlusStyle {
        public HashMap<String, Object> item;
        public String styleName;
        public AMListSection section;
        public AMItemStyle style;
    }

    private List<AGACreditPlusStyle> mItems;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;

    public ChestCreditsNativeListAdapter(final Context context, List<AGACreditPlusStyle> items) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        mItems = items;
    }

    /**
     * The list is held by reference, not copied; outside changes show up on the next redraw.
     */
    public void setItems(List<AGACreditPlusStyle> items) {
        mItems = items;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AGACreditPlusStyle getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they are not stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AGACreditPlusStyle item = getItem(position);

        HashMap<String, Object> i = item.item;

        int layoutRes = inflateView(item);

        // convertView is not reused: each call inflates a new view, so a row never keeps a layout
        // from a different style.
        final View view  = mLayoutInflater.inflate(layoutRes, parent, false);

        if (i.get("title") != null) {
            // findViewById returns null when the inflated layout has no such id, hence the null
            // check before setText.
            TextView mTitleText = (TextView) view.findViewById(R.id.title_txv);
            if (mTitleText != null)
                mTitleText.setText(i.get("title").toString());
        }

        if (i.get("subtitle") != null) {
            TextView mSubTitleText = (TextView) view.findViewById(R.id.subtitle_txv);
            if (mSubTitleText != null)
                mSubTitleText.setText(i.get("subtitle").toString());
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For contact sections, the action map's "name" value holds the recipient with a
                // "mailto:" prefix, which is stripped before use.
                if (item.section.itemStyle.equals("credit-contact")) {
                    HashMap emailHash = (HashMap) item.item.get("action");

                    String to = emailHash.get("name").toString();
                    to = to.replace("mailto:", "");

                    HashMap<String, String> parameters = (HashMap) emailHash.get("parameters");
                    String subject = parameters.get("subject");

                    ShareHelper shareHelper = new ShareHelper();
                    // The cast requires the adapter to have been built with an Activity context.
                    shareHelper.sendMessage((Activity) mContext, to, subject);
                } else {

                    // These three keys must be present, since toString is called on them directly.
                    final String id = item.item.get("_id").toString();
                    final String title = item.item.get("title").toString();
                    final String subject = item.item.get("subject").toString();
                    // Screens open read-only only for rows in a "credit-claimed" section.
                    final boolean readonly = TextUtils.equals("credit-claimed", item.section.itemStyle);
                    String destUrl;
                    if ( (item.item.get("claimProcess") != null)
                            && (item.item.get("claimProcess").toString().equals("custom-page")) ) {

                        // When claimProcess is "custom-page" but claimPageID is absent, no screen
                        // opens.
                        if (item.item.get("claimPageID") != null) {
                            // The title is URL-encoded and the page id is inserted as-is; for
                            // example, the title "Part One" becomes "Part%20One".
                            destUrl = String.format("custom-html-screen?title=%1$s&customPageID=%2$s",
                                    Uri.encode(title), item.item.get("claimPageID").toString());

                            // The map supplies values for the {item...} placeholders of the target
                            // screen; the values are passed unencoded.
                            AMScreenFactory.getInstance().openScreenUrl(mContext, destUrl, new HashMap<String, Object>(){
                                {
                                    put("{item.title|urlencode}", title);
                                    put("title", title);
                                    put("{item._id}", id);
                                    put("{item.subject|urlencode}", subject);
                                    put("readonly", readonly);
                                }
                            });
                        }
                    } else if ( (item.item.get("claimURL") != null)
                            && (!item.item.get("claimURL").toString().isEmpty())) {
                        // The claim URL is encoded as well, because it is embedded as the src
                        // query parameter.
                        destUrl = String.format("webview-fit?title=%1$s&src=%2$s",
                                Uri.encode(title), Uri.encode(item.item.get("claimURL").toString()));

                        AMScreenFactory.getInstance().openScreenUrl(mContext, destUrl, null);
                    } else {
                        // Fallback when no custom page or claim URL applies: a details screen that
                        // gets the same extras as the custom-page branch.
                        destUrl = String.format("qa-credits-detail?title=%1$s", Uri.encode(title));

                        AMScreenFactory.getInstance().openScreenUrl(mContext, destUrl, new HashMap<String, Object>(){
                            {
                                put("{item.title|urlencode}", title);
                                put("title", title);
                                put("{item._id}", id);
                                put("{item.subject|urlencode}", subject);
                                put("readonly", readonly);
                            }
                        });
                    }
                }
            }
        });

        return view;
    }

    private int inflateView(AGACreditPlusStyle item) {

        // Contact sections always use the contact layout. Otherwise a row whose "isHeader" value
        // equals Boolean true uses the header layout, and every other row uses the list-item
        // layout.
        if (item.section.itemStyle.equals("credit-contact")) {

            return R.layout.view_credit_contact_list_item;
        } else {
            if ((item.item.get("isHeader") != null) && (item.item.get("isHeader").equals(true))) {
                return R.layout.view_credit_header_item;
            } else if (item.section.itemStyle.equals("credit-default")) {
                return R.layout.view_credit_list_item;
            } else {
                return R.layout.view_credit_list_item;
            }
        }
    }
}
