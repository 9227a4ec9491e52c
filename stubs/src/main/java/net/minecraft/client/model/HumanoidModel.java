// Stand-in for the game (Minecraft 1.20.1): head, body, two arms and two legs.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike the game's baked model, each part is one coloured box, posed only for head turn,
 * crouching and walking swing.
 */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float DEG = (float) (Math.PI / 180.0);

    /** head, hat */
    public final ModelPart f_102808_, f_102809_;
    public final ModelPart body;
    /** rightArm, leftArm */
    public final ModelPart f_102811_, f_102812_;
    public final ModelPart rightLeg, leftLeg;

    /** The humanoid shape in one colour, every box grown by inflate. */
    public HumanoidModel(float inflate, int color) {
        this(inflate, color, color, color, color, color, 8);
    }

    protected HumanoidModel(float inflate, int head, int hat, int body, int arms, int legs, int hatHeight) {
        f_102808_ = new ModelPart(head).addBox(-4, -8, -4, 8, 8, 8, inflate);
        f_102809_ = new ModelPart(hat).addBox(-4, -8, -4, 8, hatHeight, 8, inflate + 0.5F);
        this.body = new ModelPart(body).addBox(-4, 0, -2, 8, 12, 4, inflate);
        f_102811_ = new ModelPart(arms).addBox(-3, -2, -2, 4, 12, 4, inflate);
        f_102812_ = new ModelPart(arms).addBox(-1, -2, -2, 4, 12, 4, inflate);
        rightLeg = new ModelPart(legs).addBox(-2, 0, -2, 4, 12, 4, inflate);
        leftLeg = new ModelPart(legs).addBox(-2, 0, -2, 4, 12, 4, inflate);
    }

    /** Every part in drawing order; subclasses add theirs after these seven. */
    protected List<ModelPart> parts() {
        return List.of(f_102808_, f_102809_, body, f_102811_, f_102812_, rightLeg, leftLeg);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        for (ModelPart part : parts()) {
            part.m_104301_(poseStack, consumer, light, overlay);
        }
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // ageInTicks is ignored, so the arms never idle-bob as in the game.
        boolean crouching = entity.m_6047_();
        float swing = Mth.m_14089_(limbSwing * 0.6662F) * limbSwingAmount;
        float armY = crouching ? 5.2F : 2F;
        float armLean = crouching ? 0.4F : 0F;
        float legY = crouching ? 12.2F : 12F;
        float legZ = crouching ? 4F : 0.1F;
        f_102808_.setPose(0, crouching ? 4.2F : 0, 0, headPitch * DEG, netHeadYaw * DEG);
        body.setPose(0, crouching ? 3.2F : 0, 0, crouching ? 0.5F : 0, 0);
        f_102811_.setPose(-5, armY, 0, armLean - swing, 0);
        f_102812_.setPose(5, armY, 0, armLean + swing, 0);
        rightLeg.setPose(-1.9F, legY, legZ, swing * 1.4F, 0);
        leftLeg.setPose(1.9F, legY, legZ, swing * -1.4F, 0);
        f_102809_.m_104315_(f_102808_);
    }

    /**
     * Copies only the part poses, not the attack, riding or crouching state the game also copies.
     */
    public void copyPropertiesTo(HumanoidModel<?> other) {
        List<ModelPart> from = parts();
        List<ModelPart> to = other.parts();
        for (int i = 0; i < 7; i++) {
            to.get(i).m_104315_(from.get(i));
        }
    }

    public void m_6002_(HumanoidArm arm, PoseStack poseStack) {
        (arm == HumanoidArm.LEFT ? f_102812_ : f_102811_).translateAndRotate(poseStack);
    }
}
