// Stand-in for the game (Minecraft 1.20.1): draws players with the player model and its layers.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.Deadmau5EarsLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.ParrotOnShoulderLayer;
import net.minecraft.client.renderer.entity.layers.SpinAttackEffectLayer;
import net.minecraft.client.renderer.entity.layers.StuckInBodyLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final int ARMOR_INNER = 0xFFA8A8A8;
    private static final int ARMOR_OUTER = 0xFFC8C8C8;

    public PlayerRenderer(ItemInHandRenderer itemInHandRenderer) {
        super(new PlayerModel<>());
        addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(0.5F, ARMOR_INNER),
                new HumanoidModel<>(1.0F, ARMOR_OUTER)));
        addLayer(new ItemInHandLayer<>(this, itemInHandRenderer));
        addLayer(new StuckInBodyLayer<>(this));
        addLayer(new Deadmau5EarsLayer(this));
        addLayer(new CustomHeadLayer<>(this));
        addLayer(new ParrotOnShoulderLayer<>(this));
        addLayer(new SpinAttackEffectLayer<>(this));
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return player.m_108560_();
    }

    @Override
    public Vec3 m_7860_(AbstractClientPlayer player, float partialTick) {
        return player.m_6047_() ? new Vec3(0.0, -0.125, 0.0) : super.m_7860_(player, partialTick);
    }

    @Override
    protected float scale(AbstractClientPlayer player) {
        return 0.9375F;
    }

    /** Gliding and swimming tip the body forward, towards the look pitch. */
    @Override
    protected void setupRotations(AbstractClientPlayer player, PoseStack poseStack, float ageInTicks,
            float bodyYaw, float partialTick) {
        float swimAmount = player.m_20998_(partialTick);
        super.setupRotations(player, poseStack, ageInTicks, bodyYaw, partialTick);
        if (player.m_21255_()) {
            float ticks = player.m_21256_() + partialTick;
            float tilt = Mth.m_14036_(ticks * ticks / 100F, 0F, 1F);
            if (!player.m_21209_()) {
                poseStack.m_252781_(Axis.f_252529_.m_252977_(tilt * (-90F - player.m_146909_())));
            }
        } else if (swimAmount > 0F) {
            boolean inFluid = player.m_20069_()
                    || player.isInFluidType((type, height) -> player.canSwimInFluidType(type));
            float target = inFluid ? -90F - player.m_146909_() : -90F;
            poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(swimAmount, 0F, target)));
            if (player.m_6067_()) {
                poseStack.m_252880_(0F, -1F, 0.3F);
            }
        }
    }
}
