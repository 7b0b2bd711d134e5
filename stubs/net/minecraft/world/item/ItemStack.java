// Stand-in for Minecraft's ItemStack: an item, a count and data components, saved to NBT.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    @Nullable private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /**
     * Only a null item or a count of zero or less is empty here, while Minecraft also treats the
     * air item as empty.
     */
    public boolean isEmpty() { return item == null || count <= 0; }
    public Item getItem() { return item; }
    public boolean is(Item other) { return !isEmpty() && item == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void shrink(int n) { count -= n; }
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, n);
        c.components.putAll(components);
        return c;
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    /**
     * Only components set on this stack are seen here, while Minecraft falls back to the item's
     * default components.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> void set(DataComponentType<? super T> type, @Nullable T value) {
        if (value == null) components.remove(type); else components.put(type, value);
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && a.components.equals(b.components);
    }

    /** The tooltip lines a player sees: the name (the item's id here), then the item's own lines. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(String.valueOf(item)));
        if (!isEmpty()) item.appendHoverText(this, context, lines, flag);
        return lines;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        tag.putInt("count", count);
        CompoundTag comps = new CompoundTag();
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            com.mojang.serialization.Codec codec = e.getKey().codec();
            if (codec != null) comps.put(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey())), codec.encode(e.getValue()));
        }
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null || tag.getInt("count") <= 0) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        CompoundTag comps = tag.getCompound("components");
        for (String key : comps.getAllKeys()) {
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(key));
            if (type != null && type.codec() != null) stack.set(type, type.codec().decode(comps.get(key)));
        }
        return stack;
    }

    @Override
    public String toString() { return getCount() + " " + item; }

    /**
     * Equal by count, item and components in this stub, while Minecraft's ItemStack keeps identity
     * equality and compares stacks through ItemStack.matches.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.getCount() == getCount() && Objects.equals(s.item, item) && s.components.equals(components);
    }

    @Override
    public int hashCode() { return Objects.hash(item, getCount()); }
}
