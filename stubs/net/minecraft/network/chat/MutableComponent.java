// Stand-in for Minecraft's MutableComponent: a component with a style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private ChatFormatting style;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    public String getKey() { return key; }

    @Override
    public String getString() {
        if (key == null) return text;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        // String.format accepts any specifier; Minecraft's translations only accept %s, %1$s-style
        // and %% placeholders.
        return String.format(Language.getOrDefault(key), shown);
    }

    @Override
    public String toString() { return getString(); }
}
