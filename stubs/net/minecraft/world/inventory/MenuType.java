package net.minecraft.world.inventory;

/** Stand-in for Minecraft's menu types: only the six-row chest. */
public final class MenuType {
    public static final MenuType GENERIC_9x6 = new MenuType();

    private MenuType() {
    }
}
