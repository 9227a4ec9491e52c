// Stand-in for the game (Minecraft 1.20.1): a posed model part made of coloured boxes.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Sizes and positions are in 1/16 block, y pointing down as in the game's models. */
public final class ModelPart {
    /** Corner indices of each face, counter-clockwise seen from outside (bit 0 = x, 1 = y, 2 = z). */
    private static final int[][] FACES = {
            {1, 3, 7, 5}, {0, 4, 6, 2}, {2, 6, 7, 3}, {0, 1, 5, 4}, {4, 5, 7, 6}, {0, 2, 3, 1}};
    /** Face shading: x sides, bottom (+y), top (-y), z sides. */
    private static final float[] SHADE = {0.6F, 0.6F, 0.5F, 1.0F, 0.8F, 0.8F};

    public float x, y, z;
    /** xRot, yRot, zRot in radians */
    public float f_104203_, f_104204_, f_104205_;
    /** skipDraw */
    public boolean f_233556_;
    /** ARGB */
    public int color;
    private final List<float[]> boxes = new ArrayList<>();

    public ModelPart(int color) {
        this.color = color;
    }

    public ModelPart addBox(float x, float y, float z, float width, float height, float depth, float inflate) {
        boxes.add(new float[] {x - inflate, y - inflate, z - inflate,
                x + width + inflate, y + height + inflate, z + depth + inflate});
        return this;
    }

    /** Sets the pivot and the x and y rotation; the z rotation goes back to 0. */
    public void setPose(float x, float y, float z, float xRot, float yRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        f_104203_ = xRot;
        f_104204_ = yRot;
        f_104205_ = 0;
    }

    /** copyFrom: takes over position and rotation. */
    public void m_104315_(ModelPart other) {
        setPose(other.x, other.y, other.z, other.f_104203_, other.f_104204_);
        f_104205_ = other.f_104205_;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.m_252880_(x / 16F, y / 16F, z / 16F);
        if (f_104203_ != 0F || f_104204_ != 0F || f_104205_ != 0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }

    /** render: writes the boxes as coloured quads, shaded by face and darkened by the packed light. */
    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        if (f_233556_) {
            return;
        }
        poseStack.m_85836_();
        translateAndRotate(poseStack);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // The brighter of block and sky light (0..15), scaled to 0.25..1.
        float brightness = 0.25F + 0.75F * Math.max(light >> 4 & 15, light >> 20 & 15) / 15F;
        for (float[] box : boxes) {
            Vector3f[] corners = new Vector3f[8];
            for (int i = 0; i < 8; i++) {
                corners[i] = pose.transformPosition(new Vector3f(
                        box[(i & 1) != 0 ? 3 : 0] / 16F, box[(i & 2) != 0 ? 4 : 1] / 16F, box[(i & 4) != 0 ? 5 : 2] / 16F));
            }
            for (int f = 0; f < FACES.length; f++) {
                float s = SHADE[f] * brightness;
                int r = (int) ((color >> 16 & 255) * s), g = (int) ((color >> 8 & 255) * s), b = (int) ((color & 255) * s);
                for (int corner : FACES[f]) {
                    Vector3f v = corners[corner];
                    consumer.m_5483_(v.x, v.y, v.z).m_6122_(r, g, b, color >>> 24).m_5752_();
                }
            }
        }
        poseStack.m_85849_();
    }
}
