package net.minecraft.network.chat;

/** Stand-in for Minecraft's chat text: plain literal text only. */
public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
