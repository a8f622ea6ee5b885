/*
 * Lays out media entries as one white card per row, with the row's entries stacked vertically
 * inside it. The constructor wraps the given list as the only row, so getCount is 1 until setItems
 * puts in a list of rows. Each entry shows a title, an optional subtitle, a duration and a playing
 * indicator fed by AMAudioPlayer. It also gets a click handler that opens its screen through
 * AMScreenFactory, passing the row's lectures and the tapped index.
 */
package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.audio.AMAudioPlayer;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.models.AMMediaModel.AMMediaItem;
import com.evnotra.ammoshell.utils.AMUiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AMMediaAdapter extends BaseAdapter {

    public static final String TAG = "AMMediaCell";
    private final Context context;
    private final List<List<AMMediaItem>> items;
    private final int marginVal;
    private final AMItemStyle style;

    /**
     * marginVal is read once here from the m5 dimension and later used as the card's margin on all
     * four sides.
     */
    public AMMediaAdapter(Context context, List<AMMediaItem> items, AMItemStyle style) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.add(items);
        this.marginVal = context.getResources().getDimensionPixelSize(R.dimen.m5);

        this.style = style;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public List<AMMediaItem> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // These params are shared by every entry added to this card, giving each entry an equal
        // weighted share of the vertical container.
        final LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llParams.weight = 1f;
        llParams.setMargins(0, 0, 0, 0);

        // The card and every entry view are inflated anew on each call; convertView is not reused.
        CardView cardView = (CardView) View.inflate(context, R.layout.card_view_layout, null);
        cardView.setCardBackgroundColor(Color.WHITE);

        ViewHolder holder = new ViewHolder();
        holder.layout = (LinearLayout) cardView.findViewById(R.id.view_container);
        holder.layout.setOrientation(LinearLayout.VERTICAL);


        final List<AMMediaItem> rowItems = getItem(position);
        if (rowItems != null) {
            for (final AMMediaItem item : rowItems) {
                View itemView = View.inflate(context, R.layout.media_item_layout, null);

                TextView titleTXT = (TextView) itemView.findViewById(R.id.title_txt);
                titleTXT.setText(item.getTitle());

                TextView subtitleTXV = (TextView) itemView.findViewById(R.id.subtitle_txv);
                // A null or empty subtitle sets its view to GONE, so it takes no space in the
                // entry.
                if (item.getSubtitle() == null || item.getSubtitle().isEmpty()) {
                    subtitleTXV.setVisibility(View.GONE);
                } else {
                    subtitleTXV.setVisibility(View.VISIBLE);
                    subtitleTXV.setText(item.getSubtitle());
                }

                TextView durationTXV = (TextView) itemView.findViewById(R.id.duration_txv);
                durationTXV.setText(item.getDuration());

                final String screen = item.getScreen();
                // The entry's index within its row, later sent as the start position.
                final int index = rowItems.indexOf(item);

                if (screen != null) {

                    itemView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                            String url = screen;
                            if (screen.contains("media-viewer")) {
                                url = "media-viewer?" + Uri.parse("http://" + screen).getEncodedQuery();
                            }

                            AMScreenFactory.getInstance().openScreenUrl(context, url,
                                    new HashMap<String, Object>() {{
                                        // The extras come from the tapped item's row, passed only when there
                                        // are more than 2 items. A last item that is not a lecture
                                        // (the resources widget's link to all lectures) is left out
                                        // and, tapped, opens position 0; a media list passes all.
                                        List<AMMediaItem> mediaItems = rowItems;
                                        // Example: with 4 entries whose last is not media-viewer,
                                        // lectures is 3, items holds the first 3, and tapping the
                                        // 4th (index 3) sends position 0.
                                        int lectures = mediaItems.get(mediaItems.size() - 1).getScreen().contains("media-viewer") ? mediaItems.size() : mediaItems.size() - 1;
                                        if (mediaItems.size() > 2)
                                            put("items", new ArrayList<>(mediaItems.subList(0, lectures)));
                                        if (index == lectures)
                                            put("position", 0);
                                        else
                                            put("position", index);
                                    }});
                        }

                    });

                }

                final ImageView playerIndicator = (ImageView) itemView.findViewById(R.id.player_indicator);
                // Show the indicator when the audio player is playing this item
                String screenPath = Uri.parse("http://" + item.getScreen()).getQueryParameter("src");
                // A screen without src gives a null screenPath, which equals no String, so that
                // entry's indicator stays hidden.
                if (AMAudioPlayer.getInstance().isActive() && AMAudioPlayer.getInstance().getPath().equals(screenPath)) {
                    playerIndicator.setVisibility(View.VISIBLE);
                } else {
                    playerIndicator.setVisibility(View.GONE);
                }
                // The duration uses the subtitle's text style, not a style of its own.
                AMUiHelper.applyTextViewStyle(titleTXT, style.title, null);
                AMUiHelper.applyTextViewStyle(subtitleTXV, style.subtitle, null);
                AMUiHelper.applyTextViewStyle(durationTXV, style.subtitle, null);

                holder.layout.addView(itemView, llParams);
            }
        }
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        cardParams.weight = 1f;
        // The card keeps a gap of marginVal on every side within its parent.
        cardParams.setMargins(marginVal, marginVal, marginVal, marginVal);
        cardView.setLayoutParams(cardParams);
        return cardView;
    }

    public List<List<AMMediaItem>> getItems() {
        return items;
    }

    /**
     * Copies the given rows into the adapter's own list rather than keeping the list passed in;
     * notifyDataSetChanged is not called here.
     */
    public void setItems(List<List<AMMediaItem>> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    class ViewHolder {
        LinearLayout layout;
    }
}
