/*
 * Unlike Minecraft, which creates and names mods through its loader and runs a real world, this
 * builds the one named @Mod class by reflection, posts the starting and command events, then turns
 * each line of standard input into a player joining, a given item, a command or a menu click,
 * printing what results. Stop or end of input closes every player's open menu.
 */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;

/** Stand-in for Minecraft's styled text; the style is kept but only the text is shown. */
public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // Formats go into a list, so order and repeats change equals; Minecraft merges them into
        // one Style.
        style.add(format);
        return this;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && component.text.equals(text) && component.style.equals(style);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, style);
    }
}
