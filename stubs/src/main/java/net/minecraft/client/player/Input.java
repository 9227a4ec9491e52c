// Stand-in for the game (Minecraft 1.20.1): the player's movement input of one tick.
package net.minecraft.client.player;

public class Input {
    /** leftImpulse: sideways, +1 = left. */
    public float f_108566_;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;
}
