// Stand-in for the RuneLite client: where an overlay is drawn relative to the interfaces.
package net.runelite.client.ui.overlay;

public enum OverlayLayer {
    MANUAL
}
