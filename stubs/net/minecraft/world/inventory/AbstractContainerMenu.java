package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's server-side screen: its slots, the stack carried on the cursor, and the
 * game's handling of plain clicks, shift-clicks and double-clicks. There is no client to sync.
 */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType menuType, int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public abstract ItemStack quickMoveStack(Player player, int slotIndex);

    public abstract boolean stillValid(Player player);

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public void broadcastChanges() {
    }

    /** Gives the carried stack back, dropping what the inventory can't hold. */
    public void removed(Player player) {
        player.getInventory().add(carried);
        if (!carried.isEmpty()) player.drop(carried, false);
        carried = ItemStack.EMPTY;
    }

    /**
     * PICKUP with button 0 takes, places, merges or swaps the whole stack; button 1 takes half or
     * places one. QUICK_MOVE asks quickMoveStack. PICKUP_ALL fills the carried stack from the slots
     * that canTakeItemForPickAll allows.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (clickType == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
        } else if (clickType == ClickType.PICKUP_ALL) {
            for (Slot other : slots) {
                ItemStack stack = other.getItem();
                if (carried.isEmpty() || stack.isEmpty() || !ItemStack.isSameItemSameComponents(stack, carried) || !canTakeItemForPickAll(stack, other)) continue;
                carried.grow(stack.split(carried.getMaxStackSize() - carried.getCount()).getCount());
                if (stack.isEmpty()) other.set(ItemStack.EMPTY);
            }
        } else if (carried.isEmpty()) {
            carried = inSlot.split(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
            if (inSlot.isEmpty()) slot.set(ItemStack.EMPTY);
        } else if (inSlot.isEmpty()) {
            slot.set(carried.split(button == 0 ? carried.getCount() : 1));
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
            inSlot.grow(carried.split(Math.min(button == 0 ? carried.getCount() : 1, inSlot.getMaxStackSize() - inSlot.getCount())).getCount());
        } else {
            slot.set(carried);
            carried = inSlot;
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }
}
