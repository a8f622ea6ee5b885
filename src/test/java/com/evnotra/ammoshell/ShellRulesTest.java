package com.evnotra.ammoshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.evnotra.ammoshell.model.AMAnswerTally;
import com.evnotra.ammoshell.model.AMDisplayInTimespan;
import com.evnotra.ammoshell.model.AMNote;
import com.evnotra.ammoshell.model.AMRecordNote;
import com.evnotra.ammoshell.model.AMTextNote;
import com.evnotra.ammoshell.ui.models.DisplayInTimespan;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Rules of the shell's models and URL resolution that screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {

    @Test
    public void timespanContainsOnlyMomentsBetweenItsEnds() {
        // A feed widget's span as Gson reads it: zone in the text wins, a local time uses timezone.
        DisplayInTimespan span = new Gson().fromJson(
                "{\"start\":\"2020-03-01T10:00:00+01:00\",\"end\":\"2020-03-01T12:00:00\",\"timezone\":\"America/Chicago\"}",
                DisplayInTimespan.class);
        assertFalse(span.isValidForNowDate(new Date(utc("2020-03-01T08:59:59"))));
        assertTrue(span.isValidForNowDate(new Date(utc("2020-03-01T09:00:00"))));
        assertTrue(span.isValidForNowDate(new Date(utc("2020-03-01T18:00:00")))); // 12:00 in Chicago, ends inclusive
        assertFalse(span.isValidForNowDate(new Date(utc("2020-03-01T18:00:01"))));

        // Open ends, epoch milliseconds, and a date-only end in the map form.
        assertTrue(new DisplayInTimespan().contains());
        Map<String, Object> map = new HashMap<>();
        map.put("start", 999000000000L);
        map.put("end", "2001-09-09");
        AMDisplayInTimespan fromMap = new AMDisplayInTimespan(map, "UTC");
        assertFalse(fromMap.isValidForNowDate(new Date(998999999999L)));
        assertTrue(fromMap.isValidForNowDate(new Date(999000000000L)));
        assertTrue(fromMap.isValidForNowDate(new Date(utc("2001-09-09T00:00:00"))));
        assertFalse(fromMap.isValidForNowDate(new Date(utc("2001-09-09T00:00:01"))));
        assertFalse(fromMap.contains());
    }

    @Test
    public void documentsUrlsResolveInAssetsThenDataDirectory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String shipped = "documents:///app_data/app_template.json";
        assertEquals(Uri.parse("file:///android_asset/app_data/app_template.json"), AMURLUtils.getUri(context, shipped));
        try (InputStream in = AMURLUtils.getStream(context, shipped)) {
            assertTrue(read(in).contains("navbar"));
        }

        File downloaded = new File(context.getApplicationInfo().dataDir, "downloads/page.html");
        downloaded.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(downloaded)) {
            out.write("<p>downloaded</p>".getBytes(StandardCharsets.UTF_8));
        }
        for (String url : new String[]{"documents:///downloads/page.html", "documents://downloads/page.html"}) {
            assertEquals(Uri.fromFile(downloaded), AMURLUtils.getUri(context, url));
            try (InputStream in = AMURLUtils.getStream(context, url)) {
                assertEquals("<p>downloaded</p>", read(in));
            }
        }
        assertNull(AMURLUtils.getUri(context, "documents:///downloads/missing.html"));
        assertNull(AMURLUtils.getStream(context, "documents:///downloads/missing.html"));
        assertNull(AMURLUtils.getStream(context, "http://127.0.0.1/page.html"));
    }

    @Test
    public void answerTallyCountsByAnswerPosition() {
        AMAnswerTally fromJson = AMAnswerTally.fromMap(Collections.<String, Object>singletonMap("tallies", "[12, 30, 5, 3]"));
        assertEquals(50, fromJson.total());
        assertEquals(30, fromJson.get(1));
        assertEquals(0, fromJson.get(4));
        assertEquals(0, fromJson.get(-1));

        AMAnswerTally fromList = AMAnswerTally.fromMap(Collections.<String, Object>singletonMap("tallies", Arrays.asList(2.0, "4", -1)));
        assertEquals(6, fromList.total());
        assertEquals(4, fromList.get(1));

        assertEquals(0, AMAnswerTally.fromMap(Collections.<String, Object>singletonMap("tallies", "not json")).total());
        assertEquals(0, AMAnswerTally.fromMap(new HashMap<String, Object>()).total());
    }

    @Test
    public void notesSurviveTheirDictionaries() {
        AMTextNote text = new AMTextNote();
        text.setId("n1");
        text.setNoteText("Check the angle");
        text.setDate(new Date(1500000000123L));
        HashMap<String, Object> textDict = text.toDictionary();
        assertEquals(AMNote.NoteType.TEXT.getContentType(), textDict.get("contentType"));
        AMTextNote textBack = AMTextNote.fromDictionary(textDict);
        assertEquals("n1", textBack.getId());
        assertEquals("Check the angle", textBack.getNoteText());
        assertEquals(text.getDate(), textBack.getDate());
        assertEquals(AMNote.NoteType.TEXT, textBack.getType());

        AMRecordNote record = new AMRecordNote();
        record.setId("n2");
        record.setNoteTitle("Lecture");
        record.setAudioPath("notes/n2.m4a");
        record.setRecordedSecond(42);
        record.setDate(new Date(1500000000456L));
        HashMap<String, Object> recordDict = record.toDictionary();
        assertEquals(AMNote.NoteType.AUDIO.getContentType(), recordDict.get("contentType"));
        AMRecordNote recordBack = AMRecordNote.fromDictionary(recordDict);
        assertEquals("n2", recordBack.getId());
        assertEquals("Lecture", recordBack.getNoteTitle());
        assertEquals("notes/n2.m4a", recordBack.getAudioPath());
        assertEquals(42, recordBack.getRecordedSecond());
        assertEquals(record.getDate(), recordBack.getDate());

        AMTextNote empty = AMTextNote.fromDictionary(new HashMap<String, Object>());
        assertEquals("", empty.getNoteText());
        assertEquals(new Date(0), empty.getDate());
        assertNotNull(AMRecordNote.fromDictionary(new HashMap<String, Object>()));
    }

    private static long utc(String text) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String read(InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
