package net.minecraft;

/** Stand-in for Minecraft's chat colours: only those the mod uses. */
public enum ChatFormatting {
    GRAY, DARK_GRAY, GREEN, AQUA, RED, GOLD, YELLOW, WHITE
}
