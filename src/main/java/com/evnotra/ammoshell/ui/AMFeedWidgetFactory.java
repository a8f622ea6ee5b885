/*
 * Builds the view for one feed section from its template name, using Gson to parse the section's
 * JSON payload into the model that template expects. createWidget dispatches to a fill method,
 * which inflates a layout and either attaches an adapter or adds child views. Some fill methods
 * return null when there is nothing to show, and the caller then gets null. Any non-null view then
 * gets the section background color plus the section title and subtitle, and those header views
 * are hidden when both are null. Item and section styles are looked up by name through the
 * AMScreenFactory singleton.
 */
package com.evnotra.ammoshell.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMEventDataCell;
import com.evnotra.ammoshell.model.AMEventItem;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.model.AMTextView;
import com.evnotra.ammoshell.model.AMTextViewTemplate;
import com.evnotra.ammoshell.styles.AMColorUtils;
import com.evnotra.ammoshell.ui.adapter.AMBannerCaroselAdapter;
import com.evnotra.ammoshell.ui.adapter.AMEventsGalleryAdapter;
import com.evnotra.ammoshell.ui.adapter.AMImageGalleryAdapter;
import com.evnotra.ammoshell.ui.adapter.AMMediaAdapter;
import com.evnotra.ammoshell.ui.adapter.AMMosaicAdapter;
import com.evnotra.ammoshell.ui.adapter.AMPersonsGalleryAdapter;
import com.evnotra.ammoshell.ui.models.AMBannerCarousel;
import com.evnotra.ammoshell.ui.models.AMBannerCarouselItem;
import com.evnotra.ammoshell.ui.models.AMImageTemplate;
import com.evnotra.ammoshell.ui.models.AMMediaModel;
import com.evnotra.ammoshell.ui.models.AMMosaicModel;
import com.evnotra.ammoshell.ui.models.AMNotificationListTemplate;
import com.evnotra.ammoshell.ui.models.AMNotificationTemplate;
import com.evnotra.ammoshell.ui.models.AMNotificationView;
import com.evnotra.ammoshell.ui.models.AMPersonsSection;
import com.evnotra.ammoshell.ui.models.AMProfileItem;
import com.evnotra.ammoshell.ui.view.AMFancyCoverFlow;
import com.evnotra.ammoshell.ui.view.feed.AMFeedContainerView;
import com.evnotra.ammoshell.ui.view.feed.AMFeedSectionView;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.ColorUtils;
import com.evnotra.ammoshell.utils.ScreenUtil;
import com.evnotra.ammoshell.utils.ShareHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linearlistview.LinearListView;

import java.util.ArrayList;
import java.util.List;

import org.roboguice.shaded.goole.common.base.Predicate;
import org.roboguice.shaded.goole.common.collect.Collections2;

/**
 * The context is used for every inflation; the carousels that compute a negative left margin cast
 * it to Activity, so those paths need an Activity context.
 */
public class AMFeedWidgetFactory {
    private final Context context;
    /**
     * Dates in section JSON are parsed with this pattern, which expects a numeric zone offset such
     * as +0100.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    public AMFeedWidgetFactory(Context context) {
        this.context = context;
    }

    /**
     * Returns null for an unknown template, for a text cell without data, and when a fill method
     * finds nothing to display. Switching on a String calls equals on it, so template must not be
     * null.
     */
    public View createWidget(String template, AMFeedSection section) {
        View result = null;
        switch (template) {
            case "AMEventCarouselCell":
                result = fillEventsCaroucel(gson.fromJson(section.data.json, AMEventDataCell.class), section);
                break;
            case "AMImageCarouselCell":
                result = fillRecycleImageCaroucel(section);
                break;
            case "AMProfileCarouselCell":
                // Three named item styles reuse the generic container view, and any other profile
                // style is parsed as a persons section. itemStyle must be non-null, since equals
                // is called on it.
                if(section.itemStyle.equals("AMProfileCarouselCell-AMMOApps") || section.itemStyle.equals("AMProfileCarouselCell-OtherAGAApps") || section.itemStyle.equals("AMProfileCarouselCell-OtherCHESTApps")) result = fillRecycleImageCaroucel(section);
                else    result = fillTodayPersons(gson.fromJson(section.data.json, AMPersonsSection.class), section);
                break;
            case "AMMosaicCell":
            // Plain cells share the mosaic model and layout.
            case "AMPlainCell":
                result = fillMosaicSection(gson.fromJson(section.data.json, AMMosaicModel.class), section);
                break;
            case "AMBannerCarouselCell":
                result = fillBannerCarousel(gson.fromJson(section.data.json, AMBannerCarousel.class), section);
                break;
            case "AMMediaCell":
                result = fillMediaSection(gson.fromJson(section.data.json, AMMediaModel.class), section);
                break;
            case "AMTextCell":
                // Only this case checks for missing data; without data the section yields no view.
                if (section.data != null) {
                    result = fillTextCell(gson.fromJson(section.data.json, AMTextViewTemplate.class), section);
                }
                break;
            case "AMNotificationCell":
                // Only this exact name, with spaces around the dash, selects the nested-list
                // model; every other notification style uses the flat template.
                if(section.itemStyle.equals("AMNotificationCell - CSEOtherPublications")) {
                    result = fillNotificationListTemplate(gson.fromJson(section.data.json, AMNotificationListTemplate.class), section);
                } else {
                    result = fillNotificationTemplate(gson.fromJson(section.data.json, AMNotificationTemplate.class), section);
                }
                break;

        }

        if(result != null) {
            // Styling runs after the fill method, so every template gets the same background and
            // header handling.
            applySectionStyle(result, section);
            // The header views are hidden only when both texts are null. If just one is present,
            // both stay visible and only the non-null text is set.
            if (section.title == null && section.subtitle == null){
                checkAndGone(result.findViewById(R.id.title));
                checkAndGone(result.findViewById(R.id.subtitle));
                checkAndGone(result.findViewById(R.id.divider));
            }
            // A layout without these ids yields null from findViewById, which checkAndSetText
            // ignores.
            checkAndSetText((TextView) result.findViewById(R.id.title), section.title);
            checkAndSetText((TextView) result.findViewById(R.id.subtitle), section.subtitle);

        }

        return result;

    }

    /**
     * Inflates the generic container layout and hands the whole section to its two inner views.
     * The section style is passed as looked up, which may be null.
     */
    private View fillRecycleImageCaroucel(AMFeedSection section) {
        View view = View.inflate(context, R.layout.am_feed_container_view_item, null);
        if(view != null) {
            AMFeedContainerView container = (AMFeedContainerView) view.findViewById(R.id.view_feed_container_view);
            AMFeedSectionView sectionView = (AMFeedSectionView) view.findViewById(R.id.view_section_container_view);
            AMSectionStyle sectionStyle = AMScreenFactory.getInstance().getSectionStyleDbModel(section.sectionStyle);
            sectionView.setItem(section,sectionStyle);
            container.setSection(section);
        }
        return view;
    }

    /**
     * Keeps events whose timespan is null or whose contains() returns true, and drops an event
     * whose check throws. Returns null when the cell or its item list is null, or when no event
     * remains.
     */
    private View fillEventsCaroucel(AMEventDataCell cell, AMFeedSection section) {
        if ((cell == null) || (cell.getItems() == null)) {
            return null;
        }
        List<AMEventItem> displayed;
        final List<AMEventItem> events = cell.getItems();
        // Collections2.filter gives a lazy view, so copying it into an ArrayList runs the
        // predicate once per event and fixes the result.
        displayed = new ArrayList<AMEventItem>(
                Collections2.filter(events, new Predicate<AMEventItem>() {
                    @Override
                    public boolean apply(AMEventItem in) {
                        try {
                            return in.getDisplayInTimespan() == null || in.getDisplayInTimespan().contains();
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }));
        if (displayed.size() == 0) return null;

        View v = View.inflate(context, R.layout.am_event_carousel_cell, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        // The title is set here, and createWidget sets it again only when it is non-null.
        title.setText(section.title);
        AMFancyCoverFlow emcf = (AMFancyCoverFlow) v.findViewById(R.id.sessions_pager);
        AMEventsGalleryAdapter adapter = new AMEventsGalleryAdapter(context, displayed);
        emcf.setAdapter(adapter);
        emcf.setGravity(Gravity.LEFT);


        return v;
    }

    /**
     * Builds one TextView per item. When an item style exists, its desc part supplies margins
     * converted from dp to pixels, the font size, the color and a bold or plain typeface;
     * otherwise the text views keep platform defaults.
     */
    private View fillTextCell(AMTextViewTemplate text, AMFeedSection section) {
        // LinearLayout defaults to horizontal orientation, so this sets vertical, like the
        // notification layouts below.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        AMItemStyle itemStyle = AMScreenFactory.getInstance().getItemStyleDbModel(section.itemStyle);
        Log.v("AGA", "Item style " + section.itemStyle + " is " + ((itemStyle == null)?"null":"not null"));

        for (AMTextView textView : text.getItems()) {
            TextView textview = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (itemStyle != null) {
                Resources r = context.getResources();
                // Example: a marginLeft of 8 on a screen with density 2.0 gives 16 px; fractional
                // results are truncated by the int cast.
                layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemStyle.desc.marginLeft, r.getDisplayMetrics());
                layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemStyle.desc.marginRight, r.getDisplayMetrics());
                layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemStyle.desc.marginTop, r.getDisplayMetrics());
                layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemStyle.desc.marginBottom, r.getDisplayMetrics());
                textview.setTextSize(itemStyle.desc.fontSize);
                // Color.parseColor is called directly, so the color must be a full form with '#';
                // the three-digit shorthand that AMColorUtils expands is not accepted here.
                textview.setTextColor(Color.parseColor(itemStyle.desc.color));
                // Any font name containing BOLD in any case, such as "Sans-Bold", selects the
                // default bold face; the named font itself is never loaded.
                if (itemStyle.desc.fontName.toUpperCase().contains("BOLD")) {
                    textview.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textview.setTypeface(Typeface.DEFAULT);
                }
            }
            textview.setText(textView.getDesc());
            layout.addView(textview, layoutParams);
        }
        return layout;
    }

    /**
     * Binds the mosaic items and the looked-up item style to a LinearListView adapter. mosaic must
     * be non-null.
     */
    private View fillMosaicSection(AMMosaicModel mosaic, AMFeedSection section) {
        View v = View.inflate(context, R.layout.am_mosaic_cell, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(section.title);
        LinearListView box_view = (LinearListView) v.findViewById(R.id.mosaic_box);
        box_view.setAdapter(new AMMosaicAdapter(context, mosaic.getItems(), AMScreenFactory.getInstance().getItemStyleDbModel(section.itemStyle)));
        return v;
    }

    /**
     * Reuses the mosaic layout and its box view, but fills it through AMMediaAdapter.
     */
    private View fillMediaSection(AMMediaModel media, AMFeedSection section) {
        View v = View.inflate(context, R.layout.am_mosaic_cell, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(section.title);
        LinearListView box_view = (LinearListView) v.findViewById(R.id.mosaic_box);
        box_view.setAdapter(new AMMediaAdapter(context, media.getItems(), AMScreenFactory.getInstance().getItemStyleDbModel(section.itemStyle)));
        return v;
    }

    private View fillBannerCarousel(AMBannerCarousel carousel, AMFeedSection section) {
        // The carousel's own timespan is checked first, before each item's timespan.
        if ((carousel == null) || (carousel.getItems() == null) || (!(carousel.getDisplayInTimespan() == null || carousel.getDisplayInTimespan().contains()))) {
            return null;
        }
        List<AMBannerCarouselItem> displayed;
        final List<AMBannerCarouselItem> events = carousel.getItems();
        // Filters items the same way as the events carousel, copying the lazy view so each check
        // runs once.
        displayed = new ArrayList<AMBannerCarouselItem>(
                Collections2.filter(events, new Predicate<AMBannerCarouselItem>() {
                    @Override
                    public boolean apply(AMBannerCarouselItem in) {
                        try {
                            return in.getDisplayInTimespan() == null || in.getDisplayInTimespan().contains();
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }));
        if (displayed.size() == 0) return null;
        View v = View.inflate(context, R.layout.am_banner_carousel_cell, null);
        AMFancyCoverFlow emcf = (AMFancyCoverFlow) v.findViewById(R.id.header_pager);
        AMBannerCaroselAdapter adapter = new AMBannerCaroselAdapter(context, displayed);
        emcf.setAdapter(adapter);
        return v;
    }

    /**
     * Rejected input takes the empty first branch and falls through to the final return null.
     */
    private View fillTodayPersons(AMPersonsSection persons, AMFeedSection feedSection) {
        if (persons == null || persons.getItems() == null || (!(persons.getDisplayInTimespan() == null || persons.getDisplayInTimespan().contains()))) {
        }
        else {
            View v = View.inflate(context, R.layout.am_person_carousel_cell, null);
            AMFancyCoverFlow flow = (AMFancyCoverFlow) v.findViewById(R.id.speakers_pager);
            flow.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)flow.getLayoutParams();
            // The margin is -(first value from ScreenUtil.getSize - speakers_home_width - m3 -
            // m1), all in pixels. With 1080, 600, 48 and 16 it is -416, which shifts the flow
            // left.
            lp.leftMargin = (int)(-(ScreenUtil.getSize((Activity)context)[0] - context.getResources().getDimension(R.dimen.speakers_home_width) - context.getResources().getDimension(R.dimen.m3) - context.getResources().getDimension(R.dimen.m1)));
            flow.setLayoutParams(lp);
            List<AMProfileItem> feed = new ArrayList<AMProfileItem>();
            // Here an exception from contains() is not caught, unlike in the filtered carousels
            // above.
            for(AMProfileItem profile: persons.getItems()) {
                if(profile.getDisplayInTimespan() == null || profile.getDisplayInTimespan().contains())
                    feed.add(profile);
            }
            // If every profile is filtered out, the inflated layout is dropped and null is
            // returned.
            if(feed.size() == 0)        return null;
            flow.setAdapter(new AMPersonsGalleryAdapter(context, feed));
            return v;
        }
        return null;
    }

    /**
     * Flattens the nested item lists into one vertical column, keeping group order and then item
     * order.
     */
    private View fillNotificationListTemplate(AMNotificationListTemplate template, AMFeedSection section) {
        LinearLayout notificationLayout = new LinearLayout(context);
        notificationLayout.setOrientation(LinearLayout.VERTICAL);

        for (List<AMNotificationView> items : template.getItems()) {
            for (final AMNotificationView item : items) {
                notificationLayout.addView(fillNotificationItem(item, section));
            }
        }
        return notificationLayout;
    }

    /**
     * Stacks one card per item in a vertical column, skipping any null card.
     */
    private View fillNotificationTemplate(AMNotificationTemplate template, AMFeedSection section) {
        LinearLayout notificationLayout = new LinearLayout(context);
        notificationLayout.setOrientation(LinearLayout.VERTICAL);
        
        for (final AMNotificationView item : template.getItems()) {
            View view = fillNotificationItem(item, section);
            if(view != null)
                notificationLayout.addView(view);
        }
        return notificationLayout;
    }

    /**
     * Fills one inflated card in this order: banner styling for three item styles, thumbnail,
     * title and subtitle visibility, click handling, item-style text settings, and finally the
     * section header.
     */
    private View fillNotificationItem(final AMNotificationView item, AMFeedSection section) {
        View v = View.inflate(context, R.layout.am_notification_cell, null);
        // The holder only groups the found views for this call; it is not stored on the view.
        NotificationViewHolder holder = new NotificationViewHolder();
        holder.cardView = (CardView) v.findViewById(R.id.free_charge_container);
        holder.notificationThumb = (ImageView) v.findViewById(R.id.notification_thumb);
        holder.notificationTitleTxv = (TextView) v.findViewById(R.id.notification_title_txv);
        holder.notificationSubtitleTxv = (TextView) v.findViewById(R.id.notification_subtitle_txv);

        // For these three banner styles the card loses its margins, elevation, background and
        // clipping, so its content shows without a card frame.
        if(section.itemStyle.equals("AMNotificationCell-CSEBanner") || section.itemStyle.equals("AMNotificationCell-AMMOBanner") || section.itemStyle.equals("AMNotificationCell-ResourcesBanner")) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.cardView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            holder.cardView.setLayoutParams(lp);
            ViewCompat.setElevation(holder.cardView, 0);
            holder.cardView.setCardBackgroundColor(0x00000000);
            holder.cardView.setClipChildren(false);
            // setClipToOutline exists only from API 21, hence the version check.
            if(Build.VERSION.SDK_INT >= 21)     holder.cardView.setClipToOutline(false);
            holder.cardView.setClipToPadding(false);
        }

        // With no thumbnail source, the image view keeps whatever the layout defines.
        if (item.getThumbnailSrc() != null) {
            String thumbSrc = item.getThumbnailSrc();
            Drawable d = AMURLUtils.getImage(context, thumbSrc);
            holder.notificationThumb.setImageDrawable(d);
        }

        // GONE removes a missing title from the layout entirely instead of leaving an empty gap.
        if (item.getTitle() != null) {
            holder.notificationTitleTxv.setVisibility(View.VISIBLE);
            holder.notificationTitleTxv.setText(item.getTitle());
        } else {
            holder.notificationTitleTxv.setVisibility(View.GONE);
        }

        if (item.getSubtitle() != null) {
            holder.notificationSubtitleTxv.setVisibility(View.VISIBLE);
            holder.notificationSubtitleTxv.setText(item.getSubtitle());
        } else {
            holder.notificationSubtitleTxv.setVisibility(View.GONE);
        }

        // A click listener is attached only when a screen target exists. Targets containing
        // webview or webbrowser open through the screen factory. Targets containing twitter? are
        // read as a URI whose text and url query parameters are shared along with a fixed bundled
        // image. Any other target does nothing on click.
        if (item.getScreen() != null) {
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The web check comes first, so a target containing both webview and twitter?
                    // opens as a screen URL.
                    if (item.getScreen().contains("webview") || item.getScreen().contains("webbrowser")) {
                        AMScreenFactory.getInstance().openScreenUrl(context, item.getScreen(), null);
                    } else if (item.getScreen().contains("twitter?")) {
                        // For a target ending in "twitter?text=Hi&url=x", message is "Hi" and url
                        // is "x"; a missing parameter gives null.
                        Uri uri = Uri.parse(item.getScreen());
                        String message = uri.getQueryParameter("text");
                        String url = uri.getQueryParameter("url");

                        ShareHelper shareHelper = new ShareHelper();
                        shareHelper.shareData(context, message, url, "", "assets/cardHomeSession_1035.png", "cardHomeSession.png");
                    }
                }
            });
        }

        // The style is applied after the texts are set, and title and subtitle are styled
        // independently, each only when its part is present.
        AMItemStyle itemStyle = AMScreenFactory.getInstance().getItemStyleDbModel(section.itemStyle);
        if (itemStyle != null) {
            if (itemStyle.title != null) {
                holder.notificationTitleTxv.setTextSize(itemStyle.title.fontSize);
                holder.notificationTitleTxv.setTextColor(ColorUtils.parseColor(itemStyle.title.color));

                // 0 is taken as one line, so 3 stays 3 and 0 becomes 1.
                int numberOfLines = itemStyle.title.maxNumberOfLines != 0 ? itemStyle.title.maxNumberOfLines : 1;
                holder.notificationTitleTxv.setMaxLines(numberOfLines);
            }
            if (itemStyle.subtitle != null) {
                holder.notificationSubtitleTxv.setTextSize(itemStyle.subtitle.fontSize);
                holder.notificationSubtitleTxv.setTextColor(ColorUtils.parseColor(itemStyle.subtitle.color));

                int numberOfLines = itemStyle.subtitle.maxNumberOfLines != 0 ? itemStyle.subtitle.maxNumberOfLines : 1;
                holder.notificationSubtitleTxv.setMaxLines(numberOfLines);
            }
        }
        // Same header rule as createWidget, applied to ids inside this card; ids the card layout
        // lacks are skipped.
        if (section.title == null && section.subtitle == null){
            checkAndGone(v.findViewById(R.id.title));
            checkAndGone(v.findViewById(R.id.subtitle));
            checkAndGone(v.findViewById(R.id.divider));
        }
        checkAndSetText((TextView) v.findViewById(R.id.title), section.title);
        checkAndSetText((TextView) v.findViewById(R.id.subtitle), section.subtitle);
        return v;
    }

    /**
     * Inflates without a parent, so the flow's layout params come from the XML, and casts them to
     * LinearLayout params. It uses the same negative left margin as the persons carousel, so it
     * also needs an Activity context.
     */
    private View fillImageCarousel(AMImageTemplate template, AMFeedSection section) {
        View v = LayoutInflater.from(context).inflate(R.layout.am_image_carousel_cell, null, false);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(section.title);
        AMFancyCoverFlow flow = (AMFancyCoverFlow) v.findViewById(R.id.pager);
        flow.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)flow.getLayoutParams();
        lp.leftMargin = (int)(-(ScreenUtil.getSize((Activity)context)[0] - context.getResources().getDimension(R.dimen.speakers_home_width) - context.getResources().getDimension(R.dimen.m3) - context.getResources().getDimension(R.dimen.m1)));
        flow.setLayoutParams(lp);
        flow.setAdapter(new AMImageGalleryAdapter(context, template.getItems(), AMScreenFactory.getInstance().getItemStyleDbModel(section.itemStyle)));

        return v;
    }

    /**
     * Null-tolerant, so callers can pass the result of findViewById without checking it.
     */
    private void checkAndGone(View v) {
        if(v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the view's existing text in place when the new text is null.
     */
    private void checkAndSetText(TextView tv, String text) {
        if(text != null && tv != null)      tv.setText(text);
    }

    /**
     * Applies only the section style's background color. With no style found, the view keeps its
     * layout background; a null backgroundColor becomes opaque white through AMColorUtils.
     */
    private void applySectionStyle(View result, AMFeedSection section) {
        AMSectionStyle style = AMScreenFactory.getInstance().getSectionStyleDbModel(section.sectionStyle);
        if (style != null) {
            result.setBackgroundColor(AMColorUtils.parseColor(style.backgroundColor));
        }

    }

    /**
     * Groups the four views found in one notification card.
     */
    class NotificationViewHolder {
        CardView cardView;
        ImageView notificationThumb;
        TextView notificationTitleTxv;
        TextView notificationSubtitleTxv;
    }

}
