package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's player: an inventory, the open screen, and what it dropped. */
public abstract class Player {
    private final Inventory inventory = new Inventory();
    /** The open screen, or null when none is open. */
    public AbstractContainerMenu containerMenu;
    /** Stacks dropped at the player's feet, kept so they can be shown. */
    public final List<ItemStack> dropped = new ArrayList<>();

    public Inventory getInventory() {
        return inventory;
    }

    public void drop(ItemStack stack, boolean includeThrowerName) {
        dropped.add(stack.copy());
        stack.setCount(0);
    }
}
