// Stand-in for Minecraft's CreativeModeTab: a titled tab whose items its generator lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.title = title;
        this.icon = icon;
        this.generator = generator;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return title; }
    public ItemStack getIconItem() { return icon.get(); }

    /** Runs the generator, as the game does when the tab is first opened. */
    public void buildContents(ItemDisplayParameters parameters) {
        displayItems.clear();
        // Duplicates are kept here; the game throws when a generator adds the same stack twice.
        generator.accept(parameters, item -> displayItems.add(new ItemStack(item)));
    }

    public Collection<ItemStack> getDisplayItems() { return List.copyOf(displayItems); }

    public record ItemDisplayParameters(boolean hasPermissions) {}

    @FunctionalInterface
    public interface Output {
        void accept(ItemLike item);
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component title = Component.literal("");
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator generator = (p, o) -> {};

        public Builder title(Component title) { this.title = title; return this; }
        public Builder icon(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(title, icon, generator); }
    }
}
