// Stand-in for Create's ArmBlockEntity: the mechanical arm handing items to its points.
package com.simibubi.create.content.kinetics.mechanicalArm;

public class ArmBlockEntity {
}
