/*
 * A named action with string parameters, as carried by bar items and headers.
 */
package com.evnotra.ammoshell.model;

import java.util.Map;

public class AMActionItem extends AMModel {
    
    public String name;
    public Map<String, String> parameters;
}
