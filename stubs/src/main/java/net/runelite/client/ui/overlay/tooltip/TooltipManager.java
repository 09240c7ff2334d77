// Stand-in for the RuneLite client: the tooltips added during the current frame.
package net.runelite.client.ui.overlay.tooltip;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

@Singleton
public class TooltipManager {
    private final List<Tooltip> tooltips = new ArrayList<>();

    public synchronized void add(Tooltip tooltip) {
        tooltips.add(tooltip);
    }

    /** Hands over this frame's tooltips and starts the next frame with none. */
    public synchronized List<Tooltip> takeAll() {
        List<Tooltip> frame = new ArrayList<>(tooltips);
        tooltips.clear();
        return frame;
    }
}
