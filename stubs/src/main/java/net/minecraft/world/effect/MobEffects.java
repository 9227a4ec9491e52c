// Stand-in for the game (Minecraft 1.20.1): the status effects the mod reads.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19611_ = new MobEffect("night_vision", 0);
    public static final MobEffect f_19592_ = new MobEffect("conduit_power", 0);
    public static final MobEffect f_216964_ = new MobEffect("darkness", 22);

    private MobEffects() {
    }
}
