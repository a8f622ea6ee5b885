/*
 * Content that also names a text screen and an audio screen.
 */
package com.evnotra.ammoshell.model;

import java.util.List;

public class AMNotesContent<Section extends List<? extends AMModel>> extends AMContent<Section> {

    public String textScreen;
    public String audioScreen;
}
