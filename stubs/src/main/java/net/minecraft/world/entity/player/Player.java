// Stand-in for the game (Minecraft 1.20.1): a player; pose and size follow its flags.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

/**
 * Pose comes from the flags with sleeping tested before fall flying. There is none of Minecraft's
 * checking that the new size fits the surrounding space.
 */
public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();

    protected Player(Level level) {
        super(level);
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public abstract void m_5661_(Component message, boolean actionBar);

    /** Sets pose and size from the flags. */
    public void updatePose() {
        pose = sleeping ? Pose.SLEEPING : swimming ? Pose.SWIMMING : fallFlying ? Pose.FALL_FLYING
                : autoSpinAttack ? Pose.SPIN_ATTACK : shiftKeyDown && !abilities.f_35935_ ? Pose.CROUCHING : Pose.STANDING;
        switch (pose) {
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
