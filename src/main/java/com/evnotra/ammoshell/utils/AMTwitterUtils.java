package com.evnotra.ammoshell.utils;

import android.net.Uri;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AMTwitterUtils {
    public static final Pattern NAME_PATTERN = Pattern.compile("@\\w*");
    public static final Pattern TAG_PATTERN = Pattern.compile("#\\w*");
    public static final Pattern LINK_PATTERN = Patterns.WEB_URL;

    public static String wrapWithTwitterUrls(String nativeHtml) {
        String wrappedHtml = nativeHtml;
        String wrappedUrl;
        StringBuffer buffer = new StringBuffer();
        Matcher matcher = LINK_PATTERN.matcher(wrappedHtml);
        while(matcher.find()){
            String match = matcher.group(0);
            wrappedUrl = String.format("<a href='chest://webbrowser?scope=widget&src=%1$s'>%2$s</a>", Uri.encode(match), match);
            // quoteReplacement stops any '$' or '\' in the link text from being read as a group
            // reference.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(wrappedUrl));
        }
        matcher.appendTail(buffer);
        wrappedHtml = buffer.toString();

        buffer = new StringBuffer();
        matcher = NAME_PATTERN.matcher(wrappedHtml);
        while(matcher.find()){
            // A skipped match still stays in the output, because the next appendReplacement or
            // appendTail copies all text since the last replacement.
            if (insideAnchor(wrappedHtml, matcher.start())) continue;
            String match = matcher.group(0);
            String escaped = Uri.encode(match.replace("@", ""));
            wrappedUrl = String.format("<a href='chest://webbrowser?scope=widget&src=http://twitter.com/%1$s'>%2$s</a>", escaped, match);
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(wrappedUrl));
        }
        matcher.appendTail(buffer);
        wrappedHtml = buffer.toString();

        buffer = new StringBuffer();
        matcher = TAG_PATTERN.matcher(wrappedHtml);
        while(matcher.find()){
            if (insideAnchor(wrappedHtml, matcher.start())) continue;
            String match = matcher.group(0);
            String escaped = Uri.encode(match.replace("#", ""));
            wrappedUrl = String.format("<a href='chest://webbrowser?scope=widget&src=http://twitter.com/hashtag/%1$s'>%2$s</a>", escaped, match);
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(wrappedUrl));
        }
        matcher.appendTail(buffer);
        wrappedHtml = buffer.toString();

        return wrappedHtml;
    }

    /**
     * Returns true when the nearest "<a " before index comes after the nearest "</a>" before it,
     * which means the position is inside an anchor that is still open.
     */
    private static boolean insideAnchor(String html, int index) {
        int open = html.lastIndexOf("<a ", index);
        return open >= 0 && html.lastIndexOf("</a>", index) < open;
    }
}
