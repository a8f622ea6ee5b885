package com.evnotra.ammoshell.model;

import java.io.Serializable;

/**
 * A PDF document to show, such as a chapter's PDF with the book's front matter. url and
 * frontMatterUrl are either web addresses (http/https) or local paths such as asset paths.
 */
public class AMPDFReference implements Serializable {

    private final int index;
    private final String fileName;
    private final String title;
    private final String url;
    private final String frontMatterUrl;
    private final boolean showFrontMatter;

    /**
     * @param index           position of this document among the ones offered together
     * @param fileName        name under which the document is kept once fetched
     * @param title           title shown above the document
     * @param url             where the document is read from
     * @param frontMatterUrl  where the front matter is read from, or null
     * @param showFrontMatter whether the front matter is offered with the document
     */
    public AMPDFReference(int index, String fileName, String title, String url, String frontMatterUrl, boolean showFrontMatter) {
        this.index = index;
        this.fileName = fileName;
        this.title = title;
        this.url = url;
        this.frontMatterUrl = frontMatterUrl;
        this.showFrontMatter = showFrontMatter;
    }

    public int getIndex() {
        return index;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getFrontMatterUrl() {
        return frontMatterUrl;
    }

    public boolean isShowFrontMatter() {
        return showFrontMatter;
    }

    /**
     * True when url is a web address that has to be downloaded.
     */
    public boolean isRemote() {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
