package com.evnotra.ammoshell.model;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * An {@link AMTimespan} that can tell whether a moment lies inside it. start and end are dates in
 * the form yyyy-MM-dd'T'HH:mm:ss with an optional zone (Z, +hhmm or +hh:mm) or yyyy-MM-dd; a date
 * without a zone is read in {@link #timezone} (a time zone id such as "America/Chicago", or the
 * device's zone when unset). A missing start or end leaves that side open.
 */
public class AMDisplayInTimespan extends AMTimespan {

    /**
     * Forms tried in order. Zoned forms come first, so a zone in the text wins over timezone.
     */
    private static final String[] ZONED_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
    };
    private static final String[] LOCAL_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd",
    };

    public String timezone;

    public AMDisplayInTimespan() {
    }

    /**
     * Reads "start" and "end" from a feed item's displayInTimespan map. A timezone given here wins
     * over one inside the map.
     */
    public AMDisplayInTimespan(Map<String, Object> span, String timezone) {
        if (span != null) {
            start = asText(span.get("start"));
            end = asText(span.get("end"));
            if (span.get("timezone") != null) {
                this.timezone = span.get("timezone").toString();
            }
        }
        if (timezone != null && timezone.trim().length() > 0) {
            this.timezone = timezone;
        }
    }

    private static String asText(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return String.valueOf(((Number) value).longValue());
        }
        return value.toString();
    }

    /**
     * True when now lies in the timespan.
     *
     * @throws IllegalArgumentException when start or end cannot be read as a date
     */
    public boolean contains() {
        return isValidForNowDate(new Date());
    }

    /**
     * Both ends are inclusive.
     *
     * @throws IllegalArgumentException when start or end cannot be read as a date
     */
    @Override
    public boolean isValidForNowDate(Date now) {
        TimeZone zone = resolveTimeZone(timezone);
        Date from = parseDate(start, zone);
        Date to = parseDate(end, zone);
        if (from != null && now.before(from)) {
            return false;
        }
        if (to != null && now.after(to)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts a zone id ("Europe/Paris"), "GMT+02:00", or a bare offset ("+0200", "-05:00").
     */
    static TimeZone resolveTimeZone(String id) {
        if (id == null || id.trim().length() == 0) {
            return TimeZone.getDefault();
        }
        String trimmed = id.trim();
        if (trimmed.matches("[+-]\\d{2}:?\\d{2}")) {
            trimmed = "GMT" + trimmed.substring(0, 3) + ":" + trimmed.substring(trimmed.length() - 2);
        }
        return TimeZone.getTimeZone(trimmed);
    }

    /**
     * Null or blank text gives null (an open end). Digits alone are epoch milliseconds.
     *
     * @throws IllegalArgumentException when the text is in none of the known forms
     */
    static Date parseDate(String text, TimeZone zone) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        String value = text.trim();
        if (value.matches("-?\\d{9,}")) {
            return new Date(Long.parseLong(value));
        }
        for (String pattern : ZONED_FORMATS) {
            Date d = parseFully(value, pattern, null);
            if (d != null) {
                return d;
            }
        }
        for (String pattern : LOCAL_FORMATS) {
            Date d = parseFully(value, pattern, zone);
            if (d != null) {
                return d;
            }
        }
        throw new IllegalArgumentException("Not a date: " + text);
    }

    private static Date parseFully(String value, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        if (zone != null) {
            format.setTimeZone(zone);
        }
        ParsePosition position = new ParsePosition(0);
        Date d = format.parse(value, position);
        if (d == null || position.getIndex() != value.length()) {
            return null;
        }
        return d;
    }
}
