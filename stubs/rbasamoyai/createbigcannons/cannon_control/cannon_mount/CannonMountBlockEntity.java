// Stand-in for CBC's CannonMountBlockEntity: assembles the contraption above it on a rising
// assembly signal (and takes it apart on the next), fires on a rising fire signal, and turns the
// contraption to its yaw and pitch every tick.
package rbasamoyai.createbigcannons.cannon_control.cannon_mount;

import javax.annotation.Nullable;

import com.simibubi.create.content.contraptions.AssemblyException;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

public class CannonMountBlockEntity extends BlockEntity implements ControlPitchContraption {
    protected float cannonYaw;
    protected float cannonPitch;
    @Nullable protected PitchOrientedContraptionEntity mountedContraption;
    private boolean running;
    private boolean assemblyPowered;
    private int firePower;
    /** Why the last assembly failed, as the mount shows it; null after a success. */
    @Nullable public AssemblyException lastException;

    public CannonMountBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /** Assembles a cannon; the stand-in knows no cannon blocks of its own, so nothing assembles. */
    protected void assemble() throws AssemblyException {}

    public boolean isRunning() { return running; }

    @Nullable
    public PitchOrientedContraptionEntity getContraption() { return mountedContraption; }

    /** Turns the mount, as its kinetic input would. */
    public void setAngles(float yaw, float pitch) {
        cannonYaw = yaw;
        cannonPitch = pitch;
    }

    public void onRedstoneUpdate(boolean assembly, int fire) {
        if (assembly && !assemblyPowered) {
            if (running) disassemble();
            else tryAssemble();
        }
        if (fire != firePower && running && mountedContraption != null
                && mountedContraption.getContraption() instanceof AbstractMountedCannonContraption cannon && level instanceof ServerLevel sl) {
            cannon.onRedstoneUpdate(sl, mountedContraption, firePower == 0, fire, this);
        }
        assemblyPowered = assembly;
        firePower = fire;
    }

    private void tryAssemble() {
        try {
            assemble();
            lastException = null;
        } catch (AssemblyException e) {
            lastException = e;
        }
    }

    protected void resetContraptionToOffset() {
        if (mountedContraption != null) mountedContraption.setAngles(cannonYaw, cannonPitch);
    }

    /** Sends the block entity to clients; the stand-in client shares the server's blocks. */
    public void sendData() {}

    public void tick() {
        if (mountedContraption == null) return;
        if (mountedContraption.isRemoved()) {
            mountedContraption = null;
            running = false;
            return;
        }
        mountedContraption.setAngles(cannonYaw, cannonPitch);
    }

    @Override
    public void disassemble() {
        if (!running && mountedContraption == null) return;
        running = false;
        PitchOrientedContraptionEntity e = mountedContraption;
        mountedContraption = null;
        if (e != null) e.disassemble();
        sendData();
    }
}
