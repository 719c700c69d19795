package net.minecraft.world.item;

import net.minecraft.core.DefaultedRegistry;

/**
 * Stand-in for Minecraft's item list: air, the market's default items, its control icons and
 * enough other vanilla items, with their real stack sizes, to stock more than one page; plus one
 * modded item, which the market must refuse.
 */
public final class Items {
    /**
     * Minecraft keeps items in BuiltInRegistries.ITEM; this class owns its own registry instead.
     */
    public static final DefaultedRegistry<Item> REGISTRY = new DefaultedRegistry<>("minecraft:air");
    public static final Item AIR = REGISTRY.register("minecraft:air", new Item(64));
    public static final Item EMERALD = REGISTRY.register("minecraft:emerald", new Item(64));
    public static final Item LIME_DYE = REGISTRY.register("minecraft:lime_dye", new Item(64));
    public static final Item RED_DYE = REGISTRY.register("minecraft:red_dye", new Item(64));
    public static final Item CLOCK = REGISTRY.register("minecraft:clock", new Item(64));
    public static final Item BARRIER = REGISTRY.register("minecraft:barrier", new Item(64));
    public static final Item ARROW = REGISTRY.register("minecraft:arrow", new Item(64));

    static {
        register(64, "coal iron_ingot copper_ingot gold_ingot redstone lapis_lazuli diamond obsidian blaze_rod string bone"
                + " gunpowder slime_ball leather feather quartz glowstone_dust ghast_tear ancient_debris netherite_scrap"
                + " netherite_ingot nether_star beacon shulker_shell stone cobblestone dirt sand gravel oak_log oak_planks"
                + " stick wheat apple bread paper book glass torch flint clay_ball brick cactus sugar_cane kelp bamboo"
                + " white_wool iron_nugget gold_nugget");
        register(16, "ender_pearl snowball egg bucket oak_sign honey_bottle");
        register(1, "totem_of_undying elytra diamond_sword diamond_pickaxe bow shield saddle water_bucket");
        REGISTRY.register("pixelmon:poke_ball", new Item(64));
    }

    private Items() {
    }

    private static void register(int maxStackSize, String paths) {
        for (String path : paths.split(" ")) REGISTRY.register("minecraft:" + path, new Item(maxStackSize));
    }
}
