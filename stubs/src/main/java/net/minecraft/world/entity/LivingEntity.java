// Stand-in for the game (Minecraft 1.20.1): a living entity with hands, effects and animation state.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Animation and effect state are plain fields. tickAnimation, called once per tick after movement,
 * steps the walk swing from horizontal movement, counts fall-flying ticks and drops expired
 * effects, where Minecraft does this in the entity's own tick.
 */
public abstract class LivingEntity extends Entity {
    /** xxa: sideways input, +1 = left */
    public float f_20900_;
    public float zza;
    /** yBodyRotO, yBodyRot */
    public float f_20884_, f_20883_;
    public boolean fallFlying, autoSpinAttack, usingItem, wearsArmor;
    public int fallFlyingTicks;
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public ItemStack mainHand = ItemStack.f_41583_, offHand = ItemStack.f_41583_;
    public float swimAmount, swimAmountO, limbSwing, limbSwingAmount, limbSwingAmountO;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    protected LivingEntity(Level level) {
        super(level);
    }

    @Override
    public void setOldPosAndRot() {
        super.setOldPosAndRot();
        f_20884_ = f_20883_;
        swimAmountO = swimAmount;
        limbSwingAmountO = limbSwingAmount;
    }

    /** Once per tick after the movement. */
    public void tickAnimation() {
        tickCount++;
        double dx = m_20185_() - f_19854_;
        double dz = m_20189_() - f_19856_;
        float speed = vehicle != null ? 0F : Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4F, 1F);
        limbSwingAmount += (speed - limbSwingAmount) * 0.4F;
        limbSwing += limbSwingAmount;
        fallFlyingTicks = fallFlying ? fallFlyingTicks + 1 : 0;
        effects.values().removeIf(effect -> !effect.tick());
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean m_5803_() {
        return sleeping;
    }

    public boolean m_21255_() {
        return fallFlying;
    }

    public int m_21256_() {
        return fallFlyingTicks;
    }

    public boolean m_21209_() {
        return autoSpinAttack;
    }

    public float m_20998_(float partialTick) {
        return Mth.m_14179_(partialTick, swimAmountO, swimAmount);
    }

    public HumanoidArm m_5737_() {
        return mainArm;
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public ItemStack m_21206_() {
        return offHand;
    }

    public boolean m_6117_() {
        return usingItem;
    }
}
