// Stand-in for the game (Minecraft 1.20.1): an active status effect with its remaining time.
package net.minecraft.world.effect;

import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final Optional<FactorData> factorData;

    public MobEffectInstance(MobEffect effect, int duration) {
        this.effect = effect;
        this.duration = duration;
        this.factorData = effect.factorPadding > 0 ? Optional.of(new FactorData()) : Optional.empty();
    }

    public int getDuration() {
        return duration;
    }

    /** One tick: counts down and moves the fade factor; false once the effect has run out. */
    public boolean tick() {
        if (duration > 0) {
            duration--;
        }
        factorData.ifPresent(FactorData::update);
        return duration > 0;
    }

    public Optional<FactorData> m_216895_() {
        return factorData;
    }

    /** Fade factor of an effect: rises to 1 while it lasts, falls to 0 in its last ticks. */
    public class FactorData {
        private float factor, factorO;

        void update() {
            factorO = factor;
            float target = duration > effect.factorPadding ? 1F : 0F;
            float step = 1F / effect.factorPadding;
            factor = factor < target ? Math.min(target, factor + step) : Math.max(target, factor - step);
        }

        public float m_238413_(LivingEntity entity, float partialTick) {
            return Mth.m_14179_(partialTick, factorO, factor);
        }
    }
}
