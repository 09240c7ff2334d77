/*
 * Tracks astral and soul rune stock seen in Baba Yaga's shop for each world, estimates how far it
 * has restocked since, and draws those estimates beside matching rows of the world switcher list.
 * Container change events record a count and a timestamp per world and rune type. Game ticks drop
 * records whose estimate has reached the maximum, and render turns the remaining records into
 * labels and a hover tooltip. Every read and write of the per-world map happens while holding this
 * object's monitor, and each change is written to a JSON file under the RuneLite directory so it
 * survives a restart.
 */
package com.example.essentialsplus.helpers;

import com.example.essentialsplus.EssentialsPlusConfig;
import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.api.Client;
import net.runelite.api.GameState;
import net.runelite.api.Item;
import net.runelite.api.ItemContainer;
import net.runelite.api.Point;
import net.runelite.api.events.GameTick;
import net.runelite.api.events.ItemContainerChanged;
import net.runelite.api.widgets.Widget;
import net.runelite.client.RuneLite;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.ui.FontManager;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;
import net.runelite.client.ui.overlay.tooltip.Tooltip;
import net.runelite.client.ui.overlay.tooltip.TooltipManager;
import net.runelite.client.util.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class BabaYagaStockTracker extends Overlay {
    private static final Logger log = LoggerFactory.getLogger(BabaYagaStockTracker.class);
    /**
     * Upper bound for both the stock and the estimate. A record at or above it is never kept,
     * because a full shop needs no tracking.
     */
    private static final int MAX_STOCK = 250;
    /** Baba Yaga restocks roughly one rune every six seconds up to 250. */
    private static final long RESTOCK_MILLIS = 6_000L;
    /**
     * Atomically replaced by persistLocked and read back by loadHistory.
     */
    private static final Path HISTORY_FILE = RuneLite.RUNELITE_DIR.toPath()
            .resolve("plugin-data").resolve("essentialsplus").resolve("baba-yaga-stock.json");

    private static final Set<Integer> BABA_YAGA_CONTAINERS = Set.of(
            418,
            419,
            608,
            609,
            707,
            708,
            709,
            710
    );

    /**
     * Accepts an optional "world" or "w" prefix and then a 3 or 4 digit number, case-insensitive,
     * so "World 302", "w302" and "302" all give group 1 = "302".
     */
    private static final Pattern WORLD_TEXT = Pattern.compile("(?i)^(?:world\\s*|w\\s*)?(\\d{3,4})$");
    private static final Color LABEL_TEXT = new Color(0xFFE2A2);
    private static final Color LABEL_BORDER = new Color(0xB47D35);
    private static final Color LABEL_BACKGROUND = new Color(32, 25, 16, 232);

    private final Client client;
    private final EssentialsPlusConfig config;
    private final Gson gson;
    private final TooltipManager tooltipManager;
    /**
     * Keyed by world number. It is guarded by this object's monitor, because events, rendering and
     * the public history methods may touch it from different threads.
     */
    private final Map<Integer, WorldStock> worlds = new HashMap<>();

    @Inject
    public BabaYagaStockTracker(Client client, EssentialsPlusConfig config, Gson gson, TooltipManager tooltipManager) {
        this.client = client;
        this.config = config;
        this.gson = gson;
        this.tooltipManager = tooltipManager;
        setPosition(OverlayPosition.DYNAMIC);
        setLayer(OverlayLayer.MANUAL);
        setMovable(false);
        setResettable(false);
        // World switcher interface
        drawAfterInterface(69);
    }

    /**
     * If reading or parsing throws, the catch leaves the map as it was. A file that parses to null
     * or has no worlds still clears the map.
     */
    public synchronized void loadHistory() {
        if (!Files.exists(HISTORY_FILE))
            return;
        try {
            History history = gson.fromJson(Files.readString(HISTORY_FILE, StandardCharsets.UTF_8), History.class);
            worlds.clear();
            if (history == null || history.worlds == null)
                return;
            for (Map.Entry<Integer, WorldStock> entry : history.worlds.entrySet()) {
                WorldStock stock = entry.getValue();
                // Skips entries with a non-positive world key, and valid() nulls any rune record
                // that is out of range, so bad file data cannot become an estimate.
                if (entry.getKey() == null || entry.getKey() <= 0 || stock == null)
                    continue;
                stock.astral = valid(stock.astral);
                stock.soul = valid(stock.soul);
                if (!stock.isEmpty())
                    worlds.put(entry.getKey(), stock);
            }
        } catch (IOException | RuntimeException ex) {
            log.warn("Unable to load Baba Yaga stock history", ex);
        }
    }

    @Subscribe
    public void onItemContainerChanged(ItemContainerChanged event) {
        // Only the listed container ids count as the shop, and only while logged in with the
        // feature enabled.
        if (!config.babaYagaStockTracker()
                || client.getGameState() != GameState.LOGGED_IN
                || !BABA_YAGA_CONTAINERS.contains(event.getContainerId()))
            return;
        ItemContainer container = event.getItemContainer();
        if (container == null || client.getWorld() <= 0)
            return;
        // Read outside the lock. Only the map update below needs the monitor.
        Item[] items = container.getItems();
        long now = System.currentTimeMillis();
        synchronized (this) {
            // A rune missing from the container gives stockOf 0, so it is recorded as 0 and not
            // left untouched. A disabled rune type keeps its earlier record.
            WorldStock stock = worlds.computeIfAbsent(client.getWorld(), ignored -> new WorldStock());
            // 9075 = astral rune, 566 = soul rune
            if (config.babaYagaTrackAstral())
                stock.astral = observation(stockOf(items, 9075), now);
            if (config.babaYagaTrackSoul())
                stock.soul = observation(stockOf(items, 566), now);
            // Both records can be null here, for example when both runes are at 250, and then the
            // world entry is dropped instead of being kept empty.
            removeIfEmpty(client.getWorld(), stock);
            // Writes the file on every matching container change, even when nothing differs from
            // the earlier record.
            persistLocked();
        }
    }

    /**
     * Expires records whose estimate has climbed back to the maximum, so the map and the file
     * shrink over time. For example, a count of 10 seen 1,440 seconds ago gives 10 + 240 = 250 and
     * is removed.
     */
    @Subscribe
    public void onGameTick(GameTick event) {
        if (!config.babaYagaStockTracker())
            return;
        long now = System.currentTimeMillis();
        boolean changed = false;
        synchronized (this) {
            // Uses the iterator so empty worlds can be removed while looping without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<Integer, WorldStock>> iterator = worlds.entrySet().iterator();
            while (iterator.hasNext()) {
                WorldStock stock = iterator.next().getValue();
                if (stock.astral != null && estimated(stock.astral, now) >= MAX_STOCK) {
                    stock.astral = null;
                    changed = true;
                }
                if (stock.soul != null && estimated(stock.soul, now) >= MAX_STOCK) {
                    stock.soul = null;
                    changed = true;
                }
                if (stock.isEmpty()) {
                    iterator.remove();
                    changed = true;
                }
            }
            // Writes the file only when a record or world was actually removed, to avoid a disk
            // write on every tick.
            if (changed)
                persistLocked();
        }
    }

    /**
     * Draws straight onto the graphics and always returns null, so it reserves no overlay size of
     * its own.
     */
    @Override
    public Dimension render(Graphics2D graphics) {
        if (!config.babaYagaStockTracker()
                || !config.babaYagaWorldSwitcher()
                || client.getGameState() != GameState.LOGGED_IN)
            return null;
        // World switcher list contents
        Widget list = client.getWidget(4522002);
        if (list == null || list.isHidden())
            return null;
        Rectangle listBounds = list.getBounds();
        if (listBounds == null || listBounds.width <= 0 || listBounds.height <= 0)
            return null;

        long now = System.currentTimeMillis();
        // Computed before scanning widgets, so the widget tree is only walked when at least one
        // world has something to show.
        Map<Integer, DisplayStock> display = displayStocks(now);
        if (display.isEmpty())
            return null;
        Map<Integer, Rectangle> rows = findWorldRows(list, display);
        if (rows.isEmpty())
            return null;

        // Works on a copy so the clip, font and hints do not leak into other overlays. The finally
        // block disposes of it.
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.clip(listBounds);
            g.setFont(FontManager.getRunescapeSmallFont());
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            FontMetrics metrics = g.getFontMetrics();
            Point mouse = client.getMouseCanvasPosition();
            boolean tooltipAdded = false;
            for (Map.Entry<Integer, Rectangle> rowEntry : rows.entrySet()) {
                DisplayStock stock = display.get(rowEntry.getKey());
                Rectangle row = rowEntry.getValue();
                if (stock == null || row == null || row.height <= 0)
                    continue;
                String label = stock.label();
                // Adds 4 pixels of padding on each side of the text.
                int labelWidth = metrics.stringWidth(label) + 8;
                int labelHeight = Math.min(17, metrics.getHeight() + 4);
                // Right-aligns the label 4 pixels inside the row when the row is at least 10
                // pixels wider than the label. Otherwise it aligns to the list's right edge. For
                // example, a 40-pixel label in a 200-pixel row starting at x=100 gives x = 100 +
                // 200 - 40 - 4 = 256.
                int x = row.width >= labelWidth + 10
                        ? row.x + row.width - labelWidth - 4
                        : listBounds.x + listBounds.width - labelWidth - 4;
                int y = row.y + (row.height - labelHeight) / 2;
                // Labels that would start left of or above the list, or run past its right edge,
                // are skipped and not drawn partly clipped.
                if (x < listBounds.x || y < listBounds.y || x + labelWidth > listBounds.x + listBounds.width)
                    continue;

                g.setColor(LABEL_BACKGROUND);
                g.fillRoundRect(x, y, labelWidth, labelHeight, 5, 5);
                g.setColor(LABEL_BORDER);
                g.drawRoundRect(x, y, labelWidth, labelHeight, 5, 5);
                g.setColor(LABEL_TEXT);
                // Centres the text block vertically in the label and then offsets by the ascent to
                // get the baseline.
                g.drawString(label, x + 4, y + (labelHeight - metrics.getHeight()) / 2 + metrics.getAscent());

                // Only one tooltip is added per frame, even if labels overlap under the mouse.
                if (!tooltipAdded && mouse != null
                        && new Rectangle(x, y, labelWidth, labelHeight).contains(mouse.getX(), mouse.getY())) {
                    tooltipManager.add(new Tooltip(stock.tooltip(rowEntry.getKey(), now)));
                    tooltipAdded = true;
                }
            }
        } finally {
            g.dispose();
        }
        return null;
    }

    /**
     * Also rewrites the file with an empty map instead of deleting it.
     */
    public synchronized void clearHistory() {
        worlds.clear();
        persistLocked();
    }

    public synchronized void saveHistory() {
        persistLocked();
    }

    /**
     * Applies the track-astral and track-soul settings at display time, so turning one off hides
     * its stored records without deleting them. A missing rune's timestamp is passed as 0 and is
     * never read, because the label and tooltip skip null counts.
     */
    private Map<Integer, DisplayStock> displayStocks(long now) {
        Map<Integer, DisplayStock> result = new HashMap<>();
        synchronized (this) {
            for (Map.Entry<Integer, WorldStock> entry : worlds.entrySet()) {
                WorldStock stock = entry.getValue();
                Observation astral = config.babaYagaTrackAstral() ? stock.astral : null;
                Observation soul = config.babaYagaTrackSoul() ? stock.soul : null;
                Integer astralCount = astral == null ? null : belowMaximum(astral, now);
                Integer soulCount = soul == null ? null : belowMaximum(soul, now);
                if (astralCount == null && soulCount == null)
                    continue;
                result.put(entry.getKey(), new DisplayStock(
                        astralCount,
                        astral == null ? 0L : astral.observedAt,
                        soulCount,
                        soul == null ? 0L : soul.observedAt));
            }
        }
        return result;
    }

    /**
     * When several widgets show the same world number, the widest row bounds win, so the label
     * lines up with the full row instead of a narrow text cell.
     */
    private Map<Integer, Rectangle> findWorldRows(Widget list, Map<Integer, DisplayStock> display) {
        Map<Integer, Rectangle> rows = new HashMap<>();
        for (Widget widget : descendants(list)) {
            String text = widget.getText();
            if (text == null)
                continue;
            Matcher matcher = WORLD_TEXT.matcher(Text.removeTags(text).trim());
            if (!matcher.matches())
                continue;
            int world;
            try {
                world = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException ignored) {
                continue;
            }
            // Worlds with nothing to display are skipped before any parent walk.
            if (!display.containsKey(world))
                continue;
            Rectangle candidate = rowBounds(widget, list);
            Rectangle existing = rows.get(world);
            if (candidate != null && (existing == null || candidate.width > existing.width))
                rows.put(world, candidate);
        }
        return rows;
    }

    /**
     * Breadth-first walk that includes the root and both static and dynamic children. The identity
     * set stops a widget reached twice from being listed twice.
     */
    private List<Widget> descendants(Widget root) {
        List<Widget> result = new ArrayList<>();
        Deque<Widget> queue = new ArrayDeque<>();
        Set<Widget> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        queue.add(root);
        while (!queue.isEmpty()) {
            Widget widget = queue.removeFirst();
            if (!seen.add(widget))
                continue;
            result.add(widget);
            addChildren(queue, widget.getChildren());
            addChildren(queue, widget.getDynamicChildren());
        }
        return result;
    }

    private void addChildren(Deque<Widget> queue, Widget[] children) {
        if (children == null)
            return;
        for (Widget child : children) {
            if (child != null)
                queue.addLast(child);
        }
    }

    /**
     * Climbs from the text widget toward the list, stopping before the list itself, and takes the
     * first ancestor shaped like a row: at least 90 wide and 14 to 38 high. If none matches, the
     * text widget's own bounds are used.
     */
    private Rectangle rowBounds(Widget widget, Widget root) {
        for (Widget candidate = widget; candidate != null && candidate != root; candidate = candidate.getParent()) {
            Rectangle bounds = candidate.getBounds();
            if (bounds != null && bounds.width >= 90 && bounds.height >= 14 && bounds.height <= 38)
                return bounds;
        }
        return widget.getBounds();
    }

    /**
     * Returns null once restocking has reached the maximum, which displayStocks takes to mean
     * nothing to show.
     */
    private Integer belowMaximum(Observation observation, long now) {
        int count = estimated(observation, now);
        return count >= MAX_STOCK ? null : count;
    }

    /**
     * One unit is added per whole 6 seconds since the observation, capped at the maximum. For
     * example, 200 seen 90,000 ms ago gives 200 + 15 = 215. A clock that went backwards is treated
     * as zero elapsed time.
     */
    private int estimated(Observation observation, long now) {
        long elapsed = Math.max(0L, now - observation.observedAt);
        long replenished = elapsed / RESTOCK_MILLIS;
        return (int) Math.min(MAX_STOCK, observation.count + replenished);
    }

    /**
     * Clamps the count into 0..250. A full shop gives null so it is not stored.
     */
    private Observation observation(int count, long observedAt) {
        int safeCount = Math.max(0, Math.min(MAX_STOCK, count));
        return safeCount >= MAX_STOCK ? null : new Observation(safeCount, observedAt);
    }

    /**
     * Rejects counts outside 0..249 and timestamps that are not positive, which matches what
     * observation() could have produced.
     */
    private Observation valid(Observation observation) {
        if (observation == null || observation.count < 0 || observation.count >= MAX_STOCK
                || observation.observedAt <= 0)
            return null;
        return observation;
    }

    /**
     * Uses the first matching stack. A negative quantity is treated as 0.
     */
    private int stockOf(Item[] items, int itemId) {
        for (Item item : items) {
            if (item != null && item.getId() == itemId)
                return Math.max(0, item.getQuantity());
        }
        return 0;
    }

    private void removeIfEmpty(int world, WorldStock stock) {
        if (stock.isEmpty())
            worlds.remove(world);
    }

    /**
     * Callers must hold this object's monitor. The map is copied into a History and serialised
     * here, while still locked. Writing to a temporary file in the same directory and then moving
     * it means a reader sees either the old file or the new one, not a partial write. If the file
     * system cannot move atomically, a plain replacing move is used. On any IO failure the
     * temporary file is removed.
     */
    private void persistLocked() {
        Path temporaryFile = null;
        try {
            Files.createDirectories(HISTORY_FILE.getParent());
            History history = new History();
            history.worlds.putAll(worlds);
            temporaryFile = Files.createTempFile(HISTORY_FILE.getParent(), "baba-yaga-stock-", ".tmp");
            Files.write(temporaryFile, gson.toJson(history).getBytes(StandardCharsets.UTF_8));
            try {
                Files.move(temporaryFile, HISTORY_FILE, StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporaryFile, HISTORY_FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException ex) {
            log.warn("Unable to save Baba Yaga stock history", ex);
            if (temporaryFile != null) {
                try {
                    Files.deleteIfExists(temporaryFile);
                } catch (IOException ignored) {
                    // The original exception is sufficient.
                }
            }
        }
    }

    /**
     * Elapsed time is cut down to whole units. For example, 7,500 seconds is under 86,400 and
     * gives 7,500 / 3,600 = "2h ago".
     */
    private String timeAgo(long observedAt, long now) {
        long elapsedSeconds = Math.max(0L, now - observedAt) / 1000L;
        if (elapsedSeconds < 60L)
            return "just now";
        if (elapsedSeconds < 3_600L)
            return (elapsedSeconds / 60L) + "m ago";
        if (elapsedSeconds < 86_400L)
            return (elapsedSeconds / 3_600L) + "h ago";
        return (elapsedSeconds / 86_400L) + "d ago";
    }

    /**
     * Gson shape of the history file: one "worlds" object keyed by world number.
     */
    private static final class History {
        private final Map<Integer, WorldStock> worlds = new HashMap<>();
    }

    private static final class WorldStock {
        private Observation astral;
        private Observation soul;

        private boolean isEmpty() {
            return astral == null && soul == null;
        }
    }

    private static final class Observation {
        private int count;
        private long observedAt;

        private Observation(int count, long observedAt) {
            this.count = count;
            this.observedAt = observedAt;
        }
    }

    /**
     * Not static so tooltip() can call the enclosing timeAgo. Counts are null when a rune has
     * nothing to show.
     */
    private final class DisplayStock {
        private final Integer astral;
        private final long astralAt;
        private final Integer soul;
        private final long soulAt;

        private DisplayStock(Integer astral, long astralAt, Integer soul, long soulAt) {
            this.astral = astral;
            this.astralAt = astralAt;
            this.soul = soul;
            this.soulAt = soulAt;
        }

        /**
         * Builds labels such as "~A215 S40", "~A215" or "~S40". At least one count is always
         * non-null, because displayStocks skips worlds with neither.
         */
        private String label() {
            StringBuilder text = new StringBuilder("~");
            if (astral != null)
                text.append('A').append(astral);
            if (soul != null) {
                if (astral != null)
                    text.append(' ');
                text.append('S').append(soul);
            }
            return text.toString();
        }

        private String tooltip(int world, long now) {
            // Lines are joined with "</br>", which the tooltip renderer treats as a line break.
            StringBuilder text = new StringBuilder("World ").append(world).append("</br>");
            if (astral != null) {
                text.append("Astral runes: ~").append(astral)
                        .append(" (seen ").append(timeAgo(astralAt, now)).append(")</br>");
            }
            if (soul != null) {
                text.append("Soul runes: ~").append(soul)
                        .append(" (seen ").append(timeAgo(soulAt, now)).append(")</br>");
            }
            return text.append("Estimate: +1 per 6 sec, max 250. Other players can change stock.").toString();
        }
    }
}
