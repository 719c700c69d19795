package net.minecraft.core.component;

/** Stand-in for Minecraft's item component key; T is the value's type. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
