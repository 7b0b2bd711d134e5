// Stand-in for NeoForge's DeferredRegister: entries queued by name and registered, in order,
// when the loader fires registration for their registry.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final List<Entry<T, ?>> entries = new ArrayList<>();
    private boolean attached;

    private record Entry<T, I extends T>(DeferredHolder<T, I> holder, Supplier<? extends I> supplier) {
        void bind(Registry<T> registry) {
            I value = supplier.get();
            Registry.register(registry, holder.getId(), value);
            holder.bind(value);
        }
    }

    protected DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public static Items createItems(String namespace) { return new Items(namespace); }

    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return add(createHolder(ResourceLocation.fromNamespaceAndPath(namespace, name)), supplier);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Function<ResourceLocation, ? extends I> factory) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        return add(createHolder(id), () -> factory.apply(id));
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceLocation id) { return new DeferredHolder<>(id); }

    /**
     * Names are not checked for duplicates when queued, whereas NeoForge's DeferredRegister
     * rejects a second entry with the same name here.
     */
    protected final <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> supplier) {
        if (attached) throw new IllegalStateException("Cannot register new entries to DeferredRegister after it was attached");
        entries.add(new Entry<>(holder, supplier));
        return holder;
    }

    /** Attaches to the mod bus: registration of this registry then registers and binds every entry. */
    public void register(IEventBus bus) {
        // Calling this twice adds a second listener, so every entry would be supplied and
        // registered twice. NeoForge throws when a DeferredRegister is attached to a second bus.
        attached = true;
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistry() == registry) entries.forEach(e -> e.bind(registry));
        });
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        List<DeferredHolder<T, ? extends T>> out = new ArrayList<>();
        entries.forEach(e -> out.add(e.holder()));
        return Collections.unmodifiableList(out);
    }

    public String getNamespace() { return namespace; }

    public static class Items extends DeferredRegister<Item> {
        Items(String namespace) { super(net.minecraft.core.registries.BuiltInRegistries.ITEM, namespace); }

        @SuppressWarnings("unchecked")
        @Override
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            return (DeferredItem<I>) super.register(name, supplier);
        }

        @Override
        protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceLocation id) { return new DeferredItem<>(id); }

        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredHolder<Block, ?> block) {
            return register(block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties()));
        }
    }

    public static class Blocks extends DeferredRegister<Block> {
        Blocks(String namespace) { super(net.minecraft.core.registries.BuiltInRegistries.BLOCK, namespace); }

        @SuppressWarnings("unchecked")
        @Override
        public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> supplier) {
            return (DeferredBlock<B>) super.register(name, supplier);
        }

        @Override
        protected <B extends Block> DeferredHolder<Block, B> createHolder(ResourceLocation id) { return new DeferredBlock<>(id); }
    }
}
