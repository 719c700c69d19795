package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's lore component: the tooltip lines under an item's name. */
public record ItemLore(List<Component> lines) {
}
