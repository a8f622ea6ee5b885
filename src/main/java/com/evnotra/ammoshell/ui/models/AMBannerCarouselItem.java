package com.evnotra.ammoshell.ui.models;

/**
 * One banner of an AMBannerCarouselCell: a notification entry with a location line, read by Gson
 * from the widget's JSON.
 */
public class AMBannerCarouselItem extends AMNotificationView {

    private String location;

    public AMBannerCarouselItem() {
        super(null, null, null, null, null, null);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
