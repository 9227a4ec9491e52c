// Stand-in for the game (Minecraft 1.20.1): head, body, two arms and two legs.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float DEG = (float) (Math.PI / 180.0);

    /** head */
    public final ModelPart f_102808_;
    /** hat */
    public final ModelPart f_102809_;
    public final ModelPart body;
    /** rightArm */
    public final ModelPart f_102811_;
    /** leftArm */
    public final ModelPart f_102812_;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    /** The humanoid shape in one colour, every box grown by inflate (armour uses 0.5 and 1.0). */
    public HumanoidModel(float inflate, int color) {
        this(new ModelPart(color).addBox(-4, -8, -4, 8, 8, 8, inflate),
                new ModelPart(color).addBox(-4, -8, -4, 8, 8, 8, inflate + 0.5F),
                new ModelPart(color).addBox(-4, 0, -2, 8, 12, 4, inflate),
                new ModelPart(color).addBox(-3, -2, -2, 4, 12, 4, inflate),
                new ModelPart(color).addBox(-1, -2, -2, 4, 12, 4, inflate),
                new ModelPart(color).addBox(-2, 0, -2, 4, 12, 4, inflate),
                new ModelPart(color).addBox(-2, 0, -2, 4, 12, 4, inflate));
    }

    protected HumanoidModel(ModelPart head, ModelPart hat, ModelPart body, ModelPart rightArm,
            ModelPart leftArm, ModelPart rightLeg, ModelPart leftLeg) {
        this.f_102808_ = head;
        this.f_102809_ = hat;
        this.body = body;
        this.f_102811_ = rightArm;
        this.f_102812_ = leftArm;
        this.rightLeg = rightLeg;
        this.leftLeg = leftLeg;
    }

    /** Every part in drawing order. */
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
        boolean crouching = entity.m_6047_();
        f_102808_.setPos(0, crouching ? 4.2F : 0, 0);
        f_102808_.f_104204_ = netHeadYaw * DEG;
        f_102808_.f_104203_ = headPitch * DEG;
        f_102808_.f_104205_ = 0;
        body.setPos(0, crouching ? 3.2F : 0, 0);
        body.f_104203_ = crouching ? 0.5F : 0;
        body.f_104204_ = 0;
        body.f_104205_ = 0;

        float swing = limbSwing * 0.6662F;
        float armY = crouching ? 5.2F : 2F;
        float armLean = crouching ? 0.4F : 0F;
        f_102811_.setPos(-5, armY, 0);
        f_102811_.f_104203_ = Mth.m_14089_(swing + (float) Math.PI) * limbSwingAmount + armLean;
        f_102811_.f_104204_ = 0;
        f_102811_.f_104205_ = 0;
        f_102812_.setPos(5, armY, 0);
        f_102812_.f_104203_ = Mth.m_14089_(swing) * limbSwingAmount + armLean;
        f_102812_.f_104204_ = 0;
        f_102812_.f_104205_ = 0;

        float legY = crouching ? 12.2F : 12F;
        float legZ = crouching ? 4F : 0.1F;
        rightLeg.setPos(-1.9F, legY, legZ);
        rightLeg.f_104203_ = Mth.m_14089_(swing) * 1.4F * limbSwingAmount;
        rightLeg.f_104204_ = 0;
        rightLeg.f_104205_ = 0;
        leftLeg.setPos(1.9F, legY, legZ);
        leftLeg.f_104203_ = Mth.m_14089_(swing + (float) Math.PI) * 1.4F * limbSwingAmount;
        leftLeg.f_104204_ = 0;
        leftLeg.f_104205_ = 0;

        f_102809_.m_104315_(f_102808_);
    }

    /** Gives another humanoid model this model's pose. */
    public void copyPropertiesTo(HumanoidModel<?> other) {
        other.f_102808_.m_104315_(f_102808_);
        other.f_102809_.m_104315_(f_102809_);
        other.body.m_104315_(body);
        other.f_102811_.m_104315_(f_102811_);
        other.f_102812_.m_104315_(f_102812_);
        other.rightLeg.m_104315_(rightLeg);
        other.leftLeg.m_104315_(leftLeg);
    }

    /** translateToHand: moves the pose stack onto the given arm. */
    public void m_6002_(HumanoidArm arm, PoseStack poseStack) {
        (arm == HumanoidArm.LEFT ? f_102812_ : f_102811_).translateAndRotate(poseStack);
    }
}
