package com.evnotra.ammoshell.utils;

/**
 * Helpers for HTML shown in WebViews.
 */
public final class AMWebViewUtils {

    private static final String PAGE_START = "<!DOCTYPE html><html><head>"
            + "<meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>"
            + "html,body{margin:0;padding:0;background:transparent;}"
            + "body{font-family:sans-serif;font-size:14px;line-height:1.4;color:#333333;"
            + "word-wrap:break-word;overflow-wrap:break-word;}"
            + "a{color:#1b8ed6;text-decoration:none;}"
            + "img{max-width:100%;height:auto;}"
            + "</style></head><body>";

    private static final String PAGE_END = "</body></html>";

    private AMWebViewUtils() {
    }

    /**
     * Wraps an HTML fragment (such as a post with its links) in a complete page that fits the
     * view's width, with readable text and unstyled links. Null is taken as empty.
     */
    public static String wrapHtml(String body) {
        return PAGE_START + (body != null ? body : "") + PAGE_END;
    }
}
