// Stand-in for the RuneLite client: the text of a tooltip.
package net.runelite.client.ui.overlay.tooltip;

public final class Tooltip {
    private final String text;

    public Tooltip(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
