/*
 * Plain holder describing an action event attached to a bar item.
 */
package com.evnotra.ammoshell.model;

public class AMBarItemEvent {
    public String action;
    public String name;
    public String itemId;
    public String itemType;
    public String itemTitle;
}
