/*
 * Fills a gallery of image thumbnails, one cell per AMImageItem, and turns a tap on a cell into a
 * screen URL that AMScreenFactory opens. getView inflates a fresh cell on every call, sets the
 * thumbnail or a placeholder, and attaches a touch listener that counts move events so that only a
 * short touch counts as a tap. openImagePage then rewrites the item's screen string by whether it
 * is a store link, a web link or something else. setImages clears and refills the list given to
 * the constructor, so that list must accept clear and addAll.
 */
package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.models.AMImageItem;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.util.List;

public class AMImageGalleryAdapter extends BaseAdapter {
    public static final String TAG = "AMImageCarouselCell";
    private final Context context;
    private final List<AMImageItem> items;
    private final AMItemStyle style;

    public AMImageGalleryAdapter(Context context, List<AMImageItem> items, AMItemStyle style) {
        this.context = context;
        this.items = items;
        this.style = style;
    }


    /**
     * Picks the URL to open from the item's screen string, testing its cases in order so that the
     * store checks win over the general web-link check. For example, a web link with a title=A
     * parameter and no src parameter gives webview-fit?title=A&src= followed by the whole link,
     * encoded.
     */
    private void openImagePage(AMImageItem item, View view) {
        Uri imageURI = Uri.parse(item.getScreen());

        String url;

        // Both checks must hold: an itunes? screen that also names the first store host is opened
        // as it is.
        if (item.getScreen().contains("itunes?") && item.getScreen().contains("itunes.apple.com")) {
            url = item.getScreen();

        } else if (item.getScreen().contains("itunes?") && item.getScreen().contains("play.google.com")) {
            // An itunes? screen naming the other store host becomes a fitted webview. The src=
            // prefix is stripped and the rest is encoded as one value, so itunes?src=X becomes
            // webview-fit?src= followed by X encoded.
            url = String.format("webview-fit?src=%s", Uri.encode(item.getScreen().replace("itunes?src=", "")));

        } else if (item.getScreen().contains("http://") || item.getScreen().contains("https://")) {

            // A link that already mentions webview is passed on unchanged.
            if (item.getScreen().contains("webview")) {
                url = item.getScreen();

            } else {
                // getQueryParameter returns decoded text, so title and src are encoded again. That
                // keeps their own '&' and '=' inside the new parameters. A link without src is
                // itself used as src.
                String title = imageURI.getQueryParameter("title");
                String src = imageURI.getQueryParameter("src");
                url = String.format("webview-fit?title=%1$s&src=%2$s", title == null ? "" : Uri.encode(title), Uri.encode(src == null ? item.getScreen() : src));
            }

        } else {
            url = item.getScreen();
        }

        // No extras map is passed with this screen.
        AMScreenFactory.getInstance().openScreenUrl(context, url, null);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AMImageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated for every position and convertView is not used, so each cell gets
        // its own listener bound to its own item.
        View itemContainer = View.inflate(context, R.layout.am_image_caroucel_view_item, null);
        final AMImageItem item = getItem(position);

        if (itemContainer != null) {

            View itemBox = itemContainer.findViewById(R.id.item_box);

            ImageView itemImage = (ImageView) itemContainer.findViewById(R.id.item_image);


            // An empty thumbnail source, or one that AMURLUtils.getImage returns no drawable for,
            // shows the placeholder avatar instead.
            if (!TextUtils.isEmpty(item.getThumbnailSrc())) {
                Drawable image = AMURLUtils.getImage(context, item.getThumbnailSrc());
                if (image == null) {
                    image = context.getResources().getDrawable(R.drawable.user_avatar_placeholder_1);
                }
                itemImage.setImageDrawable(image);
            } else {
                itemImage.setImageResource(R.drawable.user_avatar_placeholder_1);
            }


            CardView container = (CardView) itemContainer.findViewById(R.id.item_image_container);

            // Tells a tap from a drag. Each MOVE raises movingTime, and an UP after fewer than 5
            // moves opens the item: 3 moves then UP opens it, 7 moves then UP does not. UP and
            // CANCEL both reset the count. Returning true consumes the DOWN, so the card goes on
            // receiving the rest of the gesture.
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
                            performCardClick(item, cardView);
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


            // The card frame is flattened, made transparent and has its clipping turned off, so
            // the only shadow is the elevation given to the image below, and that shadow can draw
            // past the card's bounds.
            ViewCompat.setElevation(container, 0);
            container.setBackgroundColor(Color.TRANSPARENT);
            container.setClipChildren(false);
            // setClipToOutline exists only from API 21, which is why it sits behind the version
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                container.setClipToOutline(false);
            }
            container.setClipToPadding(false);


            ViewCompat.setElevation(itemImage, context.getResources().getDimensionPixelSize(R.dimen.view_feed_card_view_elevation));


            // A style width is given in dp and is converted to pixels for the item box; with no
            // style, the layout's own width stays. Example: 120 dp on a 2.0-density screen gives
            // 240 px.
            if (style != null) {
                itemBox.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, style.width, context.getResources().getDisplayMetrics());
            }

        }

        return itemContainer;
    }


    private void performCardClick(AMImageItem item, View view) {
        openImagePage(item, view);
    }


    /**
     * Replaces the contents in place; this method does not call notifyDataSetChanged.
     */
    public void setImages(List<AMImageItem> images) {
        items.clear();
        items.addAll(images);
    }
}
