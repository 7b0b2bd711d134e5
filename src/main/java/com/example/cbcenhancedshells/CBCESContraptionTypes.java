/*
 * Registers one Create contraption type, for missile mounts, directly into Create's registry as
 * the class loads, and keeps its holder in MISSILE_MOUNT.
 */
package com.example.cbcenhancedshells;

import com.example.cbcenhancedshells.rocket.MissileMountContraption;
import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.api.registry.CreateBuiltInRegistries;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class CBCESContraptionTypes {

    /**
     * registerForHolder adds the entry at once instead of deferring it, and the Holder it returns
     * is already bound.
     */
    public static final Holder<ContraptionType> MISSILE_MOUNT = Registry.registerForHolder(CreateBuiltInRegistries.CONTRAPTION_TYPE,
        ResourceLocation.fromNamespaceAndPath(CBCEnhancedShells.MOD_ID, "missile_mount"), new ContraptionType(MissileMountContraption::new));

    /** Loads this class, which registers the types above; called at mod construction. */
    public static void init() {}
}
