/*
 * A single no-argument hook; AMListSectionViewTopDiv calls it at the start of its styling.
 */
package com.evnotra.ammoshell.ui.view;

public interface IAMReusable {

    public void prepareForReuse();
}
