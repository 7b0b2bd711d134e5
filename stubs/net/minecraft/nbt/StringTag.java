// Stand-in for Minecraft's StringTag: a single string.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        return new StringTag(Objects.requireNonNull(value, "value"));
    }

    public String getAsString() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag t && t.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /**
     * Always double quotes here; Minecraft switches to single quotes when a double quote comes
     * first in the string.
     */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }
}
