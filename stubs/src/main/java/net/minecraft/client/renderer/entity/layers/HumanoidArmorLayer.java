// Stand-in for the game (Minecraft 1.20.1): armour drawn as two slightly larger humanoid models.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends RenderLayer<T, M> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("minecraft", "textures/models/armor/iron_layer_1.png");

    /** Leggings: body and legs. */
    private final A innerModel;
    /** Helmet, chestplate and boots: every part. */
    private final A outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        if (!entity.wearsArmor) {
            return;
        }
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(TEXTURE));
        M parent = m_117386_();
        parent.copyPropertiesTo(innerModel);
        parent.copyPropertiesTo(outerModel);
        for (ModelPart part : new ModelPart[] {innerModel.body, innerModel.rightLeg, innerModel.leftLeg}) {
            part.m_104301_(poseStack, consumer, light, 0);
        }
        outerModel.renderToBuffer(poseStack, consumer, light, 0);
    }
}
