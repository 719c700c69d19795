package net.minecraft.world.item;

/** Stand-in for Minecraft's item type: only its max stack size. */
public class Item {
    private final int maxStackSize;

    public Item(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }
}
