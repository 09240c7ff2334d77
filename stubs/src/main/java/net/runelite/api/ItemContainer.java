// Stand-in for the RuneLite client: the items of an inventory, bank or shop.
package net.runelite.api;

public final class ItemContainer {
    private final Item[] items;

    public ItemContainer(Item[] items) {
        this.items = items;
    }

    public Item[] getItems() {
        return items;
    }
}
