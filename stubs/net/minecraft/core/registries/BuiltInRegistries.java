package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Stand-in for Minecraft's registries: only the item registry, filled by Items. */
public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = Items.REGISTRY;

    private BuiltInRegistries() {
    }
}
