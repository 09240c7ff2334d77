/*
 * Wires one BabaYagaStockTracker, which is both an event subscriber and an overlay, into the
 * client for the plugin's life, and lets a chat command empty its records.
 */
package com.example.essentialsplus;

import com.example.essentialsplus.helpers.BabaYagaStockTracker;
import com.google.inject.Provides;

import javax.inject.Inject;

import net.runelite.api.events.CommandExecuted;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.Plugin;
import net.runelite.client.plugins.PluginDescriptor;
import net.runelite.client.ui.overlay.OverlayManager;

@PluginDescriptor(name = "Essentials Plus")
public class EssentialsPlusPlugin extends Plugin {
    @Inject
    private BabaYagaStockTracker babaYagaStockTracker;
    @Inject
    private OverlayManager overlayManager;
    @Inject
    private EventBus eventBus;

    /**
     * Makes EssentialsPlusConfig available for injection in this plugin's injector; ConfigManager
     * builds the object.
     */
    @Provides
    EssentialsPlusConfig provideConfig(ConfigManager configManager) {
        return configManager.getConfig(EssentialsPlusConfig.class);
    }

    @Override
    protected void startUp() {
        // Loading comes first, so no event or frame reaches the tracker before its history is in.
        babaYagaStockTracker.loadHistory();
        eventBus.register(babaYagaStockTracker);
        overlayManager.add(babaYagaStockTracker);
    }

    @Override
    protected void shutDown() {
        overlayManager.remove(babaYagaStockTracker);
        eventBus.unregister(babaYagaStockTracker);
        // Saving comes last, once the tracker gets no more events, so the file holds its final
        // records.
        babaYagaStockTracker.saveHistory();
    }

    /**
     * The name is matched without regard to case and any arguments are ignored, so ::ClearBabaYaga
     * works the same.
     */
    @Subscribe
    public void onCommandExecuted(CommandExecuted event) {
        // ::clearbabayaga forgets every world's recorded stock.
        if ("clearbabayaga".equalsIgnoreCase(event.getCommand()))
            babaYagaStockTracker.clearHistory();
    }
}
