/*
 * Settings of the plugin under group essentialsplus: four on/off switches, each true until a value
 * is stored for its key, read through an implementation that ConfigManager builds.
 */
package com.example.essentialsplus;

import net.runelite.client.config.Config;
import net.runelite.client.config.ConfigGroup;
import net.runelite.client.config.ConfigItem;

@ConfigGroup("essentialsplus")
public interface EssentialsPlusConfig extends Config {
    /**
     * The keyName is the stored key, so renaming it would stop any value saved under the old key
     * from being read.
     */
    @ConfigItem(
            keyName = "babaYagaStockTracker",
            name = "Baba Yaga stock tracker",
            description = "Records Baba Yaga's astral and soul rune stock per world"
    )
    default boolean babaYagaStockTracker() {
        return true;
    }

    @ConfigItem(
            keyName = "babaYagaTrackAstral",
            name = "Track astral runes",
            description = "Records and shows Baba Yaga's astral rune stock"
    )
    default boolean babaYagaTrackAstral() {
        return true;
    }

    /**
     * Turned off, later shops record no soul count: in the test, world 305 keeps its astral count
     * only.
     */
    @ConfigItem(
            keyName = "babaYagaTrackSoul",
            name = "Track soul runes",
            description = "Records and shows Baba Yaga's soul rune stock"
    )
    default boolean babaYagaTrackSoul() {
        return true;
    }

    @ConfigItem(
            keyName = "babaYagaWorldSwitcher",
            name = "World switcher labels",
            description = "Labels each world in the world switcher with its estimated stock"
    )
    default boolean babaYagaWorldSwitcher() {
        return true;
    }
}
