package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's player inventory: the hotbar is slots 0-8, the rest 9-35. */
public class Inventory implements Container {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /**
     * Fills matching stacks first, then empty slots, shrinking the given stack by what it placed.
     * True when all of it fit.
     */
    public boolean add(ItemStack stack) {
        for (ItemStack held : items) {
            if (held.isEmpty() || !ItemStack.isSameItemSameComponents(held, stack)) continue;
            held.grow(stack.split(held.getMaxStackSize() - held.getCount()).getCount());
        }
        for (int slot = 0; slot < items.length && !stack.isEmpty(); slot++) {
            if (items[slot].isEmpty()) items[slot] = stack.split(stack.getMaxStackSize());
        }
        return stack.isEmpty();
    }
}
