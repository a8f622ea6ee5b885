/*
 * A list section that adds only a filter name.
 */
package com.evnotra.ammoshell.model;

public class AMFilterListSection extends AMListSection {
    public String filterName;
}
