package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's player inventory: the hotbar is slots 0-8, the rest 9-35. */
public class Inventory extends SimpleContainer {
    public Inventory() {
        super(36);
    }

    /**
     * Fills matching stacks first, then empty slots, shrinking the given stack by what it placed.
     * True when any of it was placed, as in the host; what did not fit stays in the stack.
     */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack held = getItem(slot);
            if (held.isEmpty() || !ItemStack.isSameItemSameComponents(held, stack)) continue;
            held.grow(stack.split(held.getMaxStackSize() - held.getCount()).getCount());
        }
        for (int slot = 0; slot < getContainerSize() && !stack.isEmpty(); slot++) {
            if (getItem(slot).isEmpty()) setItem(slot, stack.split(stack.getMaxStackSize()));
        }
        return stack.getCount() < before;
    }
}
