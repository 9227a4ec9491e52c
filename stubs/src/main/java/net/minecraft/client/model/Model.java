// Stand-in for the game (Minecraft 1.20.1): a model that can write itself into a vertex consumer.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public abstract class Model {

    public abstract void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay);
}
