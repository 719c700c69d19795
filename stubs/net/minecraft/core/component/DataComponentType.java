package net.minecraft.core.component;

/** Stand-in for Minecraft's item component key; T is the value's type. */
public final class DataComponentType<T> {
}
