// Stand-in for the game (Minecraft 1.20.1): the player model with skin, hair, shirt and sleeves.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    private static final int SKIN = 0xFFB98A6A;
    private static final int SHIRT = 0xFF1FA5A8;

    /** rightSleeve, leftSleeve */
    public final ModelPart f_103375_, f_103374_;

    public PlayerModel() {
        // Hair instead of a full hat, trousers on the legs.
        super(0, SKIN, 0xFF4A3222, SHIRT, SKIN, 0xFF3C3C9C, 2);
        f_103375_ = new ModelPart(SHIRT).addBox(-3, -2, -2, 4, 5, 4, 0.25F);
        f_103374_ = new ModelPart(SHIRT).addBox(-1, -2, -2, 4, 5, 4, 0.25F);
    }

    @Override
    protected List<ModelPart> parts() {
        return List.of(f_102808_, f_102809_, body, f_102811_, f_102812_, rightLeg, leftLeg, f_103374_, f_103375_);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103375_.m_104315_(f_102811_);
        f_103374_.m_104315_(f_102812_);
    }
}
