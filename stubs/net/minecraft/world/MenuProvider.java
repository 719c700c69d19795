package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Stand-in for Minecraft's titled menu factory, handed to ServerPlayer.openMenu. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
