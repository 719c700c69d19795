package net.minecraft.world.inventory;

/** Stand-in for Minecraft's click kinds: plain click, shift-click and double-click. */
public enum ClickType {
    PICKUP, QUICK_MOVE, PICKUP_ALL
}
