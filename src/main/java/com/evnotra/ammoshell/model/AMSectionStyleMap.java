/*
 * Map from string keys to section styles: a HashMap with nothing added.
 */
package com.evnotra.ammoshell.model;

import java.util.HashMap;

public class AMSectionStyleMap extends HashMap<String, AMSectionStyle>{

}
