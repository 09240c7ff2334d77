// Stand-in for the RuneLite client: text helpers.
package net.runelite.client.util;

public final class Text {
    private Text() {
    }

    /** Drops markup tags such as <col=ff0000> and </col>. */
    public static String removeTags(String text) {
        return text.replaceAll("<[^>]*>", "");
    }
}
