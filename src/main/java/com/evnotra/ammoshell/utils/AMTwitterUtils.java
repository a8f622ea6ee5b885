package com.evnotra.ammoshell.utils;

import android.net.Uri;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AMTwitterUtils {
    /**
     * \w* allows zero characters, so a lone "@" or "#" also matches.
     */
    public static final Pattern NAME_PATTERN = Pattern.compile("@\\w*");
    public static final Pattern TAG_PATTERN = Pattern.compile("#\\w*");
    public static final Pattern LINK_PATTERN = Patterns.WEB_URL;

    public static String wrapWithTwitterUrls(String nativeHtml) {
        String wrappedHtml = nativeHtml;
        String wrappedUrl;
        Matcher matcher = NAME_PATTERN.matcher(nativeHtml);
        while(matcher.find()){
            String match = matcher.group(0);
            // The name is percent-encoded because it goes into the src query value.
            String escaped = Uri.encode(match.replace("@", ""));
            wrappedUrl = String.format("<a href='chest://webbrowser?scope=widget&src=http://twitter.com/%1$s'>%2$s</a>", escaped, match);
            wrappedHtml = wrappedHtml.replace(match, wrappedUrl);
        }

        matcher = TAG_PATTERN.matcher(nativeHtml);
        while(matcher.find()){
            String match = matcher.group(0);
            String escaped = Uri.encode(match.replace("#", ""));
            wrappedUrl = String.format("<a href='chest://webbrowser?scope=widget&src=http://twitter.com/hashtag/%1$s'>%2$s</a>", escaped, match);
            wrappedHtml = wrappedHtml.replace(match, wrappedUrl);
        }

        matcher = LINK_PATTERN.matcher(nativeHtml);
        while(matcher.find()){
            String match = matcher.group(0);
            wrappedUrl = String.format("<a href='chest://webbrowser?scope=widget&src=%1$s'>%1$s</a>", match);
            wrappedHtml = wrappedHtml.replace(match, wrappedUrl);
        }

        return wrappedHtml;
    }
}
