package com.basic.basic.shader;

import com.mojang.blaze3d.platform.GlStateManager;

import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.TintedGlassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.lighting.LayerLightEventListener;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * CPU side of the voxel grid kept around the camera. Every block is one RGBA8 texel (opacity, sky light, block light
 * or fluid code, shape code) plus one RG8 texel holding its material index, stored in sections of 16^3 blocks.
 * <p>
 * The grid is maintained <b>incrementally</b>. It occupies a fixed ring of {@value #SECTIONS_XZ}^2 x
 * {@value #SECTIONS_Y} section slots; a world section maps to the slot given by its coordinates modulo the ring size.
 * When the camera moves more than one section away from the ring origin, the origin is re-anchored and every slot
 * whose section changed is cleared and queued for rebuilding. Each frame a small time budget is spent on pending
 * slots, nearest first, and once none is pending on refreshing already built slots.
 * <p>
 * Sections without a loaded chunk or below the world are empty; sections above the world are filled with open sky.
 */
final class VoxelGrid {

    /** Grid extent in X and Z, blocks. */
    static final int SIZE_XZ = 256;
    /** Grid extent in Y, blocks. */
    static final int SIZE_Y = 128;

    private static final int SECTIONS_XZ = SIZE_XZ / 16;
    private static final int SECTIONS_Y = SIZE_Y / 16;
    /**
     * 16 x 16 x 8 = 2048 slots.
     */
    private static final int SLOT_COUNT = SECTIONS_XZ * SECTIONS_XZ * SECTIONS_Y;

    /** Atlas layout: one texel per block, 256x256 Y slices side by side in a grid of 16 x 8. */
    private static final int TEX_WIDTH = SIZE_XZ * SECTIONS_XZ;
    private static final int TEX_HEIGHT = SIZE_Y * SECTIONS_XZ;

    /** Bytes per 16^3 RGBA8 section. */
    private static final int SECTION_BYTES = 16 * 16 * 16 * 4;
    /** Bytes per 16^3 RG8 material section. */
    private static final int MATERIAL_SECTION_BYTES = 16 * 16 * 16 * 2;

    /** Per-frame CPU budget spent on section rebuilds [ns]. */
    private static final long BUILD_BUDGET_NS = 3_000_000L;
    /** Budget spent on refresh rebuilds once no slot is pending [ns]. */
    private static final long REFRESH_BUDGET_NS = 700_000L;
    /** Hard cap on refresh rebuilds per frame. */
    private static final int MAX_REFRESH_PER_FRAME = 3;

    /** Shape code of a full cube. */
    private static final int SHAPE_FULL = 0b10111000;

    /** Unit cube box list used for full blocks. */
    private static final List<AABB> FULL_BOX = List.of(new AABB(0, 0, 0, 1, 1, 1));

    private int textureId = -1;
    private int materialTextureId = -1;

    /** RGBA8 staging buffer for a single section upload. */
    private ByteBuffer sectionBuffer;
    /** RG8 material index staging buffer for a single section upload. */
    private ByteBuffer materialBuffer;
    private final VoxelMaterials materials = new VoxelMaterials();

    private ClientLevel level;

    /** Section coordinate of the ring origin (slot coordinates are world anchored relative to it). */
    private boolean hasOrigin;
    private int originSecX, originSecY, originSecZ;
    /** Assigned world section coordinate per slot and its build state. */
    private final int[] slotX = new int[SLOT_COUNT];
    private final int[] slotY = new int[SLOT_COUNT];
    private final int[] slotZ = new int[SLOT_COUNT];
    private final boolean[] slotAssigned = new boolean[SLOT_COUNT];
    private final boolean[] slotBuilt = new boolean[SLOT_COUNT];
    private final boolean[] slotLava = new boolean[SLOT_COUNT];
    private int pendingCount;
    private int nearCursor, globalCursor;
    private boolean refreshNear;

    /** Cached per-blockstate scan records: opacity, shape, material index. */
    private final Reference2IntOpenHashMap<BlockState> stateCache = new Reference2IntOpenHashMap<>();

    /* scanning scratch */
    private final BlockPos.MutableBlockPos lightPos = new BlockPos.MutableBlockPos();
    private final BlockPos.MutableBlockPos shapePos = new BlockPos.MutableBlockPos();
    private final BlockPos.MutableBlockPos flowPos = new BlockPos.MutableBlockPos();
    private final int[] columnSky = new int[16 * 16];

    VoxelGrid() {
        // -1 marks a missing entry. A packed record whose material index is below 32768 has bit 31
        // clear and so is non-negative, which the cached >= 0 test in stateInfo relies on.
        this.stateCache.defaultReturnValue(-1);
    }

    int textureId() {
        return this.textureId;
    }

    int materialTextureId() {
        return this.materialTextureId;
    }

    int materialTableId() {
        return this.materials.textureId();
    }

    int originBlockX() {
        // Block coordinate of the ring origin, 16 times the section coordinate, also for negative
        // values.
        return this.originSecX << 4;
    }

    int originBlockY() {
        return this.originSecY << 4;
    }

    int originBlockZ() {
        return this.originSecZ << 4;
    }

    /**
     * Advances the incremental maintenance by one frame: re-anchors the ring origin when the camera moved more than
     * one section away from it, then rebuilds pending sections nearest first, or refreshes built ones, within the
     * time budget.
     */
    void update(final ClientLevel level, final double camX, final double camY, final double camZ) {
        this.ensureTexture();
        if (level != this.level) {
            this.level = level;
            this.hasOrigin = false;
            // Cached records were computed against the previous level, so they go with it.
            this.stateCache.clear();
            // Assignments are dropped but slotBuilt is kept, so reassignSlots zeroes the atlas
            // region of every slot built for the previous level before queuing it again.
            Arrays.fill(this.slotAssigned, false);
        }
        // The shift is arithmetic, so negative block coordinates round down: block -1 lies in
        // section -1, block -17 in section -2.
        final int camSecX = Mth.m_14107_(camX) >> 4;
        final int camSecY = Mth.m_14107_(camY) >> 4;
        final int camSecZ = Mth.m_14107_(camZ) >> 4;
        final int wantX = camSecX - (SECTIONS_XZ / 2);
        final int wantY = camSecY - (SECTIONS_Y / 2);
        final int wantZ = camSecZ - (SECTIONS_XZ / 2);
        // The origin only follows the camera once it is two or more sections off the wanted one.
        // With this tolerance the camera section stays 7 to 9 sections from the origin in X and Z
        // and 3 to 5 in Y, which keeps the 5x5x3 windows of nextRefreshSlot and lavaNear inside
        // the ring.
        if (!this.hasOrigin
                || Math.abs(wantX - this.originSecX) > 1
                || Math.abs(wantY - this.originSecY) > 1
                || Math.abs(wantZ - this.originSecZ) > 1) {
            this.originSecX = wantX;
            this.originSecY = wantY;
            this.originSecZ = wantZ;
            this.hasOrigin = true;
            this.reassignSlots();
        }

        final long start = System.nanoTime();
        int refreshed = 0;
        while (true) {
            final long elapsed = System.nanoTime() - start;
            int slot;
            if (this.pendingCount > 0) {
                // The budget is checked only before a build, so one slow build can overrun it.
                if (elapsed > BUILD_BUDGET_NS) {
                    break;
                }
                slot = this.nearestPendingSlot(camSecX, camSecY, camSecZ);
                if (slot < 0) {
                    break;
                }
            } else {
                if (elapsed > REFRESH_BUDGET_NS || refreshed >= MAX_REFRESH_PER_FRAME) {
                    break;
                }
                slot = this.nextRefreshSlot(camSecX, camSecY, camSecZ);
                // Counted per pick, so MAX_REFRESH_PER_FRAME caps rebuilds even when each one is
                // fast.
                refreshed++;
            }
            this.buildSlot(slot);
        }
    }

    private void ensureTexture() {
        if (this.textureId != -1) {
            return;
        }
        this.textureId = createAtlas(GL11.GL_RGBA8, GL11.GL_RGBA, 4);
        this.materialTextureId = createAtlas(GL30.GL_RG8, GL30.GL_RG, 2);
        this.materials.ensureTexture();
        // Staging buffers start uninitialised; every path writes them in full before an upload.
        this.sectionBuffer = MemoryUtil.memAlloc(SECTION_BYTES);
        this.materialBuffer = MemoryUtil.memAlloc(MATERIAL_SECTION_BYTES);
    }

    private static int createAtlas(final int internalFormat, final int format, final int bytesPerTexel) {
        final int id = GlStateManager._genTexture();
        GlStateManager._bindTexture(id);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // With level 0 declared the only level, the texture is complete without mipmaps.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        // Row length, skip or alignment left set by other code would make GL read the buffer at
        // wrong offsets.
        resetUnpackState();
        // zero-filled initial contents
        final ByteBuffer zeros = MemoryUtil.memCalloc(TEX_WIDTH * TEX_HEIGHT * bytesPerTexel);
        // The zero buffer is freed even when the upload throws.
        try {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, TEX_WIDTH, TEX_HEIGHT, 0, format, GL11.GL_UNSIGNED_BYTE, zeros);
        } finally {
            MemoryUtil.memFree(zeros);
        }
        return id;
    }

    /** Restores the default pixel unpack state before uploading to the atlas. */
    static void resetUnpackState() {
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        // Rows of 16 texels are 64 or 32 bytes, both multiples of 4, so this alignment adds no
        // padding.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
    }

    /** Slot coordinates are world anchored: slot = (sx, sy, sz) = (secX mod 16, secY mod 8, secZ mod 16). */
    private static int slotIndex(final int sx, final int sy, final int sz) {
        // X varies fastest, then Z, then Y; upload decodes the index in that order with % and /.
        return (sy * SECTIONS_XZ + sz) * SECTIONS_XZ + sx;
    }

    /**
     * Assigns each slot the world section matching its (sx, sy, sz) from the new origin; slots whose assignment
     * changed are cleared and queued for rebuilding. The modulo mapping is a local bijection inside the ring window,
     * so all 2048 slots carry a distinct section afterwards.
     */
    private void reassignSlots() {
        for (int sy = 0; sy < SECTIONS_Y; sy++) {
            for (int sz = 0; sz < SECTIONS_XZ; sz++) {
                for (int sx = 0; sx < SECTIONS_XZ; sx++) {
                    final int slot = slotIndex(sx, sy, sz);
                    // Picks the one section in [originSecX, originSecX + 15] whose coordinate is
                    // congruent to sx modulo 16. Example: origin 10 and sx 3 give floorMod(-7, 16)
                    // = 9, so wx = 19, and 19 mod 16 = 3. Because slots stay tied to world
                    // coordinates, a shift of n sections along X reassigns only n x 16 x 8 slots.
                    final int wx = this.originSecX + Math.floorMod(sx - this.originSecX, SECTIONS_XZ);
                    final int wy = this.originSecY + Math.floorMod(sy - this.originSecY, SECTIONS_Y);
                    final int wz = this.originSecZ + Math.floorMod(sz - this.originSecZ, SECTIONS_XZ);
                    if (!this.slotAssigned[slot] || this.slotX[slot] != wx || this.slotY[slot] != wy || this.slotZ[slot] != wz) {
                        // clear the atlas region of the previously built section
                        if (this.slotBuilt[slot]) {
                            // Zeroes the old section's texels so the region reads as empty cells
                            // until the new section is built.
                            MemoryUtil.memSet(this.sectionBuffer, 0);
                            this.uploadVoxels(slot);
                        }
                        this.slotAssigned[slot] = true;
                        this.slotBuilt[slot] = false;
                        this.slotLava[slot] = false;
                        this.slotX[slot] = wx;
                        this.slotY[slot] = wy;
                        this.slotZ[slot] = wz;
                    }
                }
            }
        }
        // Recounted from scratch: slots that kept their section stay built, every reassigned one
        // is pending.
        this.pendingCount = 0;
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!this.slotBuilt[i]) {
                this.pendingCount++;
            }
        }
    }

    private int nearestPendingSlot(final int camSecX, final int camSecY, final int camSecZ) {
        int best = -1;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!this.slotBuilt[i]) {
                final int dx = this.slotX[i] - camSecX;
                final int dy = this.slotY[i] - camSecY;
                final int dz = this.slotZ[i] - camSecZ;
                // Vertical distance counts double: a section one up costs 2 and ties with an XZ
                // diagonal, while a straight XZ neighbour (cost 1) comes first.
                final int dist = dx * dx + dy * dy * 2 + dz * dz;
                if (dist < bestDist) {
                    bestDist = dist;
                    best = i;
                }
            }
        }
        return best;
    }

    /** Next round-robin refresh candidate, alternating between a window around the camera and the whole ring. */
    private int nextRefreshSlot(final int camSecX, final int camSecY, final int camSecZ) {
        // Flipped on every call, so near and global picks alternate; a failed near pick falls
        // through to the global cursor in the same call.
        this.refreshNear = !this.refreshNear;
        if (this.refreshNear) {
            // cursor over a 5x5x3 window of nearby world coordinates
            this.nearCursor = (this.nearCursor + 1) % (5 * 5 * 3);
            final int wx = camSecX + this.nearCursor % 5 - 2;
            final int wz = camSecZ + this.nearCursor / 5 % 5 - 2;
            final int wy = camSecY + this.nearCursor / 25 - 1;
            final int slot = slotIndex(Math.floorMod(wx, SECTIONS_XZ), Math.floorMod(wy, SECTIONS_Y), Math.floorMod(wz, SECTIONS_XZ));
            // every near coordinate is assigned by construction, but guard anyway
            if (this.slotX[slot] == wx && this.slotY[slot] == wy && this.slotZ[slot] == wz) {
                return slot;
            }
        }
        // Visits all 2048 slots in turn; this path runs only with nothing pending, so every slot
        // it returns is built.
        this.globalCursor = (this.globalCursor + 1) % SLOT_COUNT;
        return this.globalCursor;
    }

    /** True when a built section holding lava lies within a 5x5x3 section window around the camera. */
    boolean lavaNear(final double camX, final double camY, final double camZ) {
        final int cx = Mth.m_14107_(camX) >> 4;
        final int cy = Mth.m_14107_(camY) >> 4;
        final int cz = Mth.m_14107_(camZ) >> 4;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dx = -2; dx <= 2; dx++) {
                    final int wx = cx + dx, wy = cy + dy, wz = cz + dz;
                    final int slot = slotIndex(Math.floorMod(wx, SECTIONS_XZ), Math.floorMod(wy, SECTIONS_Y), Math.floorMod(wz, SECTIONS_XZ));
                    // A slot's lava flag counts only when the slot is built and holds exactly this
                    // section.
                    if (this.slotLava[slot] && this.slotBuilt[slot]
                            && this.slotX[slot] == wx && this.slotY[slot] == wy && this.slotZ[slot] == wz) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void buildSlot(final int slot) {
        this.slotLava[slot] = this.fillSection(this.slotX[slot], this.slotY[slot], this.slotZ[slot]);
        this.uploadVoxels(slot);
        this.uploadMaterials(slot);
        // Only the first build of a slot lowers pendingCount; refreshes of built slots leave it
        // unchanged.
        if (!this.slotBuilt[slot]) {
            this.slotBuilt[slot] = true;
            this.pendingCount--;
        }
    }

    private void uploadVoxels(final int slot) {
        upload(slot, this.textureId, this.sectionBuffer, GL11.GL_RGBA, 4);
    }

    private void uploadMaterials(final int slot) {
        upload(slot, this.materialTextureId, this.materialBuffer, GL30.GL_RG, 2);
    }

    /**
     * Scatters a 16^3 staging buffer into the atlas: each of the 16 Y slices becomes a 16x16 tile in the atlas
     * slice of its world height.
     */
    private static void upload(final int slot, final int texture, final ByteBuffer buffer,
            final int format, final int bytesPerTexel) {
        GlStateManager._bindTexture(texture);
        resetUnpackState();
        final int sx = slot % SECTIONS_XZ;
        final int sz = slot / SECTIONS_XZ % SECTIONS_XZ;
        final int sy = slot / (SECTIONS_XZ * SECTIONS_XZ);
        // One 16x16 Y slice of the section.
        final int sliceBytes = 16 * 16 * bytesPerTexel;
        for (int ly = 0; ly < 16; ly++) {
            // slice is the grid layer in Y (0..127) and equals world y modulo 128, because sy is
            // secY modulo 8. Layer 37 (sy 2, ly 5) goes to atlas tile column 5, row 2, so texX =
            // 1280 + sx * 16 and texY = 512 + sz * 16.
            final int slice = sy * 16 + ly;
            final int texX = (slice & 15) * SIZE_XZ + sx * 16;
            final int texY = (slice >> 4) * SIZE_XZ + sz * 16;
            // The limit spans the whole section; the GL call reads 16 x 16 texels starting at the
            // position set next, which is slice ly.
            buffer.limit(16 * sliceBytes);
            buffer.position(ly * sliceBytes);
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, texX, texY, 16, 16, format, GL11.GL_UNSIGNED_BYTE, buffer);
        }
        // Resets position to 0 and limit to capacity; memSet covers only position to limit, so
        // without this it would clear just the last slice.
        buffer.clear();
    }

    /** Fills the whole section staging buffer with one constant four-byte value. */
    private void fillConstant(final int r, final int g, final int b, final int a) {
        for (int i = 0; i < SECTION_BYTES; i += 4) {
            this.sectionBuffer.put(i, (byte) r);
            this.sectionBuffer.put(i + 1, (byte) g);
            this.sectionBuffer.put(i + 2, (byte) b);
            this.sectionBuffer.put(i + 3, (byte) a);
        }
        MemoryUtil.memSet(this.materialBuffer, 0);
    }

    /**
     * Scans one section into the staging buffers. A section without a loaded chunk or below the world is left empty,
     * one above the world is filled with open sky, any other is scanned cell by cell.
     *
     * @return true when the section contains lava
     */
    private boolean fillSection(final int secX, final int secY, final int secZ) {
        final ByteBuffer buf = this.sectionBuffer;
        final ByteBuffer mat = this.materialBuffer;
        final ClientLevel lvl = this.level;
        final int sectionIndex = lvl.m_151566_(secY);
        final LevelChunk chunk = lvl.m_7726_().m_62227_(secX, secZ, false);
        if (chunk == null || sectionIndex < 0) {
            // no chunk or below the world: empty cells
            this.fillConstant(0, 0, 0, 0);
            return false;
        }
        if (sectionIndex >= lvl.m_151559_()) {
            // above the world: no opacity, full sky light
            this.fillConstant(0, 255, 0, SHAPE_FULL);
            return false;
        }
        final LevelChunkSection section = chunk.m_183278_(sectionIndex);
        final SectionPos sectionPos = SectionPos.m_123173_(secX, secY, secZ);
        final LevelLightEngine lightEngine = lvl.m_5518_();
        final DataLayer blockLayer = lightEngine.m_75814_(LightLayer.BLOCK).m_8079_(sectionPos);
        final LayerLightEventListener skyListener = lightEngine.m_75814_(LightLayer.SKY);
        final DataLayer skyLayer = skyListener.m_8079_(sectionPos);
        /* Without stored sky light, the light engine is sampled once per column at the section's bottom. */
        final int baseX = secX << 4, baseY = secY << 4, baseZ = secZ << 4;
        // Only the section's bottom block is sampled; that value serves all 16 layers of the
        // column.
        if (skyLayer == null) {
            for (int lz = 0; lz < 16; lz++) {
                for (int lx = 0; lx < 16; lx++) {
                    this.columnSky[lz * 16 + lx] = skyListener.m_7768_(this.lightPos.m_122178_(baseX + lx, baseY, baseZ + lz));
                }
            }
        }
        final boolean onlyAir = section.m_188008_();
        int i = 0, m = 0;
        boolean anyLava = false;
        // Loop order y, z, x with x fastest matches upload: each ly block of 256 texels is sent as
        // 16 rows of 16 along z, so the byte offset is ((ly * 16 + lz) * 16 + lx) * 4.
        for (int ly = 0; ly < 16; ly++) {
            for (int lz = 0; lz < 16; lz++) {
                for (int lx = 0; lx < 16; lx++) {
                    // Air and skipped cells keep opacity 0, shape SHAPE_FULL and material index 0.
                    int info = SHAPE_FULL << 8;
                    int water = 0;
                    int lava = -1; // lava surface code, -1 when none
                    if (!onlyAir) {
                        final BlockState state = section.m_62982_(lx, ly, lz);
                        if (!state.m_60795_()) {
                            info = this.stateInfo(state, baseX + lx, baseY + ly, baseZ + lz);
                            final FluidState fluid = state.m_60819_();
                            if (fluid.m_205070_(FluidTags.f_13131_)) {
                                water = waterCode(lvl, fluid, baseX + lx, baseY + ly, baseZ + lz);
                            } else if (fluid.m_205070_(FluidTags.f_13132_)) {
                                lava = lavaCode(lvl, fluid, baseX + lx, baseY + ly, baseZ + lz);
                                anyLava = true;
                            }
                        }
                    }
                    final int sky = skyLayer != null ? skyLayer.m_62560_(lx, ly, lz) : this.columnSky[lz * 16 + lx];
                    final int block = blockLayer != null ? blockLayer.m_62560_(lx, ly, lz) : 0;
                    buf.put(i, (byte) info);
                    // Light levels 0..15 are stretched to a byte: 15 * 17 = 255, 8 * 17 = 136.
                    buf.put(i + 1, (byte) (sky * 17));
                    // lava: code in the high nibble, low nibble 15; otherwise block light high, water code low
                    buf.put(i + 2, (byte) (lava >= 0 ? lava * 16 + 15 : block * 16 + water));
                    buf.put(i + 3, (byte) (info >> 8));
                    mat.put(m, (byte) (info >>> 16)); // material index, low byte
                    mat.put(m + 1, (byte) (info >>> 24)); // material index, high byte
                    i += 4;
                    m += 2;
                }
            }
        }
        return anyLava;
    }

    /** Lava surface code: 0 source or still, 1 falling, 2..9 flow direction. */
    private int lavaCode(final ClientLevel lvl, final FluidState fluid, final int x, final int y, final int z) {
        if (fluid.m_76170_()) {
            return 0;
        }
        if (fluid.m_61138_(FlowingFluid.f_75947_) && fluid.m_61143_(FlowingFluid.f_75947_)) {
            return 1;
        }
        final Vec3 flow = fluid.m_76179_(lvl, this.flowPos.m_122178_(x, y, z));
        // A squared horizontal length below 1e-4 means a flow shorter than 0.01, treated as still.
        if (flow.f_82479_ * flow.f_82479_ + flow.f_82481_ * flow.f_82481_ < 1.0E-4) {
            return 0;
        }
        // atan2(z, x) divided by 45 degrees and rounded gives -4..4; floorMod folds that into
        // eight sectors 0..7. Example: flow (0, 0, 1) gives sector 2 and code 4; flow (1, 0, -1)
        // gives -1, sector 7 and code 9, the largest lava code.
        final int dir = Math.floorMod((int) Math.round(Math.atan2(flow.f_82481_, flow.f_82479_) / (Math.PI / 4.0)), 8);
        return 2 + dir;
    }

    /**
     * Water surface code: 0 no water (left by the caller), 1 source or still, 2 falling, 3..10 flow direction.
     */
    private int waterCode(final ClientLevel lvl, final FluidState fluid, final int x, final int y, final int z) {
        if (fluid.m_76170_()) {
            return 1;
        }
        if (fluid.m_61138_(FlowingFluid.f_75947_) && fluid.m_61143_(FlowingFluid.f_75947_)) {
            return 2;
        }
        // horizontal flow of the fluid, quantised to eight directions
        final Vec3 flow = fluid.m_76179_(lvl, this.flowPos.m_122178_(x, y, z));
        if (flow.f_82479_ * flow.f_82479_ + flow.f_82481_ * flow.f_82481_ < 1.0E-4) {
            return 1; // no horizontal flow: treated as still
        }
        // Same sectors as in lavaCode, shifted by 3, so codes reach 10 and still fit the low
        // nibble.
        final int dir = Math.floorMod((int) Math.round(Math.atan2(flow.f_82481_, flow.f_82479_) / (Math.PI / 4.0)), 8);
        return 3 + dir;
    }

    /** Resolves the cached per-state record: opacity, shape code and material index. */
    private int stateInfo(final BlockState state, final int x, final int y, final int z) {
        // The record is computed at the first position where a state is met and reused for every
        // other position of that state.
        final int cached = this.stateCache.getInt(state);
        if (cached >= 0) {
            return cached;
        }
        this.shapePos.m_122178_(x, y, z);
        final Block block = state.m_60734_();
        int shape = SHAPE_FULL;
        List<AABB> boxes = FULL_BOX;
        boolean plant = false;
        boolean lava = false;
        final int opacity;
        // The first matching test wins, so the tag test precedes everything and the glass classes
        // stay ahead of HalfTransparentBlock.
        if (state.m_204336_(BlockTags.f_13035_)) {
            opacity = 200;
        } else if (block instanceof LiquidBlock) {
            // water leaves no opacity; lava gets an opaque box up to its fluid height
            if (state.m_60819_().m_205070_(FluidTags.f_13132_)) {
                opacity = 255;
                lava = true;
                // The box is at least one eighth high. Example: fluid height 0.4 gives shape
                // bottom 0 and top ceil(3.2 - 0.01) = 4 eighths.
                final AABB box = new AABB(0, 0, 0, 1, Math.max(state.m_60819_().m_76182_(), 0.125), 1);
                boxes = List.of(box);
                shape = partialShapeCode(box);
            } else {
                opacity = 0;
            }
        } else if (block instanceof TintedGlassBlock) {
            opacity = 255;
        } else if (block instanceof AbstractGlassBlock) {
            opacity = 0;
        } else if (block instanceof HalfTransparentBlock) {
            opacity = 60;
        } else if (block instanceof IronBarsBlock && block != Blocks.f_50183_) {
            opacity = 0;
        } else if (state.m_60804_(this.level, this.shapePos)) {
            opacity = 255;
        } else {
            final VoxelShape voxelShape = state.m_60808_(this.level, this.shapePos);
            if (voxelShape.m_83281_()) {
                opacity = 0;
                boxes = List.of();
            } else if (Block.m_49916_(voxelShape)) {
                // full-cube outline: weaker when the state does not occlude
                opacity = state.m_60815_() ? 255 : 220;
            } else {
                final Vec3 offset = state.m_60824_(this.level, this.shapePos);
                boxes = normalizedBoxes(voxelShape, offset);
                // Bounds are moved back by the block's offset so the shape code describes the
                // unshifted block, like the boxes from normalizedBoxes.
                final AABB bounds = voxelShape.m_83215_().m_82383_(offset.m_82548_());
                // plants: no collision and no occlusion
                plant = state.m_60812_(this.level, this.shapePos).m_83281_() && !state.m_60815_();
                if (plant) {
                    opacity = 70;
                } else if (bounds.m_82376_() < 0.1) {
                    opacity = 0;
                } else if (block == Blocks.f_50183_) {
                    opacity = 150;
                } else {
                    opacity = 255;
                }
                // shape code from the vertical extent and footprint of the outline
                shape = partialShapeCode(bounds);
            }
        }

        final int emission = state.getLightEmission(this.level, this.shapePos);
        final int emissionColor = emission > 0 ? VoxelMaterials.lightColor(block) : 0;
        // albedo from the map colour
        final MapColor mapColor = state.m_284242_(this.level, this.shapePos);
        final int albedo = VoxelMaterials.albedo(mapColor != null ? mapColor.f_283871_ : 0);
        // flag 1: full-height shape bits or lava; flag 2: plant
        final int flags = (((shape & 0x7f) == 0b00111000 || lava) ? VoxelMaterials.FLAG_FULL : 0) | (plant ? VoxelMaterials.FLAG_PLANT : 0);
        final int material = this.materials.register(albedo, opacity, emissionColor, emission, flags, boxes);
        // packed record: opacity in bits 0..7, shape in bits 8..15, material index above
        final int value = opacity | (shape << 8) | (material << 16);
        this.stateCache.put(state, value);
        return value;
    }

    /** Converts an arbitrary VoxelShape into normalized local AABBs, largest first when there are more than eight. */
    private static List<AABB> normalizedBoxes(final VoxelShape shape, final Vec3 offset) {
        final List<AABB> result = new ArrayList<>();
        for (final AABB box : shape.m_83299_()) {
            AABB b = box.m_82386_(-offset.f_82479_, -offset.f_82480_, -offset.f_82481_);
            b = new AABB(Mth.m_14008_(b.f_82288_, 0, 1), Mth.m_14008_(b.f_82289_, 0, 1), Mth.m_14008_(b.f_82290_, 0, 1),
                    Mth.m_14008_(b.f_82291_, 0, 1), Mth.m_14008_(b.f_82292_, 0, 1), Mth.m_14008_(b.f_82293_, 0, 1));
            // Boxes with any side of 1e-4 or less after clamping to the unit cube are dropped.
            if (b.m_82362_() > 1e-4 && b.m_82376_() > 1e-4 && b.m_82385_() > 1e-4) {
                result.add(b);
            }
        }
        // Sorted by volume only above eight boxes; shorter lists keep the shape's own order.
        if (result.size() > 8) {
            result.sort(Comparator.comparingDouble(b -> -(b.m_82362_() * b.m_82376_() * b.m_82385_())));
        }
        return result;
    }

    /** Partial shape code in eighths: bit 7 set, bit 6 narrow footprint, bits 3..5 top - 1, bits 0..2 bottom. */
    private static int partialShapeCode(final AABB box) {
        // The 0.01 tolerances keep rounding noise from adding an eighth: a top of 0.5000001 gives
        // ceil(3.99) = 4, not 5. maxY stays at least minY + 1, so every code covers one eighth or
        // more.
        final int minY = Mth.m_14045_((int) Math.floor(box.f_82289_ * 8 + 0.01), 0, 7);
        final int maxY = Mth.m_14045_((int) Math.ceil(box.f_82292_ * 8 - 0.01), minY + 1, 8);
        // Narrow means the footprint lies inside 0.15..0.85 on both X and Z, as for a post from
        // 0.375 to 0.625.
        final boolean narrow = box.f_82288_ > 0.15 && box.f_82291_ < 0.85
                && box.f_82290_ > 0.15 && box.f_82293_ < 0.85;
        // Example: a bottom slab 0..0.5 gives minY 0, maxY 4 and code 0b10011000; a top slab
        // 0.5..1 gives 0b10111100.
        final int code = 0b10000000 | (narrow ? 0b01000000 : 0) | ((maxY - 1) << 3) | minY;
        // a full-height partial box would match SHAPE_FULL; the narrow bit keeps it apart
        return (code & 0x7f) == 0b00111000 ? code | 0b01000000 : code;
    }

}
