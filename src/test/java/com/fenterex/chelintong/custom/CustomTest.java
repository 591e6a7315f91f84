/*
 * Robolectric unit tests for the helpers in the custom package: ACache storage by name, ToolClass
 * timestamp formatting, PingYinUtil index letters, Brand ordering and CacheSize directory totals.
 * Each test builds its own input, calls one helper and checks the value it returns. The ACache
 * tests each use their own cache names.
 */
package com.fenterex.chelintong.custom;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CustomTest {
    /**
     * The Robolectric application context, used both to open ACache instances and to find the
     * cache directory for the size test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void aCacheRoundTripsAListOfMaps() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        HashMap<String, Object> row = new HashMap<>();
        row.put("subject", "奥迪A4L");
        row.put("state", 1);
        rows.add(row);
        // The read goes through a second ACache.get call. The list of maps must therefore come
        // back from storage equal by value, with both the String and the Integer entry intact.
        ACache.get(ctx, "RoundTrip").put("cHashMaps", rows);
        assertEquals(rows, ACache.get(ctx, "RoundTrip").getAsObject("cHashMaps"));
    }

    @Test
    public void aCacheKeepsTwoNamesApart() {
        // The same key is stored under two cache names. Each name's read must return only its own
        // value, so the names keep separate stores.
        ACache.get(ctx, "NameA").put("brandHashMaps", "a");
        ACache.get(ctx, "NameB").put("brandHashMaps", "b");
        assertEquals("a", ACache.get(ctx, "NameA").getAsString("brandHashMaps"));
        assertEquals("b", ACache.get(ctx, "NameB").getAsString("brandHashMaps"));
    }

    @Test
    public void aCacheClearEmptiesOnlyItsOwnName() {
        ACache user = ACache.get(ctx, "UserMessage");
        ACache thrift = ACache.get(ctx, "IsThrift");
        user.put("UserMessage", new HashMap<String, Object>());
        thrift.put("thrift", "1");
        // Clearing the "UserMessage" cache must drop its entry while the "IsThrift" cache still
        // returns "1".
        user.clear();
        assertNull(user.getAsObject("UserMessage"));
        assertEquals("1", thrift.getAsString("thrift"));
    }

    @Test
    public void timeStampTurnDateFormatsSecondsAndGivesEmptyForEmpty() {
        // The default zone is saved here and restored in finally, so the GMT+8 setting does not
        // leak into later tests.
        TimeZone old = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            ToolClass tool = new ToolClass();
            // The input is in seconds. 1000000000 s is 2001-09-09 01:46:40 UTC, which is 09:46 on
            // the same day in GMT+8.
            assertEquals("2001-09-09", tool.timeStampTurnDate("1000000000", "yyyy-MM-dd"));
            // With a null pattern the result is the date plus hours and minutes.
            assertEquals("2001-09-09 09:46", tool.timeStampTurnDate("1000000000", null));
            assertEquals("", tool.timeStampTurnDate("", "yyyy-MM-dd"));
        } finally {
            TimeZone.setDefault(old);
        }
    }

    @Test
    public void getAlphaGivesTheIndexLetter() {
        PingYinUtil pyu = new PingYinUtil();
        // A Chinese name gives its uppercase initial, a lowercase Latin letter is uppercased, and
        // a digit maps to the header character of the hot list.
        assertEquals("A", pyu.getAlpha("奥迪"));
        assertEquals("B", pyu.getAlpha("b"));
        assertEquals("热", pyu.getAlpha("0"));
    }

    @Test
    public void brandsSortByLetterWithTheHotHeaderFirst() {
        ArrayList<Brand> brands = new ArrayList<>(Arrays.asList(brand("C"), brand("0"), brand("A")));
        // Brand's natural order by letter must put the "0" header before "A" and "C".
        Collections.sort(brands);
        assertEquals("0", brands.get(0).getLetter());
        assertEquals("A", brands.get(1).getLetter());
        assertEquals("C", brands.get(2).getLetter());
    }

    @Test
    public void cacheSizeAddsUpADirectory() throws Exception {
        File dir = new File(ctx.getCacheDir(), "SizeTest/sub");
        dir.mkdirs();
        // 1000 bytes in the parent plus 1048 bytes in the subfolder make 2048 bytes, shown as
        // "2.00KB". So the total must include nested files.
        write(new File(dir.getParentFile(), "a"), 1000);
        write(new File(dir, "b"), 1048);
        assertEquals("2.00KB", new CacheSize().getCacheFileOrFilesSize(dir.getParentFile()));
    }

    private static Brand brand(String letter) {
        Brand b = new Brand();
        b.setLetter(letter);
        return b;
    }

    private static void write(File f, int bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
    }
}
