// Stand-in for the RuneLite client: the game client, as far as the plugin reads it.
package net.runelite.api;

import net.runelite.api.widgets.Widget;

public interface Client {
    GameState getGameState();

    int getWorld();

    /** Packed id: interface group in the high 16 bits, child in the low 16. */
    Widget getWidget(int id);

    Point getMouseCanvasPosition();
}
