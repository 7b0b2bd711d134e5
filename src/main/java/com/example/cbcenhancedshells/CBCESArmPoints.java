/*
 * Registers two mechanical-arm interaction point types in Create's built-in registry under this
 * mod's namespace, one for racks and one for mounts.
 */
package com.example.cbcenhancedshells;

import com.example.cbcenhancedshells.rack.MissileMountArmPoint;
import com.example.cbcenhancedshells.rack.MissileRackArmPoint;
import com.simibubi.create.api.registry.CreateBuiltInRegistries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class CBCESArmPoints {

    /** Lets Create's mechanical arm deposit into launch racks and into mounts carrying one. */
    public static void init() {
        // Registry.register adds the entry at once rather than deferring it, so init must run
        // while Create's registry still accepts entries.
        Registry.register(CreateBuiltInRegistries.ARM_INTERACTION_POINT_TYPE,
            ResourceLocation.fromNamespaceAndPath(CBCEnhancedShells.MOD_ID, "missile_rack"), new MissileRackArmPoint.Type());
        Registry.register(CreateBuiltInRegistries.ARM_INTERACTION_POINT_TYPE,
            ResourceLocation.fromNamespaceAndPath(CBCEnhancedShells.MOD_ID, "missile_mount"), new MissileMountArmPoint.Type());
    }
}
