package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/**
 * Stand-in for Minecraft's chest screen: the container's rows, then the player's inventory (ids
 * from rows × 9) and hotbar (the last nine ids). Subclasses move items themselves.
 */
public abstract class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(MenuType menuType, int containerId, Inventory playerInventory, Container container, int rows) {
        super(menuType, containerId);
        for (int slot = 0; slot < rows * 9; slot++) addSlot(new Slot(container, slot));
        for (int slot = 9; slot < 36; slot++) addSlot(new Slot(playerInventory, slot));
        for (int slot = 0; slot < 9; slot++) addSlot(new Slot(playerInventory, slot));
    }
}
