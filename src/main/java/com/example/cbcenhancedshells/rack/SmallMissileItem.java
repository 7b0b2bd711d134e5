/*
 * Defines a small missile item whose hover tooltip lists stats taken from a MissileSpec built from
 * the item's family and tier. The family sets the stack size, chooses which stat lines appear, and
 * decides whether the heavy-tube note is shown. Every line is a translation key under one shared
 * prefix, and each decimal stat is shown with one digit after the point.
 */
package com.example.cbcenhancedshells.rack;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A small missile with its family's stat block in the hover tooltip. */
public class SmallMissileItem extends Item {

    private static final String TT = "tooltip.cbc_enhanced_shells.missile.";

    private final MissileFamily family;
    private final int tier;

    public SmallMissileItem(MissileFamily family, int tier, Properties properties) {
        // HEAVY missiles stack to 4, and every other family stacks to 16.
        super(properties.stacksTo(family == MissileFamily.HEAVY ? 4 : 16));
        this.family = family;
        this.tier = tier;
    }

    public MissileFamily family() {
        return family;
    }

    public int tier() {
        return tier;
    }

    public MissileSpec spec() {
        return new MissileSpec(family, tier);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A new spec is built each time the tooltip is drawn, and that one instance feeds every
        // line below.
        MissileSpec s = spec();
        tooltip.add(Component.translatable(TT + family.id()).withStyle(ChatFormatting.GRAY));
        switch (family) {
            case HE, HEAVY -> tooltip.add(stat("blast", f1(s.power())));
            case INCENDIARY -> tooltip.add(stat("incendiary", f1(s.power()), f1(s.fireRadius())));
            case FRAGMENTATION -> tooltip.add(stat("fragments", f1(s.power()), s.fragments(),
                    f1(s.fragmentDamage()), f1((float) s.fragmentReach())));
            case ANTI_AIR -> {
                tooltip.add(stat("seeker", (int) s.seekerRange(), f1((float) s.turnRate())));
                tooltip.add(stat("proximity", f1(s.power()), f1((float) s.proximity())));
                tooltip.add(Component.translatable(TT + "no_players").withStyle(ChatFormatting.DARK_GREEN));
            }
            case CLUSTER -> tooltip.add(stat("bomblets", s.bomblets(), f1(s.bombletPower())));
        }
        // Burn time is converted from ticks to seconds at 20 ticks per second, so 60 ticks shows
        // as 3.0; cruise is multiplied by 20 and rounded, so 0.75 shows as 15.
        tooltip.add(stat("motor", f1(s.burnTicks() / 20f), (int) Math.round(s.cruise() * 20.0)));
        if (family == MissileFamily.HEAVY) {
            tooltip.add(Component.translatable(TT + "heavy_tubes").withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.translatable(TT + "usage").withStyle(ChatFormatting.DARK_GRAY));
    }

    private static Component stat(String key, Object... args) {
        // The key becomes the prefix plus "stat." plus the key, and the arguments fill the
        // translation's placeholders in order.
        return Component.translatable(TT + "stat." + key, args).withStyle(ChatFormatting.BLUE);
    }

    private static String f1(float v) {
        // Locale.ROOT always gives a dot as the decimal separator; for example, 2.46 becomes
        // "2.5".
        return String.format(Locale.ROOT, "%.1f", v);
    }
}
