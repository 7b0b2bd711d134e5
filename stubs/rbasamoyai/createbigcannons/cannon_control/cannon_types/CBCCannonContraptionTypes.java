// Stand-in for CBC's CBCCannonContraptionTypes.
package rbasamoyai.createbigcannons.cannon_control.cannon_types;

public enum CBCCannonContraptionTypes implements ICannonContraptionType { BIG_CANNON, AUTOCANNON }
