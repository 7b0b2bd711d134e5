// Stand-in for CBC's AbstractMountedCannonContraption: a contraption carried by a cannon mount.
package rbasamoyai.createbigcannons.cannon_control.contraption;

import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannon_control.cannon_types.ICannonContraptionType;

public abstract class AbstractMountedCannonContraption extends Contraption {
    protected Direction initialOrientation = Direction.NORTH;
    protected BlockPos startPos = BlockPos.ZERO;
    protected int frontExtensionLength;
    protected int backExtensionLength;

    public static AssemblyException invalidCannon() {
        return new AssemblyException(Component.translatable("exception.createbigcannons.cannon_mount.invalidCannon"));
    }

    public abstract void onRedstoneUpdate(ServerLevel level, PitchOrientedContraptionEntity entity, boolean emptyPower, int dialPower, ControlPitchContraption controller);

    public abstract void fireShot(ServerLevel level, PitchOrientedContraptionEntity entity);

    public abstract float maximumDepression(ControlPitchContraption controller);

    public abstract float maximumElevation(ControlPitchContraption controller);

    public abstract float getWeightForStress();

    public abstract Vec3 getInteractionVec(PitchOrientedContraptionEntity entity);

    public abstract ICannonContraptionType getCannonType();

    @Override
    public CompoundTag writeNBT(HolderLookup.Provider registries, boolean spawnPacket) {
        CompoundTag tag = super.writeNBT(registries, spawnPacket);
        tag.putInt("Orientation", initialOrientation.get3DDataValue());
        tag.putIntArray("StartPos", new int[]{startPos.getX(), startPos.getY(), startPos.getZ()});
        tag.putInt("FrontExtensionLength", frontExtensionLength);
        tag.putInt("BackExtensionLength", backExtensionLength);
        return tag;
    }

    @Override
    public void readNBT(Level level, CompoundTag tag, boolean clientData) {
        super.readNBT(level, tag, clientData);
        initialOrientation = Direction.from3DDataValue(tag.getInt("Orientation"));
        int[] s = tag.getIntArray("StartPos");
        startPos = s.length == 3 ? new BlockPos(s[0], s[1], s[2]) : BlockPos.ZERO;
        frontExtensionLength = tag.getInt("FrontExtensionLength");
        backExtensionLength = tag.getInt("BackExtensionLength");
    }
}
