// Stand-in for the game (Minecraft 1.20.1): a living entity with hands, effects and animation state.
package net.minecraft.world.entity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {

    /** xxa: sideways input, +1 = left */
    public float f_20900_;
    public float zza;
    /** yBodyRotO */
    public float f_20884_;
    /** yBodyRot */
    public float f_20883_;
    public boolean fallFlying;
    public int fallFlyingTicks;
    public boolean autoSpinAttack;
    public boolean usingItem;
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public ItemStack mainHand = ItemStack.f_41583_;
    public ItemStack offHand = ItemStack.f_41583_;
    public boolean wearsArmor;
    public ItemStack headItem = ItemStack.f_41583_;
    public int stuckArrows;
    public float swimAmount;
    public float swimAmountO;
    public float limbSwing;
    public float limbSwingAmount;
    public float limbSwingAmountO;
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

    /**
     * Call once per tick after the movement: ages the entity, advances the walk animation from
     * the distance moved, counts gliding ticks and runs the effects down.
     */
    public void tickAnimation() {
        tickCount++;
        double dx = m_20185_() - f_19854_;
        double dz = m_20189_() - f_19856_;
        float speed = vehicle != null ? 0F : Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4F, 1F);
        limbSwingAmount += (speed - limbSwingAmount) * 0.4F;
        limbSwing += limbSwingAmount;
        fallFlyingTicks = fallFlying ? fallFlyingTicks + 1 : 0;

        Iterator<MobEffectInstance> it = effects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick()) {
                it.remove();
            }
        }
    }

    /** Sets pose and size from the flags; the plain living entity keeps its pose. */
    public void updatePose() {
    }

    public void addEffect(MobEffectInstance instance) {
        effects.put(instance.getEffect(), instance);
    }

    public void removeEffect(MobEffect effect) {
        effects.remove(effect);
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    /** getEffect */
    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    /** isSleeping */
    public boolean m_5803_() {
        return sleeping;
    }

    /** isFallFlying */
    public boolean m_21255_() {
        return fallFlying;
    }

    /** getFallFlyingTicks */
    public int m_21256_() {
        return fallFlyingTicks;
    }

    /** isAutoSpinAttack */
    public boolean m_21209_() {
        return autoSpinAttack;
    }

    /** getSwimAmount */
    public float m_20998_(float partialTick) {
        return Mth.m_14179_(partialTick, swimAmountO, swimAmount);
    }

    /** getMainArm */
    public HumanoidArm m_5737_() {
        return mainArm;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return mainHand;
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return offHand;
    }

    /** isUsingItem */
    public boolean m_6117_() {
        return usingItem;
    }
}
