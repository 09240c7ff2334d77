package com.example.essentialsplus;

import net.runelite.client.RuneLite;
import net.runelite.client.externalplugins.ExternalPluginManager;

/** Starts the client with this plugin built in. */
public class EssentialsPlusPluginTest {
    public static void main(String[] args) throws Exception {
        // main takes this list only once, so every launch must register the plugin again.
        ExternalPluginManager.loadBuiltin(EssentialsPlusPlugin.class);
        RuneLite.main(args);
    }
}
