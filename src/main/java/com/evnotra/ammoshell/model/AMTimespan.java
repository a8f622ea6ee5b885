/*
 * Model for a span of time whose start and end arrive as strings.
 */
package com.evnotra.ammoshell.model;

import java.util.Date;

public class AMTimespan extends AMModel {

    public String start;
    public String end;

    private Date timespanStart;
    private Date timespanEnd;

    public boolean isValidForNowDate(Date now) {
        boolean result = true;

        return result;
    }
}
