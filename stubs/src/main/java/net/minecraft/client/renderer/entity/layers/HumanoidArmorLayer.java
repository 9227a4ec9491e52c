// Stand-in for the game (Minecraft 1.20.1): armour drawn as two slightly larger humanoid models.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends RenderLayer<T, M> {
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
    protected void render(PoseStack poseStack, VertexConsumer consumer, int light, T entity, float ageInTicks) {
        // Every piece is drawn whenever the flag is set, while the game draws only the slots that
        // hold armour, each with its own texture.
        if (!entity.wearsArmor) {
            return;
        }
        m_117386_().copyPropertiesTo(innerModel);
        m_117386_().copyPropertiesTo(outerModel);
        innerModel.body.m_104301_(poseStack, consumer, light, 0);
        innerModel.rightLeg.m_104301_(poseStack, consumer, light, 0);
        innerModel.leftLeg.m_104301_(poseStack, consumer, light, 0);
        outerModel.renderToBuffer(poseStack, consumer, light, 0);
    }
}
