/*
 * Builds carousel cards for a list of banner items, inflating a new card for every position. Each
 * card's title, subtitle, location, thumbnail and background colour come from its item. A touch
 * listener on each card treats a touch with few move events as a tap and opens the item's screen
 * through AMScreenFactory. Card width is set from the screen width, and label styles come from the
 * style stored under the tag "AMBannerCarouselCell".
 */
package com.evnotra.ammoshell.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMLabelStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.models.AMBannerCarousel;
import com.evnotra.ammoshell.ui.models.AMBannerCarouselItem;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.ColorUtils;
import com.evnotra.ammoshell.utils.ScreenUtil;

import java.util.List;

public class AMBannerCaroselAdapter extends BaseAdapter {
  private static final String TAG = "AMBannerCarouselCell";

  private final Context context;
  /**
   * Holds either the model's item list or the list passed in. setItems clears and refills this
   * same list rather than replacing it.
   */
  private final List<AMBannerCarouselItem> items;

  public AMBannerCaroselAdapter(Context context, AMBannerCarousel model) {
    this.context = context;
    items = model.getItems();
  }

  public AMBannerCaroselAdapter(Context context, List<AMBannerCarouselItem> items) {
    this.context = context;
    this.items = items;
  }

  private void openScreen(String url, View cardView) {
    AMScreenFactory.getInstance().openScreenUrl(context, url, null);
  }

  @Override
  public int getCount() {
    // A null list counts as empty.
    if (items != null)
    {
      return items.size();
    }
    return 0;
  }

  @Override
  public AMBannerCarouselItem getItem(int i) {
    //0 ..count -1
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // A fresh view is inflated for each position; the recycled view passed in is not reused.
    View convertView = View.inflate(context, R.layout.am_banner_carousel_view_item,null);
    final AMBannerCarouselItem item = getItem(i);

    final View finalConvertView = convertView;
    if (finalConvertView != null) {

      final CardView cardBox = (CardView) finalConvertView.findViewById(R.id.card_box);
      final TextView title = (TextView) finalConvertView.findViewById(R.id.header_title);
      final TextView subtitle = (TextView) finalConvertView.findViewById(R.id.header_subtitle);
      final ImageView img = (ImageView) finalConvertView.findViewById(R.id.header_img);

      //LOCATION - IMAGE and TEXT
      ImageView locationImg = (ImageView) finalConvertView.findViewById(R.id.location_img);
      TextView locationTitle = (TextView) finalConvertView.findViewById(R.id.location_title);
      // The location icon and text are shown only when the location is non-empty, but the text is
      // set either way.
      if (!TextUtils.isEmpty(item.getLocation())) {
        locationImg.setVisibility(View.VISIBLE);
        locationTitle.setVisibility(View.VISIBLE);
      } else {
        locationImg.setVisibility(View.GONE);
        locationTitle.setVisibility(View.GONE);
      }
      locationTitle.setText(item.getLocation());

      if (item != null && item.getTitle() != null) {

        title.setText(item.getTitle());
      } else {
        title.setVisibility(View.GONE);
      }
      if (item != null && item.getSubtitle() != null) {
        subtitle.setText(item.getSubtitle());
      } else {
        subtitle.setVisibility(View.GONE);
      }
      if (item != null && item.getThumbnailSrc() != null) {
        img.setVisibility(View.VISIBLE);

        String imagePath = item.getThumbnailSrc();
        img.setImageDrawable(AMURLUtils.getImage(context, imagePath));
      } else {
        img.setVisibility(View.GONE);
      }

      if (item != null && !TextUtils.isEmpty(item.getColor())) {
        // The colour string must be in a format Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        cardBox.setCardBackgroundColor(Color.parseColor(item.getColor()));
      }

    cardBox.setOnTouchListener(new View.OnTouchListener() {

      // Counts ACTION_MOVE events since the last release. For example, three moves then ACTION_UP
      // stays below MOVE_RANGE and opens the screen, while five or more moves count as a swipe and
      // open nothing. Both up and cancel reset the count, and returning true consumes every event
      // on the card.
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
            performCardlick(v, item);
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

      final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardBox.getLayoutParams();
      // Width is the first value ScreenUtil.getSize gives for the activity, minus four times the
      // m1 dimension. The context must be an Activity, or the cast throws ClassCastException.
      params.width = (ScreenUtil.getSize((Activity) context)[0] - context.getResources().getDimensionPixelSize(R.dimen.m1) * 4);

      AMItemStyle itemStyle = AMScreenFactory.getInstance().getItemStyleDbModel(TAG);
      if( itemStyle != null ) {
        setStyleToView(title, itemStyle.title);
        setStyleToView(subtitle, itemStyle.subtitle);
      }
    }
    return convertView;
  }

  private void setStyleToView(TextView view, AMLabelStyle style) {
    view.setTextSize(style.fontSize);

    view.setTextColor(ColorUtils.parseColor(style.color));

    // A maxNumberOfLines of 0 is treated as one line.
    view.setMaxLines(style.maxNumberOfLines != 0 ? style.maxNumberOfLines : 1);
  }

  private void performCardlick(View cardInnerView, AMBannerCarouselItem card) {
    String cardScreen = card.getScreen();
    openScreen(cardScreen, cardInnerView);
  }

  public void setItems(List<AMBannerCarouselItem> items)
  {
    this.items.clear();
    this.items.addAll(items);
  }
}
