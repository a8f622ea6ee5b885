package com.evnotra.aao.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;

public final class OpenSourceActivity extends AMModelBaseActivity {

    private final Item[] items = new Item[]{
            new Item("RoboGuice", "Google Guice on Android, version 3.0 - https://github.com/roboguice/roboguice","Copyright 2009-2014 roboguice committers", R.string.license_apache_2),
            new Item("OkHttp", "HTTP is the way modern applications network. It\u2019s how we exchange data & media. Doing HTTP efficiently makes your stuff load faster and saves bandwidth - http://square.github.io/okhttp/","Copyright 2016 Square, Inc.", R.string.license_apache_2),
            new Item("Gson", "A Java serialization/deserialization library to convert Java Objects into JSON and back - https://github.com/google/gson","Copyright 2008 Google Inc.", R.string.license_apache_2),
            new Item("Android-Universal-Image-Loader", "Powerful and flexible library for loading, caching and displaying images on Android - https://github.com/nostra13/Android-Universal-Image-Loader","Copyright 2011-2015 Sergey Tarasevich", R.string.license_apache_2),
            new Item("LinearListView", "Android library that allows you to bind a LinearLayout with a ListAdapter - https://github.com/frankiesardo/LinearListView","Copyright 2012 Frankie Sardo", R.string.license_apache_2),
            new Item("android-segmented-control", "ios UISegmentedControl for android - https://github.com/Kaopiz/android-segmented-control","Copyright (c) 2014 Le Van Hoang", R.string.license_mit),
            new Item("Glide", "An image loading and caching library for Android focused on smooth scrolling - https://github.com/bumptech/glide","", R.string.licence_mixed),
            new Item("android-ago", "An Android TextView that always displays an auto refreshing relative time span with respect to a reference time - https://github.com/curioustechizen/android-ago","Copyright 2017 Kiran Rao", R.string.license_apache_2),
            new Item("Android Saripaar v2", "UI form validation library for Android - https://github.com/ragunathjawahar/android-saripaar","Copyright 2012 - 2015 Mobs & Geeks", R.string.license_apache_2),
            new Item("Material CircularProgressView", "Material style circular progress bar for Android - https://github.com/rahatarmanahmed/CircularProgressView","Copyright (c) 2015 Rahat Ahmed", R.string.license_mit),
            new Item("Android PagerSlidingTabStrip", "An interactive indicator to navigate between the different pages of a ViewPager - https://github.com/astuetz/PagerSlidingTabStrip","Copyright 2013 Andreas Stuetz", R.string.license_apache_2),
            new Item("WheelPicker", "Simple and fantastic wheel view in realistic effect for android - https://github.com/AigeStudio/WheelPicker","Copyright 2015-2017 AigeStudio", R.string.license_apache_2),
            new Item("Android-Rate", "Android-Rate is a library to help you promote your android app by prompting users to rate the app after using it for a few days - http://hotchemi.github.io/Android-Rate","Copyright (c) 2015 Shintaro Katafuchi", R.string.license_mit)
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first; findViews and displayItems look up views in it.
        setContentView(R.layout.activity_open_source);
        readIntent();
        readInputs();
        setupNavBar();
        findViews();
        setupViews();
        // Runs last, after the views exist, because it looks up the item container by ID.
        displayItems();
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        ActionBar bar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, so the bar is
        // configured only when one exists.
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow behaves like Back and returns to the previous screen.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void displayItems() {
        LinearLayout container = (LinearLayout) findViewById(R.id.open_source_item_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Item item : items) {
            // With a null parent, the layout attributes on the row's root are dropped, and addView
            // gives the row the container's default layout params.
            View layout = inflater.inflate(R.layout.open_source_item, null);
            TextView title = (TextView) layout.findViewById(R.id.open_source_item_title),
                    description = (TextView) layout.findViewById(R.id.open_source_item_description),
                    license = (TextView) layout.findViewById(R.id.open_source_item_license);

            title.setText(item.title);
            description.setText(item.description);

            license.setText(getResources().getString(item.licenseId, item.copyright));

            container.addView(layout);
        }
    }

    @Override
    public void analyticSendViewed(AMScreen mScreen, int mScreenNumber) {

    }

    /**
     * One row of the list. The fields are package-visible and read directly by displayItems.
     */
    private static final class Item {

        String title, description, copyright;

        /**
         * Marks the int as a string resource ID, so lint can flag other kinds of IDs.
         */
        @StringRes
        int licenseId;

        Item(String title, String description, String copyright, @StringRes int licenseId) {
            this.title = title;
            this.description = description;
            this.copyright = copyright;
            this.licenseId = licenseId;
        }
    }
}
