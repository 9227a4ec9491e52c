/*
 * Packs per-block material properties into 128-byte records and uploads each one into its own
 * 32-pixel strip of a 512×512 RGBA8 lookup texture for the voxel raytracer. ensureTexture must run
 * first: it allocates the texture, the shared upload buffer and the fallback material in slot 0.
 * register encodes the inputs, reuses the ID of any byte-identical record through the Key map, and
 * otherwise hands out the next free ID and uploads the record with write. lightColor and albedo
 * are static helpers that derive the colours passed to register.
 */
package com.basic.basic.shader;

import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.system.MemoryUtil;

/**
 * Materialnachschlagetabelle fürs Voxel-Raytracing: jedes Material belegt 32 Pixel
 * einer Zeile der 512×512-Nachschlagetextur (16 Materialien pro Zeile → max. 8192 Materialien).
 *
 * 128 Bytes pro Material (32 Pixel):
 *   Px0  Albedo r,g,b,  a = Deckkraft
 *   Px1  Emission r,g,b,  a = Leuchtstärke 0–15 × 17
 *   Px2  r = Kollisionsbox-Anzahl, g = Material-Flags (FULL/PLANT)
 *   Px3+ bis zu 8 Kollisionsboxen, je zwei Pixel (min bzw. max x,y,z, 0–1 auf 0–240 skaliert)
 */
final class VoxelMaterials {

    static final int SLOTS = 32; // Pixel pro Material
    static final int MAX_BOXES = 8;
    static final int FLAG_FULL = 1;
    static final int FLAG_PLANT = 2;

    private static final int PER_ROW = 16; // Materialien pro Nachschlagezeile
    private static final int TEX_SIZE = 512;
    /**
     * 512 × 512 / 32 = 8192 material slots, matching 16 materials per row across 512 rows.
     */
    private static final int MAX_MATERIALS = TEX_SIZE * TEX_SIZE / SLOTS;
    /**
     * Box coordinates in 0–1 are scaled to 0–240, so 0.5 becomes 120 and 1.0 becomes 240.
     */
    private static final double BOX_SCALE = 240;

    /**
     * -1 means the texture has not been created yet, and ensureTexture checks for it.
     */
    private int textureId = -1;
    /**
     * Reused for every upload and sized for exactly one 128-byte material record.
     */
    private ByteBuffer uploadBuffer;
    /**
     * Maps each encoded record to its ID, so that identical materials share one slot.
     */
    private final Map<Key, Integer> ids = new HashMap<>();
    private int nextId = 1; // 0 = Fallback-Material

    int textureId() {
        return textureId;
    }

    /**
     * Creates the texture only once. register and write depend on the texture and upload buffer
     * that it sets up.
     */
    void ensureTexture() {
        if (textureId != -1) {
            return;
        }
        textureId = GlStateManager._genTexture();
        GlStateManager._bindTexture(textureId);
        // Nearest filtering, edge clamping and max level 0 mean the shader reads each texel's
        // exact bytes, with no blending between neighbours and no mipmap levels.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        VoxelGrid.resetUnpackState();
        // The zeroed initial image makes every unused slot read as all-zero.
        ByteBuffer zero = MemoryUtil.memCalloc(TEX_SIZE * TEX_SIZE * 4);
        try {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, TEX_SIZE, TEX_SIZE,
                    0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, zero);
        } finally {
            MemoryUtil.memFree(zero);
        }
        uploadBuffer = MemoryUtil.memAlloc(SLOTS * 4);
        // Slot 0: grauer, undurchsichtiger Vollblock als Fallback
        write(0, encode(0x7F7F7F, 255, 0, 0, FLAG_FULL, List.of(new AABB(0, 0, 0, 1, 1, 1))));
    }

    /** Material registrieren und Material-ID liefern (2D-Position ergibt sich daraus). */
    int register(int albedoRgb, int opacity, int emissionRgb, int emissionLevel,
            int flags, List<AABB> boxes) {
        // Deduplication works on the encoded bytes, not the arguments. For example, two box lists
        // that differ only after the eighth box encode identically and share one ID.
        byte[] data = encode(albedoRgb, opacity, emissionRgb, emissionLevel, flags, boxes);
        Key key = new Key(data);
        Integer existing = ids.get(key);
        if (existing != null) {
            return existing;
        }
        // Once IDs 1–8191 are used up, new materials map to the grey fallback in slot 0 and are
        // not recorded in the map.
        if (nextId >= MAX_MATERIALS) {
            return 0; // Tabelle voll: Fallback-Material
        }
        int id = nextId++;
        ids.put(key, id);
        write(id, data);
        return id;
    }

    private static byte[] encode(int albedoRgb, int opacity, int emissionRgb, int emissionLevel,
            int flags, List<AABB> boxes) {
        byte[] data = new byte[SLOTS * 4];
        putRgba(data, 0, albedoRgb, opacity);
        // Stretches light level 0–15 to 0–255. For example, 15 × 17 = 255 and 8 × 17 = 136.
        putRgba(data, 1, emissionRgb, emissionLevel * 0x11);
        int count = Math.min(boxes.size(), MAX_BOXES);
        data[8] = (byte) count; // Px2.r
        data[9] = (byte) flags; // Px2.g
        for (int k = 0; k < count; k++) {
            AABB box = boxes.get(k);
            // Box k starts at byte (3 + 2k) × 4. Box 0 starts at byte 12, and box 7 uses pixels
            // 17–18. Later pixels and the alpha bytes o+3 and o+7 stay zero.
            int o = (3 + 2 * k) * 4; // Px3, Px4, …
            data[o] = coord(box.f_82288_);
            data[o + 1] = coord(box.f_82289_);
            data[o + 2] = coord(box.f_82290_);
            data[o + 4] = coord(box.f_82291_);
            data[o + 5] = coord(box.f_82292_);
            data[o + 6] = coord(box.f_82293_);
        }
        return data;
    }

    /**
     * The byte casts keep only the low 8 bits of each shifted channel. For example, 0x7F7F7F
     * yields 0x7F three times.
     */
    private static void putRgba(byte[] data, int slot, int rgb, int a) {
        data[slot * 4] = (byte) (rgb >> 16);
        data[slot * 4 + 1] = (byte) (rgb >> 8);
        data[slot * 4 + 2] = (byte) rgb;
        data[slot * 4 + 3] = (byte) a;
    }

    private static byte coord(double v) {
        // Inputs are clamped to 0–1 before scaling. A result of 240 casts to a negative Java byte
        // but keeps the bit pattern 0xF0, which the unsigned-byte upload reads as 240.
        return (byte) Math.round(Math.max(0, Math.min(1, v)) * BOX_SCALE);
    }

    private void write(int id, byte[] slots) {
        // After clear, put and flip the buffer runs from position 0 to limit 128, which is the
        // span the sub-image upload consumes.
        uploadBuffer.clear();
        uploadBuffer.put(slots).flip();
        // For example, ID 17 gives column 1 and row 1, so it is written at x = 32, y = 1.
        int col = id % PER_ROW;
        int row = id / PER_ROW;
        // The sub-image upload targets whatever texture is currently bound, so this texture is
        // rebound before each write.
        GlStateManager._bindTexture(textureId);
        VoxelGrid.resetUnpackState();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, col * SLOTS, row, SLOTS, 1,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, uploadBuffer);
    }

    /** Blocklicht eines Blocks als 0xRRGGBB. */
    static int lightColor(Block block) {
        // If no registry key is found, the empty name matches no substring and yields the default
        // warm colour.
        ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(block);
        return lightColor(key == null ? "" : key.m_135815_());
    }

    /**
     * The first matching substring wins, so order matters. "soul" comes before "fire" so soul fire
     * gets blue, and "redstone_lamp" and the specific froglights are tested before "redstone" and
     * "froglight".
     */
    static int lightColor(String name) {
        if (name.contains("soul")) {
            return 0x59D9FF;
        }
        if (name.contains("redstone_lamp")) {
            return 0xFFD28C;
        }
        if (name.contains("redstone")) {
            return 0xFF3A1E;
        }
        if (name.contains("sea_lantern") || name.contains("beacon")
                || name.contains("conduit") || name.contains("end_rod")) {
            return 0xC8E6FF;
        }
        if (name.contains("amethyst")) {
            return 0xB478FF;
        }
        if (name.contains("crying_obsidian") || name.contains("portal")
                || name.contains("respawn_anchor")) {
            return 0x9A40FF;
        }
        if (name.contains("lava") || name.contains("magma") || name.contains("fire")) {
            return 0xFF7426;
        }
        if (name.contains("sculk") || name.contains("glow_lichen")) {
            return 0x60E0C8;
        }
        if (name.contains("verdant_froglight")) {
            return 0xA8FF9A;
        }
        if (name.contains("pearlescent_froglight")) {
            return 0xFFC0F0;
        }
        if (name.contains("froglight")) {
            return 0xFFE08A;
        }
        if (name.contains("shroomlight")) {
            return 0xFF9A50;
        }
        if (name.contains("cave_vines") || name.contains("glow_berries")) {
            return 0xFFB45A;
        }
        if (name.contains("candle")) {
            return 0xFFB060;
        }
        return 0xFFB870;
    }

    /**
     * Kartenfarbe → Albedo: mit 0.75 zur Luminanz entsättigt.
     */
    static int albedo(int mapColor) {
        // Map colour 0 gets the same grey as the fallback material.
        if (mapColor == 0) {
            return 0x7F7F7F;
        }
        float r = ((mapColor >> 16) & 0xFF) / 255f;
        float g = ((mapColor >> 8) & 0xFF) / 255f;
        float b = (mapColor & 0xFF) / 255f;
        // Worked example: pure red gives lum 0.30, so r becomes 0.825 and g and b become 0.075.
        // Truncation then yields 0xD21313.
        float lum = 0.30f * r + 0.59f * g + 0.11f * b;
        r = clamp01(lum + (r - lum) * 0.75f);
        g = clamp01(lum + (g - lum) * 0.75f);
        b = clamp01(lum + (b - lum) * 0.75f);
        return (((int) (r * 255)) << 16) | (((int) (g * 255)) << 8) | (int) (b * 255);
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /** Byte-genaue Material-Identität (nach dem Kompakt-Encoding) für Deduplizierung. */
    private static final class Key {
        private final byte[] data;
        private final int hash;

        Key(byte[] data) {
            this.data = data;
            this.hash = Arrays.hashCode(data);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key other && other.hash == hash && Arrays.equals(other.data, data);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }
}
