/*
 * Item style for a text body that adds nothing to the base item style.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMItemStyle;

public class AGATextBodyItemStyle extends AMItemStyle {
}
