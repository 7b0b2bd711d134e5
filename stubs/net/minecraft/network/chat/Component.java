// Stand-in for Minecraft's Component: chat text, literal or translated.
package net.minecraft.network.chat;

public interface Component {
    /** The text as the player reads it. */
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
