// Stand-in for Create's CreateBuiltInRegistries.
package com.simibubi.create.api.registry;

import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;

import net.minecraft.core.Registry;

public final class CreateBuiltInRegistries {
    private CreateBuiltInRegistries() {}

    public static final Registry<ContraptionType> CONTRAPTION_TYPE = new Registry<>("create:contraption_type");
    public static final Registry<ArmInteractionPointType> ARM_INTERACTION_POINT_TYPE = new Registry<>("create:arm_interaction_point_type");
}
