// Stand-in for the RuneLite client: the plugins that the next RuneLite.main starts as if built in.
package net.runelite.client.externalplugins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.runelite.client.plugins.Plugin;

public final class ExternalPluginManager {
    private static final List<Class<? extends Plugin>> BUILTIN = new ArrayList<>();

    private ExternalPluginManager() {
    }

    @SafeVarargs
    public static synchronized void loadBuiltin(Class<? extends Plugin>... plugins) {
        BUILTIN.addAll(Arrays.asList(plugins));
    }

    /** Hands the loaded plugins to RuneLite.main once, so a later start loads its own. */
    public static synchronized List<Class<? extends Plugin>> takeBuiltin() {
        List<Class<? extends Plugin>> plugins = new ArrayList<>(BUILTIN);
        BUILTIN.clear();
        return plugins;
    }
}
