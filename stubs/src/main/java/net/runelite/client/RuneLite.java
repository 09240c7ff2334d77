// Stand-in for the RuneLite client: starts the builtin plugins and plays game events read from standard input.
package net.runelite.client;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.runelite.api.Client;
import net.runelite.api.GameState;
import net.runelite.api.Item;
import net.runelite.api.ItemContainer;
import net.runelite.api.Point;
import net.runelite.api.events.CommandExecuted;
import net.runelite.api.events.GameTick;
import net.runelite.api.events.ItemContainerChanged;
import net.runelite.api.widgets.Widget;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.externalplugins.ExternalPluginManager;
import net.runelite.client.plugins.Plugin;
import net.runelite.client.ui.FontManager;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayManager;
import net.runelite.client.ui.overlay.tooltip.Tooltip;
import net.runelite.client.ui.overlay.tooltip.TooltipManager;

public final class RuneLite {
    public static final File RUNELITE_DIR = new File(System.getProperty("user.home"), ".runelite");
    /** The world switcher list: interface group 69, child 18. */
    private static final int WORLD_SWITCHER_LIST = 69 << 16 | 18;
    private static final Rectangle LIST_BOUNDS = new Rectangle(565, 40, 190, 420);
    private static final int ROW_HEIGHT = 20;

    private RuneLite() {
    }

    /**
     * Starts each plugin given to ExternalPluginManager.loadBuiltin, plays one game event a line
     * from standard input until its end, then stops the plugins.
     */
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        GameClient client = new GameClient();
        Injector injector = Guice.createInjector(binder -> binder.bind(Client.class).toInstance(client));
        EventBus eventBus = injector.getInstance(EventBus.class);
        List<Plugin> plugins = new ArrayList<>();
        for (Class<? extends Plugin> type : ExternalPluginManager.takeBuiltin()) {
            Plugin plugin = type.getDeclaredConstructor().newInstance();
            // The plugin is its own module, so its @Provides methods serve its injector.
            injector.createChildInjector(binder -> binder.bind((Class<Plugin>) type).toInstance(plugin), plugin);
            eventBus.register(plugin);
            call(plugin, "startUp");
            plugins.add(plugin);
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            boolean understood;
            try {
                understood = play(line.trim().split("\\s+"), client, injector);
            } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                understood = false;
            }
            if (!understood)
                System.out.println("Not understood: " + line);
        }
        for (Plugin plugin : plugins) {
            call(plugin, "shutDown");
            eventBus.unregister(plugin);
        }
    }

    /** Plays one line; false when it is no known event. */
    private static boolean play(String[] words, GameClient client, Injector injector) throws Exception {
        EventBus eventBus = injector.getInstance(EventBus.class);
        switch (words[0]) {
            case "login":
                // Sets the world and the logged-in state at once without posting a
                // GameStateChanged event, which RuneLite's client posts on each state change.
                client.world = Integer.parseInt(words[1]);
                client.gameState = GameState.LOGGED_IN;
                break;
            case "shop":
                Item[] items = new Item[words.length - 2];
                for (int i = 2; i < words.length; i++) {
                    String[] item = words[i].split(":");
                    items[i - 2] = new Item(Integer.parseInt(item[0]), Integer.parseInt(item[1]));
                }
                eventBus.post(new ItemContainerChanged(Integer.parseInt(words[1]), new ItemContainer(items)));
                break;
            case "tick":
                // A GameTick is posted only for each tick line, whereas RuneLite posts one every
                // game tick of about 0.6 seconds.
                eventBus.post(new GameTick());
                break;
            case "switcher":
                client.switcher = switcher(words);
                break;
            case "mouse":
                client.mouse = new Point(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                break;
            case "config":
                injector.getInstance(ConfigManager.class).setConfiguration(words[1], words[2], words[3]);
                break;
            case "render":
                render(client, injector, new File(words[1]));
                break;
            default:
                if (!words[0].startsWith("::") || words[0].length() == 2)
                    return false;
                eventBus.post(new CommandExecuted(words[0].substring(2), Arrays.copyOfRange(words, 1, words.length)));
        }
        return true;
    }

    /** One row a world, as wide as the list, each holding a text widget with the world number. */
    private static Widget switcher(String[] words) {
        Widget list = new Widget(null, null, LIST_BOUNDS);
        list.setHidden(words.length == 1);
        for (int i = 1; i < words.length; i++) {
            Rectangle row = new Rectangle(LIST_BOUNDS.x, LIST_BOUNDS.y + (i - 1) * ROW_HEIGHT, LIST_BOUNDS.width, ROW_HEIGHT);
            new Widget(new Widget(list, null, row), words[i], new Rectangle(row.x + 6, row.y, 40, ROW_HEIGHT));
        }
        return list;
    }

    /** Draws the open switcher, then each overlay, and prints each tooltip added meanwhile, a line per {@code </br>}. */
    private static void render(GameClient client, Injector injector, File file) throws IOException {
        BufferedImage frame = new BufferedImage(765, 503, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        Widget list = client.switcher;
        if (list != null && !list.isHidden()) {
            g.setClip(list.getBounds());
            g.setColor(new Color(0x3E3529));
            g.fill(list.getBounds());
            g.setFont(FontManager.getRunescapeSmallFont());
            for (Widget row : list.getChildren()) {
                g.setColor(new Color(0x5A4D3B));
                g.draw(row.getBounds());
                g.setColor(Color.WHITE);
                for (Widget text : row.getChildren())
                    g.drawString(text.getText(), text.getBounds().x, text.getBounds().y + 14);
            }
            g.setClip(null);
        }
        TooltipManager tooltipManager = injector.getInstance(TooltipManager.class);
        tooltipManager.takeAll();
        for (Overlay overlay : injector.getInstance(OverlayManager.class).getOverlays())
            overlay.render(g);
        g.dispose();
        ImageIO.write(frame, "png", file);
        for (Tooltip tooltip : tooltipManager.takeAll())
            System.out.println(tooltip.getText().replace("</br>", "\n"));
    }

    private static void call(Plugin plugin, String name) throws Exception {
        // startUp and shutDown are protected, as plugins declare them.
        Method method = Plugin.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(plugin);
    }

    /** The game as the session's lines have set it. */
    private static final class GameClient implements Client {
        private GameState gameState = GameState.LOGIN_SCREEN;
        private int world;
        private Widget switcher;
        private Point mouse;

        @Override
        public GameState getGameState() {
            return gameState;
        }

        @Override
        public int getWorld() {
            return world;
        }

        @Override
        public Widget getWidget(int id) {
            // Only the world switcher list id gives a widget here; RuneLite's client returns the
            // widget of any loaded interface.
            return id == WORLD_SWITCHER_LIST ? switcher : null;
        }

        @Override
        public Point getMouseCanvasPosition() {
            return mouse;
        }
    }
}
