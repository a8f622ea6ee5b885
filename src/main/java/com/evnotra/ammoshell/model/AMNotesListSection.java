/*
 * List section that adds a template for question items.
 */
package com.evnotra.ammoshell.model;

public class AMNotesListSection extends AMListSection {

    public AMItem questionTemplate;
}
