// Stand-in for Minecraft's CompoundTag: a named map of tags, kept in insertion order.
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    // contains(key, 99) matches any numeric tag.
    private static final int ANY_NUMERIC = 99;
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    /**
     * A LinkedHashMap keeps insertion order; Minecraft's CompoundTag uses a HashMap, so its key
     * order is unspecified.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Tag put(String key, Tag tag) {
        Objects.requireNonNull(key, "key");
        // A null tag throws NullPointerException here; Minecraft's CompoundTag throws
        // IllegalArgumentException for it.
        Objects.requireNonNull(tag, "tag");
        return tags.put(key, tag);
    }

    public void putByte(String key, byte value) {
        put(key, NumericTag.ofByte(value));
    }

    public void putInt(String key, int value) {
        put(key, NumericTag.ofInt(value));
    }

    public void putFloat(String key, float value) {
        put(key, NumericTag.ofFloat(value));
    }

    public void putDouble(String key, double value) {
        put(key, NumericTag.ofDouble(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public void putUUID(String key, UUID value) {
        put(key, NbtUtils.createUUID(value));
    }

    public void putIntArray(String key, int[] value) {
        put(key, new IntArrayTag(value));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public byte getByte(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsByte() : 0;
    }

    public int getInt(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    public float getFloat(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsFloat() : 0f;
    }

    public double getDouble(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsDouble() : 0d;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    /** Throws IllegalArgumentException unless hasUUID(key). */
    public UUID getUUID(String key) {
        return NbtUtils.loadUUID(tags.get(key));
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4;
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    // The fallback is a detached new tag: writing to it does not add it to this compound.
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) {
            return l;
        }
        return new ListTag();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.getId() == type || (type == ANY_NUMERIC && tag instanceof NumericTag);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> getAllKeys() {
        // Read-only view here, while Minecraft's getAllKeys returns the map's live key set.
        return Collections.unmodifiableSet(tags.keySet());
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public int size() {
        return tags.size();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            copy.tags.put(e.getKey(), e.getValue().copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Keys print in insertion order and numbers without type suffixes; Minecraft's SNBT output
        // sorts the keys and marks numbers, as in 1b or 2.0f.
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            String key = e.getKey();
            sb.append(BARE_KEY.matcher(key).matches() ? key : StringTag.valueOf(key).toString());
            sb.append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
