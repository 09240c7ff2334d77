// Stand-in for the RuneLite client: how an overlay is placed on the canvas.
package net.runelite.client.ui.overlay;

public enum OverlayPosition {
    DYNAMIC
}
