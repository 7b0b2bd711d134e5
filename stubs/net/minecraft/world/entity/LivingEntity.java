// Stand-in for Minecraft's LivingEntity: health, hurt and death, effects, and walking physics
// (gravity, levitation, drag, collision).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private float health;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    @Nullable private DamageSource lastDamageSource;
    public int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    /**
     * Fixed at 20 in this stub, while Minecraft reads the max-health attribute, which mobs and
     * modifiers can change.
     */
    public float getMaxHealth() { return 20.0f; }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0f, Math.min(getMaxHealth(), health)); }
    public boolean isDeadOrDying() { return health <= 0f; }
    @Nullable public DamageSource getLastDamageSource() { return lastDamageSource; }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0f; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    /**
     * This stub takes the raw amount off health with no armor, resistance or invulnerability
     * ticks, unlike Minecraft, which applies them.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || amount <= 0f) return false;
        lastDamageSource = source;
        setHealth(health - amount);
        return true;
    }

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old == null || old.getAmplifier() <= effect.getAmplifier()) effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }

    @Override
    public void tick() {
        super.tick();
        if (isDeadOrDying()) {
            if (++deathTime >= 20) discard();
            return;
        }
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tick()) it.remove();
        }
        travel();
    }

    /** Gravity (or levitation) on the motion, the move itself, then air or ground drag. */
    protected void travel() {
        Vec3 v = getDeltaMovement();
        MobEffectInstance levitation = getEffect(MobEffects.LEVITATION);
        if (levitation != null) {
            v = new Vec3(v.x, v.y + (0.05 * (levitation.getAmplifier() + 1) - v.y) * 0.2, v.z);
        } else if (!isNoGravity()) {
            v = v.add(0, -0.08, 0);
        }
        setDeltaMovement(v);
        move(v);
        double friction = onGround() ? 0.546 : 0.91;
        Vec3 after = getDeltaMovement();
        setDeltaMovement(after.x * friction, after.y * 0.98, after.z * friction);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { health = tag.getFloat("Health"); }
}
