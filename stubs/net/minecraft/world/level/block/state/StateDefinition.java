// Stand-in for Minecraft's StateDefinition: a block's properties and its interned states.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<Property<?>> properties;

    StateDefinition(List<Property<?>> properties) { this.properties = Collections.unmodifiableList(properties); }

    public List<Property<?>> getProperties() { return properties; }

    public static class Builder<O, S> {
        private final List<Property<?>> properties = new ArrayList<>();

        /**
         * Minecraft's add rejects a duplicate or badly named property; this one adds any.
         */
        public Builder<O, S> add(Property<?>... props) {
            Collections.addAll(properties, props);
            return this;
        }

        public StateDefinition<O, S> create() { return new StateDefinition<>(new ArrayList<>(properties)); }
    }
}
