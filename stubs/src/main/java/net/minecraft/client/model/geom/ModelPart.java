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

    public float x;
    public float y;
    public float z;
    /** xRot, yRot, zRot in radians */
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    /** visible: when false neither the part nor its children are drawn */
    public boolean f_104207_ = true;
    /** skipDraw: when set the part's own boxes are skipped, its children are still drawn */
    public boolean f_233556_;
    /** ARGB colour of the boxes. */
    public int color;
    private final List<float[]> boxes = new ArrayList<>();
    private final List<ModelPart> children = new ArrayList<>();

    public ModelPart(int color) {
        this.color = color;
    }

    /** Adds a box from (x, y, z) with the given size, grown by inflate on every side. */
    public ModelPart addBox(float x, float y, float z, float width, float height, float depth, float inflate) {
        boxes.add(new float[] {x - inflate, y - inflate, z - inflate,
                x + width + inflate, y + height + inflate, z + depth + inflate});
        return this;
    }

    public ModelPart addChild(ModelPart child) {
        children.add(child);
        return this;
    }

    public ModelPart setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /** copyFrom: takes over position and rotation. */
    public void m_104315_(ModelPart other) {
        x = other.x;
        y = other.y;
        z = other.z;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
    }

    /** Moves the pose stack to the part's pivot and turns it by the part's rotation (z, y, x). */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.m_252880_(x / 16F, y / 16F, z / 16F);
        if (f_104203_ != 0F || f_104204_ != 0F || f_104205_ != 0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }

    /** render: writes the boxes as coloured quads, darkened by the packed light. */
    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        if (!f_104207_ || (boxes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.m_85836_();
        translateAndRotate(poseStack);
        if (!f_233556_) {
            Matrix4f pose = poseStack.m_85850_().m_252922_();
            float brightness = brightness(light);
            for (float[] box : boxes) {
                writeBox(pose, consumer, box, brightness);
            }
        }
        for (ModelPart child : children) {
            child.m_104301_(poseStack, consumer, light, overlay);
        }
        poseStack.m_85849_();
    }

    /** Block and sky light (0..15) of a packed light value, the brighter one scaled to 0.25..1. */
    private static float brightness(int light) {
        int block = light >> 4 & 15;
        int sky = light >> 20 & 15;
        return 0.25F + 0.75F * Math.max(block, sky) / 15F;
    }

    private void writeBox(Matrix4f pose, VertexConsumer consumer, float[] box, float brightness) {
        Vector3f[] corners = new Vector3f[8];
        for (int i = 0; i < 8; i++) {
            corners[i] = pose.transformPosition(new Vector3f(
                    box[(i & 1) != 0 ? 3 : 0] / 16F, box[(i & 2) != 0 ? 4 : 1] / 16F, box[(i & 4) != 0 ? 5 : 2] / 16F));
        }
        int a = color >>> 24;
        for (int f = 0; f < FACES.length; f++) {
            float s = SHADE[f] * brightness;
            int r = (int) ((color >> 16 & 255) * s);
            int g = (int) ((color >> 8 & 255) * s);
            int b = (int) ((color & 255) * s);
            for (int corner : FACES[f]) {
                Vector3f v = corners[corner];
                consumer.m_5483_(v.x, v.y, v.z).m_6122_(r, g, b, a).m_5752_();
            }
        }
    }
}
