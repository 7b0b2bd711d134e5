// Stand-in for Minecraft's ListTag: an ordered list of tags that all share one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> elements = new ArrayList<>();

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public Tag get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    // add(Tag) from AbstractList lands here.
    @Override
    public void add(int index, Tag tag) {
        // A mismatched type throws IllegalArgumentException here; Minecraft's ListTag throws
        // UnsupportedOperationException.
        checkType(tag, elements.isEmpty());
        elements.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        // With one element any type is accepted here; Minecraft's ListTag still requires its
        // current element type.
        checkType(tag, elements.size() == 1);
        return elements.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return elements.remove(index);
    }

    /** Type id of the elements, or TAG_END (0) while the list is empty. */
    public int getElementType() {
        return elements.isEmpty() ? TAG_END : elements.get(0).getId();
    }

    // Like the compound getters, these are lenient: wrong type or bad index gives a default.
    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < elements.size() && elements.get(index) instanceof CompoundTag c) {
            return c;
        }
        return new CompoundTag();
    }

    public int getInt(int index) {
        if (index >= 0 && index < elements.size() && elements.get(index) instanceof NumericTag n) {
            return n.getAsInt();
        }
        return 0;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : elements) {
            copy.elements.add(t.copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && l.elements.equals(elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(elements.get(i));
        }
        return sb.append(']').toString();
    }

    private void checkType(Tag tag, boolean anyTypeAllowed) {
        Objects.requireNonNull(tag, "tag");
        if (!anyTypeAllowed && tag.getId() != getElementType()) {
            throw new IllegalArgumentException("Cannot put a tag of type " + tag.getId()
                    + " into a list of type " + getElementType());
        }
    }
}
