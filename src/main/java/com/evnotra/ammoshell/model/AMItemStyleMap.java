/*
 * Map from style keys to AMItemStyle that adds no behavior to HashMap.
 */
package com.evnotra.ammoshell.model;

import java.util.HashMap;

public class AMItemStyleMap extends HashMap<String, AMItemStyle> {

}
