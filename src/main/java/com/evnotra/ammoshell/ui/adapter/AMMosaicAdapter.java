package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.styles.AMColorUtils;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.models.AMMosaicModel.AMMosaicItem;
import com.evnotra.ammoshell.utils.AMDeepLinker;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.AMUiHelper;

import java.util.List;

public class AMMosaicAdapter extends BaseAdapter {

    public static final String TAG = "AMMosaicCell";
    private final Context context;
    private final List<List<AMMosaicItem>> guides;
    private final int marginVal;
    private final AMItemStyle style;

    public AMMosaicAdapter(Context context, List<List<AMMosaicItem>> guides, AMItemStyle style) {
        this.context = context;
        this.guides = guides;

        this.marginVal = context.getResources().getDimensionPixelSize(R.dimen.m5);
        this.style = style;
    }

    @Override
    public int getCount() {
        return guides.size();
    }

    @Override
    public List<AMMosaicItem> getItem(int position) {
        return guides.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder and row layout are new on every call and convertView is not reused, so
        // nothing carries over between rows.
        ViewHolder holder = new ViewHolder();
        holder.layout = new LinearLayout(context);
        holder.layout.setOrientation(LinearLayout.HORIZONTAL);


        List<AMMosaicItem> rowItems = getItem(position);

        if (rowItems != null) {
            for (final AMMosaicItem item : rowItems) {
                // Equal weights split the row's width evenly among its cards, for example a third
                // each for 3 cards, less their margins.
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                llParams.weight = 1f;
                llParams.setMargins(marginVal, marginVal, marginVal, marginVal);

                CardView cardView = (CardView) View.inflate(context, R.layout.mosaic_item_layout, null);
                // AMColorUtils.parseColor turns the item's color string into the card background.
                cardView.setCardBackgroundColor(AMColorUtils.parseColor(item.getColor()));
                TextView titleTXT = (TextView) cardView.findViewById(R.id.title_txt);
                titleTXT.setText(item.getTitle());

                holder.layout.addView(cardView, llParams);

                final ImageView mosaicImageView = (ImageView) cardView.findViewById(R.id.mosaic_img);

                // An empty thumbnail source removes the image view from the layout. Otherwise
                // whatever AMURLUtils.getImage returns is set, with no placeholder.
                if (!TextUtils.isEmpty(item.getThumbnailSrc())) {
                    mosaicImageView.setVisibility(View.VISIBLE);
                    mosaicImageView.setImageDrawable(AMURLUtils.getImage(context, item.getThumbnailSrc()));
                } else {
                    mosaicImageView.setVisibility(View.GONE);
                }

                final String screen = item.getScreen();

                if (screen != null) {
                    cardView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (screen.contains("webview") || screen.contains("webbrowser")) {
                                if (screen.split("src=").length > 1) {

                                    AMScreenFactory.getInstance().openScreenUrl(context, screen, null);
                                }

                            } else {
                                AMDeepLinker.openScreenByUrl(context, Uri.parse("cse://" + screen));
                            }

                        }

                    });
                }

                AMUiHelper.applyTextViewStyle(titleTXT, style.title, null);
                // Elevation here is 6 pixels, not scaled by screen density.
                ViewCompat.setElevation(mosaicImageView, 6f);
            }
        }

        // The row has marginVal on the left, top and right but none at the bottom; the cards
        // inside still keep their own bottom margins.
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llParams.weight = 1f;
        llParams.setMargins(marginVal, marginVal, marginVal, 0);
        holder.layout.setLayoutParams(llParams);

        return holder.layout;
    }

    public List<List<AMMosaicItem>> getGuides() {
        return guides;
    }

    /**
     * Clears and refills the list passed to the constructor, so that list must allow clear and
     * addAll; notifyDataSetChanged is not called here.
     */
    public void setGuides(List<List<AMMosaicItem>> guidesList) {
        guides.clear();
        guides.addAll(guidesList);
    }

    class ViewHolder {
        LinearLayout layout;
    }


}
