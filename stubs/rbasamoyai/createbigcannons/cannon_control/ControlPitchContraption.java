// Stand-in for CBC's ControlPitchContraption: what controls a pitched contraption (a mount).
package rbasamoyai.createbigcannons.cannon_control;

public interface ControlPitchContraption {
    void disassemble();
}
