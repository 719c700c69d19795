package net.minecraft.core.component;

import java.util.Map;

/** Stand-in for Minecraft's record of how a stack differs from its item's defaults. */
public final class DataComponentPatch {
    private final Map<DataComponentType<?>, Object> changes;

    public DataComponentPatch(Map<DataComponentType<?>, Object> changes) {
        this.changes = changes;
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }
}
