// Stand-in for CBC's PitchOrientedContraptionEntity: a mounted contraption turned by yaw and
// pitch about the centre of its anchor block.
package rbasamoyai.createbigcannons.cannon_control.contraption;

import javax.annotation.Nullable;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.index.CBCEntityTypes;

public class PitchOrientedContraptionEntity extends AbstractContraptionEntity {
    @Nullable private ControlPitchContraption controller;
    private Direction initialOrientation = Direction.NORTH;
    /** Yaw in degrees (south 0, west 90); pitch in degrees, positive raises the front. */
    private float yaw, pitch;

    public PitchOrientedContraptionEntity(EntityType<?> type, Level level) { super(type, level); }

    public static PitchOrientedContraptionEntity create(Level level, AbstractMountedCannonContraption contraption,
                                                        Direction orientation, ControlPitchContraption controller) {
        PitchOrientedContraptionEntity e = new PitchOrientedContraptionEntity(CBCEntityTypes.PITCH_ORIENTED_CONTRAPTION, level);
        e.contraption = contraption;
        e.initialOrientation = orientation;
        e.controller = controller;
        e.yaw = orientation.toYRot();
        e.setPos(Vec3.atLowerCornerOf(contraption.anchor));
        return e;
    }

    @Nullable
    public ControlPitchContraption getController() { return controller; }

    public void setAngles(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    @Override
    public Vec3 toGlobalVector(Vec3 local, float partialTicks) {
        Vec3 f = Vec3.atLowerCornerOf(initialOrientation.getNormal());
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 side = f.cross(up);
        Vec3 v = local.add(-0.5, -0.5, -0.5);
        double a = v.dot(f), b = v.y, c = v.dot(side);
        float p = pitch * Mth.DEG_TO_RAD;
        v = f.scale(a * Mth.cos(p) - b * Mth.sin(p)).add(up.scale(a * Mth.sin(p) + b * Mth.cos(p))).add(side.scale(c));
        float d = (yaw - initialOrientation.toYRot()) * Mth.DEG_TO_RAD;
        v = new Vec3(v.x * Mth.cos(d) - v.z * Mth.sin(d), v.y, v.x * Mth.sin(d) + v.z * Mth.cos(d));
        return v.add(0.5, 0.5, 0.5).add(position());
    }

    @Override
    public void disassemble() {
        super.disassemble();
        if (controller != null) controller.disassemble();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("InitialOrientation", initialOrientation.get3DDataValue());
        tag.putFloat("ContraptionYaw", yaw);
        tag.putFloat("ContraptionPitch", pitch);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        initialOrientation = Direction.from3DDataValue(tag.getInt("InitialOrientation"));
        yaw = tag.getFloat("ContraptionYaw");
        pitch = tag.getFloat("ContraptionPitch");
    }
}
