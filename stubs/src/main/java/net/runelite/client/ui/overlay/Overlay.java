// Stand-in for the RuneLite client: something drawn over the game each frame.
package net.runelite.client.ui.overlay;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * The stand-in frame draws every added overlay once, after the interfaces, so placement settings
 * are accepted and not kept.
 */
public abstract class Overlay {
    public abstract Dimension render(Graphics2D graphics);

    public void setPosition(OverlayPosition position) {
    }

    public void setLayer(OverlayLayer layer) {
    }

    public void setMovable(boolean movable) {
    }

    public void setResettable(boolean resettable) {
    }

    public void drawAfterInterface(int interfaceId) {
    }
}
