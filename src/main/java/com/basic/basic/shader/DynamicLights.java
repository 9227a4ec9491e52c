/*
 * Turns light-emitting entities near the camera into a small per-frame light list for a shader.
 * update clears the list, lets gather append candidates (an entity may add several), sorts them by
 * key and keeps at most eight. It packs those eight into four Matrix4f objects, two lights each.
 * count and matrix read the result of the last update. The list, the float buffers, the matrices
 * and checkPos are reused across frames, not reallocated.
 */
package com.basic.basic.shader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Dynamische Lichtquellen aus Entities (gehaltene und liegende Items, Lohen, Feuerbälle, Raketen, TNT, brennende
 * Entities): die nächsten {@link #MAX_LIGHTS} werden je Frame in vier Matrizen gepackt.
 */
final class DynamicLights {

    /**
     * Four matrices with two lights each give this cap of eight; raising it needs more matrices
     * and packed rows.
     */
    static final int MAX_LIGHTS = 8;
    private static final double SEARCH_RADIUS = 40.0;
    /**
     * Scales a light level into shader intensity: level 15 gives about 3.54 before flicker.
     */
    private static final float INTENSITY_PER_LEVEL = 0.23571429F;

    /**
     * distSq holds the sort key, which is the squared distance or −1 for lights of the camera
     * entity.
     */
    private record Light(Vec3 pos, int level, int color, double distSq, int seed) {
    }

    private final List<Light> tempLights = new ArrayList<>();
    private final float[][] packed = new float[4][16];
    private final Matrix4f[] matrices = {new Matrix4f(), new Matrix4f(), new Matrix4f(), new Matrix4f()};
    private final BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos();
    private int count;

    int count() {
        return count;
    }

    Matrix4f matrix(int index) {
        return matrices[index];
    }

    void update(Minecraft mc, ClientLevel level, Camera camera, float partialTicks, boolean enabled) {
        tempLights.clear();
        if (enabled) {
            gather(mc, level, camera, partialTicks);
        }
        // Ascending order puts the −1 keys of the camera entity first, then nearer lights;
        // anything past index 7 is dropped.
        tempLights.sort(Comparator.comparingDouble(Light::distSq));
        count = Math.min(tempLights.size(), MAX_LIGHTS);
        Vec3 cam = camera.m_90583_();
        // Ticks plus the partial tick over 20 give a continuous time value, so flicker does not
        // step once per tick.
        double time = (level.m_46467_() + partialTicks) / 20.0;
        // Clearing every slot keeps lights from an earlier frame out of matrices that now hold
        // fewer lights, and leaves each light's eighth slot at 0.
        for (float[] row : packed) {
            Arrays.fill(row, 0.0F);
        }
        // Je Matrix zwei Lichter: Position relativ zur Kamera, Reichweite, lineare Farbe mal Intensität.
        for (int i = 0; i < count; i++) {
            Light light = tempLights.get(i);
            // Two terms with amplitudes 0.06 and 0.04 vary the intensity around 1, and the
            // per-light seed shifts their arguments so lights with different seeds do not vary in
            // step.
            float flicker = 1.0F + 0.06F * Mth.m_14031_((float) (time * 9.3 + light.seed() * 1.7))
                    + 0.04F * Mth.m_14031_((float) (time * 23.1 + light.seed() * 0.9));
            float intensity = light.level() * INTENSITY_PER_LEVEL * flicker;
            // Light i goes to matrix i / 2 at offset 0 or 8: light 5 fills slots 8 to 14 of
            // packed[2].
            float[] m = packed[i / 2];
            int c = i % 2 * 8;
            m[c] = (float) (light.pos().f_82479_ - cam.f_82479_);
            m[c + 1] = (float) (light.pos().f_82480_ - cam.f_82480_);
            m[c + 2] = (float) (light.pos().f_82481_ - cam.f_82481_);
            // The range is the level plus 1.5, so level 15 reaches 16.5.
            m[c + 3] = light.level() + 1.5F;
            // Channels are raised to the power 2.2 before scaling: channel 128 gives about 0.22.
            m[c + 4] = linear(light.color() >> 16 & 255) * intensity;
            m[c + 5] = linear(light.color() >> 8 & 255) * intensity;
            m[c + 6] = linear(light.color() & 255) * intensity;
        }
        for (int i = 0; i < 4; i++) {
            matrices[i].set(packed[i]);
        }
    }

    private static float linear(int channel) {
        return (float) Math.pow(channel / 255.0, 2.2);
    }

    private void gather(Minecraft mc, ClientLevel level, Camera camera, float partialTicks) {
        Vec3 cam = camera.m_90583_();
        Entity cameraEntity = camera.m_90592_();
        boolean firstPersonSelf = mc.f_91066_.m_92176_().m_90612_();
        // Entities past 40 blocks are skipped by comparing squared distances against 1600, which
        // avoids a square root.
        double maxSq = SEARCH_RADIUS * SEARCH_RADIUS;
        for (Entity entity : level.m_104735_()) {
            if (entity.m_213877_()) {
                continue;
            }
            Vec3 pos = entity.m_20318_(partialTicks);
            double distSq = pos.m_82557_(cam);
            if (distSq > maxSq) {
                continue;
            }
            boolean self = entity == cameraEntity;
            // Lichter der Kamera-Entity werden immer zuerst genommen.
            double sortKey = self ? -1.0 : distSq;
            // Offsets of 7 for the second hand and 13 for the fire light give one entity's lights
            // different seeds, so they flicker apart.
            int seed = entity.m_19879_();
            if (entity instanceof LivingEntity living && !living.m_5833_()) {
                boolean rightHanded = living.m_5737_() == HumanoidArm.RIGHT;
                // The main hand takes side +1 for right-handed entities and the other hand the
                // opposite sign; the first-person flag only applies when this entity is the camera
                // entity.
                addHeld(level, living, living.m_21205_(), rightHanded ? 1 : -1, self && firstPersonSelf, partialTicks, sortKey, seed);
                addHeld(level, living, living.m_21206_(), rightHanded ? -1 : 1, self && firstPersonSelf, partialTicks, sortKey, seed + 7);
                if (entity instanceof Blaze) {
                    add(center(entity, partialTicks), 10, VoxelMaterials.lightColor("fire"), sortKey, seed);
                } else if (entity instanceof MagmaCube) {
                    add(center(entity, partialTicks), 6, VoxelMaterials.lightColor("magma"), sortKey, seed);
                }
            } else if (entity instanceof ItemEntity item) {
                ItemStack stack = item.m_32055_();
                int light = itemLight(stack);
                if (light > 0) add(pos.m_82520_(0.0, 0.3, 0.0), light, itemColor(stack), sortKey, seed);
            } else if (entity instanceof ItemFrame frame) {
                ItemStack stack = frame.m_31822_();
                int light = itemLight(stack);
                if (light > 0) add(center(entity, partialTicks), light, itemColor(stack), sortKey, seed);
            } else if (entity instanceof DragonFireball) {
                add(center(entity, partialTicks), 10, VoxelMaterials.lightColor("portal"), sortKey, seed);
            } else if (entity instanceof Fireball) {
                add(center(entity, partialTicks), 13, VoxelMaterials.lightColor("fire"), sortKey, seed);
            } else if (entity instanceof FireworkRocketEntity) {
                add(center(entity, partialTicks), 12, 0xFFE0B0, sortKey, seed);
            } else if (entity instanceof PrimedTnt tnt) {
                // The level alternates every 5 units of tnt.m_32100_(): 80 / 5 = 16 is even,
                // giving 10, while 75 / 5 = 15 gives 3.
                add(center(entity, partialTicks), (tnt.m_32100_() / 5) % 2 == 0 ? 10 : 3, 0xFFF0E0, sortKey, seed);
            }
            // This check is outside the type chain, so any entity passing it adds a level-12 fire
            // light on top of what it added above.
            if (entity.m_6051_()) {
                add(center(entity, partialTicks), 12, VoxelMaterials.lightColor("fire"), sortKey, seed + 13);
            }
        }
    }

    private void addHeld(ClientLevel level, LivingEntity entity, ItemStack stack, int side, boolean firstPersonSelf,
                         float partialTicks, double sortKey, int seed) {
        int light = itemLight(stack);
        if (light <= 0) {
            return;
        }
        // Multiplying by 0.017453292 converts degrees to radians for the direction (fx, fz).
        float yaw = (firstPersonSelf ? entity.m_5675_(partialTicks) : Mth.m_14179_(partialTicks, entity.f_20884_, entity.f_20883_)) * 0.017453292F;
        double fx = -Mth.m_14031_(yaw);
        double fz = Mth.m_14089_(yaw);
        double scale = entity.m_20206_() / 1.8;
        Vec3 eye = entity.m_20299_(partialTicks);
        // The offset is 0.36 along (−fz, fx), which is perpendicular to (fx, fz) and signed by
        // side, plus 0.3 along (fx, fz) and 0.5 down, all times scale; for fx = 0, fz = 1 and side
        // 1 that is (−0.36, −0.5, 0.3).
        Vec3 hand = eye.m_82520_((-fz * side * 0.36 + fx * 0.3) * scale, -0.5 * scale, (fx * side * 0.36 + fz * 0.3) * scale);
        // Steckt die Hand in einem festen Block, sitzt das Licht am Auge.
        checkPos.m_122169_(hand.f_82479_, hand.f_82480_, hand.f_82481_);
        if (level.m_8055_(checkPos).m_60804_(level, checkPos)) {
            hand = eye;
        }
        add(hand, light, itemColor(stack), sortKey, seed);
    }

    private static Vec3 center(Entity entity, float partialTicks) {
        // Raises the interpolated position by half of entity.m_20206_().
        return entity.m_20318_(partialTicks).m_82520_(0.0, entity.m_20206_() * 0.5, 0.0);
    }

    private void add(Vec3 pos, int level, int color, double sortKey, int seed) {
        tempLights.add(new Light(pos, level, color, sortKey, seed));
    }

    /**
     * Lichtpegel eines Items (0 = leuchtet nicht): Lavaeimer 15, Leuchtbeeren 12, Block-Items nach dem
     * Lichtpegel ihres Standardzustands.
     */
    static int itemLight(ItemStack stack) {
        // Empty stacks return 0 before any item check, so callers can pass any hand or frame
        // stack.
        if (stack.m_41619_()) {
            return 0;
        }
        Item item = stack.m_41720_();
        if (item == Items.f_42448_) {
            return 15;
        }
        if (item == Items.f_151079_) {
            return 12;
        }
        // Block items use the light level of their block's default state, so a block with several
        // lit states gets only that one value.
        if (item instanceof BlockItem blockItem) {
            return blockItem.m_40614_().m_49966_().m_60791_();
        }
        return 0;
    }

    /** Lichtfarbe eines Stapels aus {@link VoxelMaterials#lightColor}. */
    private static int itemColor(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item == Items.f_42448_) {
            return VoxelMaterials.lightColor("lava");
        }
        if (item == Items.f_151079_) {
            return VoxelMaterials.lightColor("glow_berries");
        }
        if (item instanceof BlockItem blockItem) {
            return VoxelMaterials.lightColor(blockItem.m_40614_());
        }
        return VoxelMaterials.lightColor("");
    }
}
