/*
 * Fills a gallery of person cards from AMProfileItem entries, each showing a name, a subtitle or
 * organization, an optional time range and an avatar. getView inflates a fresh card on each call
 * and attaches a touch listener that treats a short touch as a tap. A tap opens the person's
 * screen through AMScreenFactory. Text styles come from the item style stored under this adapter's
 * TAG, looked up for each card. setSpeakers clears and refills the constructor's list, so that
 * list must be modifiable.
 */
package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.styles.AMStyleHelper;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.models.AMProfileItem;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AMPersonsGalleryAdapter extends BaseAdapter {
    public static final String TAG = "AMProfileCarouselCell";

    private final Context context;
    private final List<AMProfileItem> items;
    /**
     * Uses a 12-hour clock with an AM/PM marker, for example 14:05 shows as 02:05 PM. The US
     * locale keeps the marker text the same whatever the device language, and the constructor sets
     * the device's default time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);


    public AMPersonsGalleryAdapter(Context context, List<AMProfileItem> items) {
        this.context = context;
        this.items = items;
        format.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AMProfileItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not used; each card and its listener are built new and bound to that
        // position's item.
        View itemContainer = View.inflate(context, R.layout.person_home_view_item, null);
        final AMProfileItem item = getItem(position);

        if (itemContainer != null) {

            TextView speakerNameTV = (TextView) itemContainer.findViewById(R.id.speaker_name_txv);
            TextView subtitle_txv = (TextView) itemContainer.findViewById(R.id.speaker_subtitle_txv);
            TextView speaker_time_txv = (TextView) itemContainer.findViewById(R.id.speaker_time_txv);
            ImageView speakerImage = (ImageView) itemContainer.findViewById(R.id.speaker_image);

            speakerNameTV.setText(item.getFullname());

            // Only a null subtitle falls back to the organization name; an empty subtitle is still
            // shown, as empty text.
            if(item.getSubtitle() != null){
                subtitle_txv.setText(item.getSubtitle());
            }else{
                subtitle_txv.setText(item.getOrganizationName());
            }

            // A start time alone turns on the time row, and the end time, when set, is appended,
            // giving e.g. "09:00 AM - 10:30 AM".
            if (item.getStartTime() != null) {
                speaker_time_txv.setVisibility(View.VISIBLE);
                speaker_time_txv.setText(format.format(item.getStartTime()));
                if (item.getEndTime() != null) {
                    speaker_time_txv.append(" - ");
                    speaker_time_txv.append(format.format(item.getEndTime()));
                }
            } else {
                speaker_time_txv.setVisibility(View.GONE);
            }


            // An empty thumbnail source, or one that AMURLUtils.getImage returns no drawable for,
            // shows the placeholder avatar.
            if (!TextUtils.isEmpty(item.getThumbnailSrc())) {
                Drawable image = AMURLUtils.getImage(context, item.getThumbnailSrc());
                if (image == null) {
                    image = context.getResources().getDrawable(R.drawable.user_avatar_placeholder_1);
                }
                speakerImage.setImageDrawable(image);
            } else {
                speakerImage.setImageResource(R.drawable.user_avatar_placeholder_1);
            }


            CardView container = (CardView) itemContainer.findViewById(R.id.speaker_image_container);

            // Counts MOVE events during a touch. An UP after fewer than 5 moves opens the person:
            // 4 moves then UP opens it, 5 moves then UP do not. UP and CANCEL reset the count, and
            // returning true keeps the card receiving the whole gesture.
            container.setOnTouchListener(new View.OnTouchListener() {

                static final int MOVE_RANGE = 5;
                int lastAction = 0;
                int movingTime = 0;

                public boolean onTouch(View cardView, MotionEvent motionEvent) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        lastAction = motionEvent.getAction();
                        movingTime++;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (movingTime < MOVE_RANGE) {
                            performCardClick(cardView, item);
                        }
                        lastAction = motionEvent.getAction();
                        movingTime = 0;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        movingTime = 0;
                    }

                    lastAction = motionEvent.getAction();
                    return true;
                }
            });

            // The style is fetched by TAG each time a card is built; if none is stored, the
            // layout's own text styles stay.
            AMItemStyle itemStyle = AMScreenFactory.getInstance().getItemStyleDbModel(TAG);

            if (itemStyle != null) {
                AMStyleHelper.setStyleForTextView(speakerNameTV, itemStyle.title);
                AMStyleHelper.setStyleForTextView(subtitle_txv, itemStyle.subtitle);
                AMStyleHelper.setStyleForTextView(speaker_time_txv, itemStyle.timeInfo);
            }

        }

        return itemContainer;
    }


    /**
     * Opens the item's screen string as it is, with no extras.
     */
    private void performCardClick(View view, AMProfileItem item) {
        String screen = item.getScreen();
        AMScreenFactory.getInstance().openScreenUrl(context, screen, null);
    }


    /**
     * Replaces the contents in place; notifyDataSetChanged is not called here.
     */
    public void setSpeakers(List<AMProfileItem> speakers) {
        items.clear();
        items.addAll(speakers);
    }
}
