package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's container: numbered item slots. */
public interface Container {
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);
}
