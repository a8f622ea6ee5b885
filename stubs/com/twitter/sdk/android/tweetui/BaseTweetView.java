// Stand-in for com.twitter.sdk.android.tweetui.BaseTweetView (Twitter Kit, not served): a view
// that shows one tweet's author, text and time. Unlike the original it is not abstract, so a
// layout can hold it directly.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds three stacked TextViews for author, text and time, and setTweet fills them from the
 * tweet, hiding the author and time rows when they are empty; the time is reformatted in the
 * device locale or shown as given if it fails to parse. This stub shows no avatar, media or
 * clickable links, unlike Twitter Kit's tweet view, which renders them.
 */
public class BaseTweetView extends LinearLayout {

    private final TextView authorView;
    private final TextView textView;
    private final TextView timeView;
    private Tweet tweet;

    public BaseTweetView(Context context) {
        this(context, null);
    }

    public BaseTweetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTweetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        authorView = new TextView(context);
        authorView.setTypeface(Typeface.DEFAULT_BOLD);
        textView = new TextView(context);
        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(authorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(timeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Tweet getTweet() {
        return tweet;
    }

    /**
     * Shows "Name @screen_name", the text and the time; a null tweet clears the view.
     */
    public void setTweet(Tweet tweet) {
        this.tweet = tweet;
        if (tweet == null) {
            authorView.setText(null);
            textView.setText(null);
            timeView.setText(null);
            return;
        }
        StringBuilder author = new StringBuilder();
        if (tweet.user != null) {
            if (tweet.user.name != null) {
                author.append(tweet.user.name);
            }
            if (tweet.user.screenName != null) {
                if (author.length() > 0) {
                    author.append(' ');
                }
                author.append('@').append(tweet.user.screenName);
            }
        }
        authorView.setText(author);
        authorView.setVisibility(author.length() > 0 ? VISIBLE : GONE);
        textView.setText(tweet.text);
        timeView.setText(formatTime(tweet.createdAt));
        timeView.setVisibility(tweet.createdAt != null ? VISIBLE : GONE);
    }

    private static String formatTime(String createdAt) {
        if (createdAt == null) {
            return null;
        }
        try {
            Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(createdAt);
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        } catch (ParseException e) {
            return createdAt;
        }
    }
}
