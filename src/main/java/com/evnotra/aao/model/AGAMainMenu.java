/*
 * Serializable main-menu entry with an ID, a title, count text and a target screen.
 */
package com.evnotra.aao.model;

import java.io.Serializable;
import java.util.HashMap;

public class AGAMainMenu implements Serializable {
    public String id;
    public String title;
    public String contentType;
    public String countString;
    public String screen;
    /**
     * Entries start enabled, and userValues starts as an empty map rather than null.
     */
    public boolean enabled = true;
    public HashMap<String, Object> userValues = new HashMap<>();
}
