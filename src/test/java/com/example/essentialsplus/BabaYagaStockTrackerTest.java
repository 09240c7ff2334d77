/*
 * Runs the plugin end to end through the stub launcher: each test seeds or deletes the history
 * file, plays session lines, then parses the JSON saved at shutdown or searches the printed text.
 * The file maps world numbers to optional astral and soul entries, each holding a count and an
 * observedAt time in milliseconds.
 */
package com.example.essentialsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/** Each test starts the plugin through the launcher, as the README does, with a session's lines. */
public class BabaYagaStockTrackerTest {
    /**
     * The file the tracker loads and saves; tests read it directly after each session, because the
     * launcher runs shutDown before returning.
     */
    private static final Path HISTORY = Paths.get(System.getProperty("user.home"), ".runelite", "plugin-data",
            "essentialsplus", "baba-yaga-stock.json");

    /**
     * Without this, history from an earlier test or run would be loaded into the next session.
     */
    @Before
    public void noHistory() throws Exception {
        Files.deleteIfExists(HISTORY);
    }

    @Test
    public void shopStockIsRecordedPerWorld() throws Exception {
        // The asserts show that item 9075 is kept as astral and 566 as soul. The first shop comes
        // before any login, on world 0, and leaves no entry. Container 93 follows 418 on world
        // 302, yet 120 and 45 stand, so 93 is not read. World 303 keeps soul 30 but not astral
        // 250, and world 304, at 250 and 300, keeps nothing. After the config line, world 305
        // keeps astral 7 only.
        play("shop 418 9075:10 566:10",
                "login 302", "shop 418 9075:120 566:45", "shop 93 9075:5 566:5",
                "login 303", "shop 419 9075:250 566:30",
                "login 304", "shop 418 9075:250 566:300",
                "config essentialsplus babaYagaTrackSoul false",
                "login 305", "shop 418 9075:7 566:8");
        JsonObject worlds = worlds();
        assertEquals(Set.of("302", "303", "305"), worlds.keySet());
        assertEquals(120, count(worlds, "302", "astral"));
        assertEquals(45, count(worlds, "302", "soul"));
        assertFalse(worlds.getAsJsonObject("303").has("astral"));
        assertEquals(30, count(worlds, "303", "soul"));
        assertEquals(7, count(worlds, "305", "astral"));
        assertFalse(worlds.getAsJsonObject("305").has("soul"));
    }

    @Test
    public void historyLoadsOnlyValidEntriesAndSurvivesABadFile() throws Exception {
        long now = System.currentTimeMillis();
        // Only 302's astral 100 survives loading and resaving: soul 250, world 0, count -1, and
        // world 304 with an observedAt of 0 are each dropped.
        history("{\"worlds\":{\"302\":{\"astral\":" + observation(100, now) + ",\"soul\":" + observation(250, now)
                + "},\"0\":{\"astral\":" + observation(5, now) + "},\"303\":{\"astral\":" + observation(-1, now)
                + "},\"304\":{\"soul\":" + observation(5, 0) + "}}}");
        play();
        JsonObject worlds = worlds();
        assertEquals(Set.of("302"), worlds.keySet());
        assertEquals(100, count(worlds, "302", "astral"));
        assertFalse(worlds.getAsJsonObject("302").has("soul"));

        // A file that is not JSON produces a printed error, which is captured because stderr is
        // redirected, and the session still records world 306 alone.
        history("not json {");
        String printed = play("login 306", "shop 418 9075:1 566:1");
        assertTrue(printed, printed.contains("Unable to load Baba Yaga stock history"));
        assertEquals(Set.of("306"), worlds().keySet());
    }

    @Test
    public void tickExpiresEntriesEstimatedFull() throws Exception {
        long now = System.currentTimeMillis();
        // World 302's astral 100 was seen 20 minutes ago; at +1 per 6 sec that adds 1200 / 6 =
        // 200, giving 300, past the max of 250, so one tick drops it, while 303's fresh 100 stays.
        history("{\"worlds\":{\"302\":{\"astral\":" + observation(100, now - 20 * 60_000L) + "},\"303\":{\"soul\":"
                + observation(100, now) + "}}}");
        play("tick");
        assertEquals(Set.of("303"), worlds().keySet());
    }

    @Test
    public void worldSwitcherLabelShowsTheTooltip() throws Exception {
        // Rows start at y 40 and are 20 tall, so 302's row spans y 60 to 80 and x 565 to 755; the
        // mouse at 740, 70 is over it.
        String printed = play("login 302", "shop 418 9075:120 566:45", "switcher 301 302", "mouse 740 70",
                "render target/switcher.png");
        assertTrue(printed, printed.contains("World 302\nAstral runes: ~120 (seen just now)\n"
                + "Soul runes: ~45 (seen just now)\nEstimate: +1 per 6 sec, max 250."));

        printed = play("config essentialsplus babaYagaWorldSwitcher false", "login 302", "switcher 301 302",
                "mouse 740 70", "render target/switcher.png");
        assertFalse(printed, printed.contains("World 302"));
    }

    @Test
    public void clearCommandForgetsAllWorlds() throws Exception {
        // Clearing before shutdown saves an empty worlds object rather than leaving no file.
        play("login 302", "shop 418 9075:1 566:1", "::clearbabayaga");
        assertEquals(Set.of(), worlds().keySet());
    }

    /** Runs the launcher over these lines and returns what it printed and logged. */
    private static String play(String... lines) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(printed, true, StandardCharsets.UTF_8);
        // main reads its lines from System.in, and stderr is captured too so that logged errors
        // reach the returned text; finally restores all three streams for later tests.
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
        System.setOut(capture);
        System.setErr(capture);
        try {
            // Returns only after the launcher has stopped the plugin, so the saved history is
            // complete.
            EssentialsPlusPluginTest.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    private static void history(String json) throws Exception {
        Files.createDirectories(HISTORY.getParent());
        Files.writeString(HISTORY, json);
    }

    private static String observation(int count, long observedAt) {
        return "{\"count\":" + count + ",\"observedAt\":" + observedAt + "}";
    }

    private static JsonObject worlds() throws Exception {
        return JsonParser.parseString(Files.readString(HISTORY)).getAsJsonObject().getAsJsonObject("worlds");
    }

    /**
     * Throws rather than returning 0 when the world or rune entry is absent, so absent entries are
     * checked with has instead.
     */
    private static int count(JsonObject worlds, String world, String rune) {
        return worlds.getAsJsonObject(world).getAsJsonObject(rune).get("count").getAsInt();
    }
}
