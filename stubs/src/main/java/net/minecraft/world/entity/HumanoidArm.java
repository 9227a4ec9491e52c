// Stand-in for the game (Minecraft 1.20.1): left or right arm.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
