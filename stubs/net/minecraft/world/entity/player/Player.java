// Stand-in for Minecraft's Player: a named living entity with two hands, a creative flag and
// the chat lines shown to it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private boolean creative;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    /** Messages shown to this player, in order. */
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    public String getName() { return name; }

    @Override
    public String getScoreboardName() { return name; }

    @Override
    public float getEyeHeight() { return 1.62f; }

    public boolean isCreative() { return creative; }
    public void setCreative(boolean creative) { this.creative = creative; }

    /**
     * Creative mode blocks all damage in this stub, while Minecraft still lets
     * invulnerability-bypassing damage through.
     */
    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return !creative && super.hurt(source, amount);
    }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }

    public ItemStack getMainHandItem() { return mainHand; }

    /**
     * The action-bar flag is ignored, and each message is only appended to messages.
     */
    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }
}
