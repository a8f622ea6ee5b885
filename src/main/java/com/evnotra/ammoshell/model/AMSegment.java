/*
 * Model for one segment, holding only its name.
 */
package com.evnotra.ammoshell.model;

public class AMSegment extends AMModel {

    public String name;

}
