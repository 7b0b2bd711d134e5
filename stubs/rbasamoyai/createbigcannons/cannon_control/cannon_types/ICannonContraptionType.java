// Stand-in for CBC's ICannonContraptionType.
package rbasamoyai.createbigcannons.cannon_control.cannon_types;

public interface ICannonContraptionType {
}
