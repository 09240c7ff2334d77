// Stand-in for the RuneLite client: an interface component with text, bounds and children.
package net.runelite.api.widgets;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class Widget {
    private final Widget parent;
    private final String text;
    private final Rectangle bounds;
    private final List<Widget> children = new ArrayList<>();
    private boolean hidden;

    /** A widget with a parent is added to that parent's children. */
    public Widget(Widget parent, String text, Rectangle bounds) {
        this.parent = parent;
        this.text = text;
        this.bounds = bounds;
        if (parent != null)
            parent.children.add(this);
    }

    public String getText() {
        return text;
    }

    public Widget[] getChildren() {
        return children.toArray(new Widget[0]);
    }

    /** The stand-in builds every widget statically, so none are dynamic. */
    public Widget[] getDynamicChildren() {
        return new Widget[0];
    }

    public Widget getParent() {
        return parent;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
