// Stand-in for the game (Minecraft 1.20.1): a player; pose and size follow its flags.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {

    private final Abilities abilities = new Abilities();
    public String name = "Player";
    public boolean parrotOnShoulder;

    protected Player(Level level) {
        super(level);
        setSize(0.6F, 1.8F);
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** displayClientMessage */
    public abstract void m_5661_(Component message, boolean actionBar);

    /** Pose and size from the flags; the first that holds wins. */
    @Override
    public void updatePose() {
        Pose next;
        if (sleeping) {
            next = Pose.SLEEPING;
        } else if (swimming) {
            next = Pose.SWIMMING;
        } else if (fallFlying) {
            next = Pose.FALL_FLYING;
        } else if (autoSpinAttack) {
            next = Pose.SPIN_ATTACK;
        } else if (shiftKeyDown && !abilities.f_35935_) {
            next = Pose.CROUCHING;
        } else {
            next = Pose.STANDING;
        }
        pose = next;
        switch (next) {
            case SLEEPING -> setSize(0.2F, 0.2F);
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> setSize(0.6F, 0.6F);
            case CROUCHING -> setSize(0.6F, 1.5F);
            default -> setSize(0.6F, 1.8F);
        }
    }

    @Override
    public float getEyeHeight() {
        return switch (pose) {
            case SLEEPING -> 0.2F;
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4F;
            case CROUCHING -> 1.27F;
            default -> 1.62F;
        };
    }
}
