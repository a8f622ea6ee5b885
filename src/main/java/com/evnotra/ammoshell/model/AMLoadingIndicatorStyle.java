/*
 * Holds the color of a loading indicator as a string.
 */
package com.evnotra.ammoshell.model;

public class AMLoadingIndicatorStyle extends AMModel {

    public String color;

    public AMLoadingIndicatorStyle() {
    }
}
