/*
 * Base item that adds a content type string to the shared item model.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMItem;

public class AGAItem extends AMItem {
    public String contentType;
}
