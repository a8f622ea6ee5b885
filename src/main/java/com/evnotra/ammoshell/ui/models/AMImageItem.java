/*
 * Serializable image entry made of a color, a thumbnail source and a screen value, all plain
 * strings that are stored without any checks or conversion.
 */
package com.evnotra.ammoshell.ui.models;

import java.io.Serializable;

public class AMImageItem implements Serializable {

    private String color;
    private String thumbnailSrc;
    private String screen;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getThumbnailSrc() {
        return thumbnailSrc;
    }

    public void setThumbnailSrc(String thumbnailSrc) {
        this.thumbnailSrc = thumbnailSrc;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

}
