/*
 * Footer for the paging detail screen that also carries its set of buttons.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMHeaderFooter;

public class AGAPagingDetailFooter extends AMHeaderFooter {

    public AGAPagingDetailFooterButtons buttons;
}
