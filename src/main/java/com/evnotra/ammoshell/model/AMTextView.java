package com.evnotra.ammoshell.model;

import java.io.Serializable;

/**
 * One paragraph of an AMTextCell, read by Gson from the widget's JSON.
 */
public class AMTextView implements Serializable {

    private String desc;

    public String getDesc() {
        return desc;
    }
}
