/*
 * Supplies event cards for a gallery, inflating a new card for each position. Each card's title,
 * subtitle and colour strip come from an AMEventItem, with a default colour string resource when
 * the item has none. A touch listener treats a touch with fewer than five move events as a tap.
 * performCardClick then turns the item's screen string into a screen URL for AMScreenFactory to
 * open. Label styles come from the style stored under "AMSessionCarouselCell".
 */
package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMEventItem;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMLabelStyle;
import com.evnotra.ammoshell.styles.AMColorUtils;
import com.evnotra.ammoshell.ui.AMScreenFactory;

import java.util.List;

public class AMEventsGalleryAdapter extends BaseAdapter {

    public static final String TAG = "AMSessionCarouselCell";
    private final Context context;
    private final List<AMEventItem> items;

    public AMEventsGalleryAdapter(Context context, List<AMEventItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AMEventItem getItem(int i) {
        //0 ..count -1
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View inflatedView = View.inflate(context,R.layout.event_view_item,null);
        final AMEventItem item = getItem(i);
        if (inflatedView != null) {
            final View colorViewContainer = inflatedView.findViewById(R.id.color_container);
            final CardView cardBox = (CardView) inflatedView.findViewById(R.id.card_box);
            final TextView title = (TextView) inflatedView.findViewById(R.id.session_title_txv);
            final TextView subtitle = (TextView) inflatedView.findViewById(R.id.event_subtitle);

            title.setText(item.getTitle());
            subtitle.setText(item.getSubtitle());
            subtitle.setEllipsize(TextUtils.TruncateAt.END);

            // A null or empty colour falls back to the default_event_color string, which
            // AMColorUtils parses the same way.
            if(item.getColor() != null && !item.getColor().equals("")) {
                colorViewContainer.setBackgroundColor(AMColorUtils.parseColor(item.getColor()));
            }
            else {
                colorViewContainer.setBackgroundColor(AMColorUtils.parseColor(context.getString(R.string.default_event_color)));
            }

            cardBox.setOnTouchListener(new View.OnTouchListener() {

                // Counts ACTION_MOVE events, and up or cancel resets the count. Two moves then a
                // release opens the event, while five moves do not. Every event is consumed.
                int lastAction = 0;
                int movingTime = 0;
                static final int MOVE_RANGE = 5;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        lastAction = event.getAction();
                        movingTime++;

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (movingTime < MOVE_RANGE) {
                            performCardClick(v, item);
                        }
                        lastAction = event.getAction();
                        movingTime = 0;
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        movingTime = 0;
                    }
                    lastAction = event.getAction();
                    return true;
                }
            });

            AMItemStyle itemStyle = AMScreenFactory.getInstance().getItemStyleDbModel(TAG);
            if( itemStyle != null ) {
                setStyleToView(title, itemStyle.title);
                setStyleToView(subtitle, itemStyle.subtitle);
            }
        }
        return inflatedView;
    }
    
    private void performCardClick(View aView, AMEventItem anEvent){
        Uri url = Uri.parse(anEvent.getScreen());
        String cardScreen = anEvent.getScreen();
        // "itunes?" screens on the Apple host are opened unchanged. On the Play host, the
        // "itunes?src=" prefix is removed and the rest is encoded into a "webview-fit" screen, the
        // string AMWebViewActivity checks to hide its control bar.
        if (anEvent.getScreen().contains("itunes?") && anEvent.getScreen().contains("itunes.apple.com")) {
            cardScreen = anEvent.getScreen();
        } else if (anEvent.getScreen().contains("itunes?") && anEvent.getScreen().contains("play.google.com")) {
            cardScreen = String.format("webview-fit?src=%s", Uri.encode(anEvent.getScreen().replace("itunes?src=","")));
        } else if(anEvent.getScreen().contains("http://") || anEvent.getScreen().contains("https://")){
            if(anEvent.getScreen().contains("webview")){//already a webview uri, use cardScreen
            } else{//map uri to webview uri
                String src = url.getQueryParameter("src");
                String title = url.getQueryParameter("title");
                cardScreen = String.format("webview-fit?title=%1$s&src=%2$s", title != null ? Uri.encode(title) : "", Uri.encode(src != null ? src : anEvent.getScreen()));
            }
        }
        AMScreenFactory.getInstance().openScreenUrl(context, cardScreen, null);
    }

    private void setStyleToView(TextView view, AMLabelStyle style) {
        view.setTextSize(style.fontSize);
        view.setTextColor(AMColorUtils.parseColor(style.color));
        // A maxNumberOfLines of 0 is treated as one line.
        view.setMaxLines(style.maxNumberOfLines != 0 ? style.maxNumberOfLines : 1);
    }

}
