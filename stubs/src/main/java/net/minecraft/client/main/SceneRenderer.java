// Stand-in for the game (Minecraft 1.20.1): the plain scene: blocks as flat coloured cubes, water surfaces, a hand box.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class SceneRenderer {
    private static final String VERTEX = """
            #version 150
            in vec3 Position;
            in vec4 Color;
            uniform mat4 ModelViewMat;
            uniform mat4 ProjMat;
            uniform vec3 Offset;
            out vec4 vertexColor;
            out vec3 relative;
            void main() {
                relative = Position + Offset;
                gl_Position = ProjMat * ModelViewMat * vec4(relative, 1.0);
                vertexColor = Color;
            }
            """;
    private static final String FRAGMENT = """
            #version 150
            in vec4 vertexColor;
            in vec3 relative;
            uniform vec3 FogColor;
            uniform float FogStart;
            uniform float FogEnd;
            uniform int FogCylinder;
            out vec4 fragColor;
            void main() {
                float dist = FogCylinder == 1 ? max(length(relative.xz), abs(relative.y)) : length(relative);
                float fog = FogEnd > FogStart ? clamp((dist - FogStart) / (FogEnd - FogStart), 0.0, 1.0) : 1.0;
                fragColor = vec4(mix(vertexColor.rgb, FogColor, fog), vertexColor.a);
            }
            """;
    /** Brightness per face: down, up, north, south, west, east. */
    private static final float[] SHADE = {0.5F, 1.0F, 0.8F, 0.8F, 0.6F, 0.6F};
    private static final int[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
    private static final int WATER_ALPHA = 160;

    private final int program;
    private final int uModelView;
    private final int uProj;
    private final int uOffset;
    private final int uFogColor;
    private final int uFogStart;
    private final int uFogEnd;
    private final int uFogCylinder;
    private final Mesh terrain = new Mesh();
    private final Mesh water = new Mesh();
    private final Mesh scratch = new Mesh();

    private boolean dirty = true;
    private ClientLevel meshLevel;
    private int meshChunkX;
    private int meshChunkZ;

    public SceneRenderer() {
        program = GL20.glCreateProgram();
        GL20.glAttachShader(program, compile(GL20.GL_VERTEX_SHADER, VERTEX));
        GL20.glAttachShader(program, compile(GL20.GL_FRAGMENT_SHADER, FRAGMENT));
        GL20.glBindAttribLocation(program, 0, "Position");
        GL20.glBindAttribLocation(program, 1, "Color");
        GL30.glBindFragDataLocation(program, 0, "fragColor");
        GL20.glLinkProgram(program);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            throw new IllegalStateException("Scene program: " + GL20.glGetProgramInfoLog(program));
        }
        uModelView = GL20.glGetUniformLocation(program, "ModelViewMat");
        uProj = GL20.glGetUniformLocation(program, "ProjMat");
        uOffset = GL20.glGetUniformLocation(program, "Offset");
        uFogColor = GL20.glGetUniformLocation(program, "FogColor");
        uFogStart = GL20.glGetUniformLocation(program, "FogStart");
        uFogEnd = GL20.glGetUniformLocation(program, "FogEnd");
        uFogCylinder = GL20.glGetUniformLocation(program, "FogCylinder");
    }

    private static int compile(int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            throw new IllegalStateException("Scene shader: " + GL20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void markDirty() {
        dirty = true;
    }

    /** Opaque blocks, with the terrain fog of FogRenderer. */
    public void drawTerrain(ClientLevel level, Vec3 cam, Matrix4f view, Matrix4f projection) {
        int chunkX = (int) Math.floor(cam.f_82479_) >> 4;
        int chunkZ = (int) Math.floor(cam.f_82481_) >> 4;
        if (dirty || level != meshLevel || Math.abs(chunkX - meshChunkX) > 2 || Math.abs(chunkZ - meshChunkZ) > 2) {
            rebuild(level, chunkX, chunkZ);
        }
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        draw(terrain, view, projection, meshOffset(cam), true);
    }

    /** Water surfaces, blended over what is drawn, seen from above and below; they write depth as in the game. */
    public void drawWater(Vec3 cam, Matrix4f view, Matrix4f projection) {
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        draw(water, view, projection, meshOffset(cam), true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** A plain arm box at the lower right of the view, over everything drawn so far. */
    public void drawHand(Matrix4f projection) {
        scratch.begin();
        box(scratch, 0.30F, -0.62F, -0.80F, 0.50F, -0.42F, -0.22F, 0xC8966E);
        scratch.upload();
        GlStateManager._clear(GL11.GL_DEPTH_BUFFER_BIT, false);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        draw(scratch, new Matrix4f(), projection, new float[3], false);
    }

    /** A coloured layer over the whole screen. */
    public void drawOverlay(float r, float g, float b, float a) {
        scratch.begin();
        int color = ((int) (a * 255) << 24) | ((int) (b * 255) << 16) | ((int) (g * 255) << 8) | (int) (r * 255);
        scratch.quad(-1, -1, 0, 1, -1, 0, 1, 1, 0, -1, 1, 0, color);
        scratch.upload();
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        draw(scratch, new Matrix4f(), new Matrix4f(), new float[3], false);
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
    }

    private float[] meshOffset(Vec3 cam) {
        return new float[] {
                (float) (meshChunkX * 16 - cam.f_82479_), (float) -cam.f_82480_, (float) (meshChunkZ * 16 - cam.f_82481_)};
    }

    private void draw(Mesh mesh, Matrix4f modelView, Matrix4f projection, float[] offset, boolean fog) {
        if (mesh.count == 0) {
            return;
        }
        float[] matrix = new float[16];
        GL20.glUseProgram(program);
        GL20.glUniformMatrix4fv(uModelView, false, modelView.get(matrix));
        GL20.glUniformMatrix4fv(uProj, false, projection.get(matrix));
        GL20.glUniform3f(uOffset, offset[0], offset[1], offset[2]);
        float[] fogColor = RenderSystem.getShaderFogColor();
        GL20.glUniform3f(uFogColor, fogColor[0], fogColor[1], fogColor[2]);
        // Without fog the fog starts beyond anything that is drawn.
        GL20.glUniform1f(uFogStart, fog ? FogRenderer.fogStart : 1.0E30F);
        GL20.glUniform1f(uFogEnd, fog ? FogRenderer.fogEnd : 2.0E30F);
        GL20.glUniform1i(uFogCylinder, FogRenderer.fogShape == FogShape.CYLINDER ? 1 : 0);
        GL30.glBindVertexArray(mesh.vao);
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, mesh.count);
        GL30.glBindVertexArray(0);
        GL20.glUseProgram(0);
    }

    /** One mesh for every loaded chunk within the render distance, positions relative to the centre chunk. */
    private void rebuild(ClientLevel level, int chunkX, int chunkZ) {
        dirty = false;
        meshLevel = level;
        meshChunkX = chunkX;
        meshChunkZ = chunkZ;
        terrain.begin();
        water.begin();
        int radius = Minecraft.m_91087_() != null ? Minecraft.m_91087_().f_91066_.renderDistance : 8;
        int minSection = -level.m_151566_(0);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int cx = chunkX - radius; cx <= chunkX + radius; cx++) {
            for (int cz = chunkZ - radius; cz <= chunkZ + radius; cz++) {
                LevelChunk chunk = level.m_7726_().m_62227_(cx, cz, false);
                if (chunk == null) {
                    continue;
                }
                for (int i = 0; i < level.m_151559_(); i++) {
                    LevelChunkSection section = chunk.m_183278_(i);
                    if (section == null || section.m_188008_()) {
                        continue;
                    }
                    int baseY = (i + minSection) << 4;
                    for (int ly = 0; ly < 16; ly++) {
                        for (int lz = 0; lz < 16; lz++) {
                            for (int lx = 0; lx < 16; lx++) {
                                BlockState state = section.m_62982_(lx, ly, lz);
                                if (!state.m_60795_()) {
                                    pos.m_122178_((cx << 4) + lx, baseY + ly, (cz << 4) + lz);
                                    addBlock(level, pos, state);
                                }
                            }
                        }
                    }
                }
            }
        }
        terrain.upload();
        water.upload();
    }

    private void addBlock(ClientLevel level, BlockPos pos, BlockState state) {
        float x = pos.m_123341_() - meshChunkX * 16;
        float y = pos.m_123342_();
        float z = pos.m_123343_() - meshChunkZ * 16;
        int color = state.m_284242_(level, pos).f_283871_;
        FluidState fluid = state.m_60819_();
        if (isFluid(fluid)) {
            float height = fluid.m_76155_(level, pos);
            boolean isWater = fluid.m_205070_(FluidTags.f_13131_);
            Mesh mesh = isWater ? water : terrain;
            int alpha = isWater ? WATER_ALPHA : 255;
            for (int face = 0; face < 6; face++) {
                BlockPos next = neighbour(pos, face);
                FluidState nextFluid = level.m_6425_(next);
                if (!isFluid(nextFluid) || !sameFluid(fluid, nextFluid)) {
                    if (face == 1 || !occludes(level, next)) {
                        face(mesh, face, x, y, z, x + 1, y + height, z + 1, shade(color, face, alpha));
                    }
                }
            }
            return;
        }
        VoxelShape shape = state.m_60808_(level, pos);
        if (shape.m_83281_()) {
            return;
        }
        if (color == 0) {
            color = 0xD0C090;
        }
        if (Block.m_49916_(shape)) {
            boolean solid = state.m_60815_();
            Mesh mesh = solid ? terrain : water;
            int alpha = solid ? 255 : 110;
            for (int face = 0; face < 6; face++) {
                if (!occludes(level, neighbour(pos, face))) {
                    face(mesh, face, x, y, z, x + 1, y + 1, z + 1, shade(color, face, alpha));
                }
            }
            return;
        }
        for (AABB b : shape.m_83299_()) {
            for (int face = 0; face < 6; face++) {
                face(terrain, face, x + (float) b.f_82288_, y + (float) b.f_82289_, z + (float) b.f_82290_,
                        x + (float) b.f_82291_, y + (float) b.f_82292_, z + (float) b.f_82293_, shade(color, face, 255));
            }
        }
    }

    private static boolean isFluid(FluidState fluid) {
        return fluid.m_205070_(FluidTags.f_13131_) || fluid.m_205070_(FluidTags.f_13132_);
    }

    private static boolean sameFluid(FluidState a, FluidState b) {
        return a.m_205070_(FluidTags.f_13131_) == b.m_205070_(FluidTags.f_13131_);
    }

    private static BlockPos neighbour(BlockPos pos, int face) {
        int[] n = NORMALS[face];
        return new BlockPos(pos.m_123341_() + n[0], pos.m_123342_() + n[1], pos.m_123343_() + n[2]);
    }

    /** A full, light-blocking cube hides the face next to it. */
    private static boolean occludes(ClientLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && state.m_60815_() && Block.m_49916_(state.m_60808_(level, pos));
    }

    private static int shade(int rgb, int face, int alpha) {
        float s = SHADE[face];
        int r = (int) (((rgb >> 16) & 255) * s);
        int g = (int) (((rgb >> 8) & 255) * s);
        int b = (int) ((rgb & 255) * s);
        return (alpha << 24) | (b << 16) | (g << 8) | r;
    }

    private static void box(Mesh mesh, float x0, float y0, float z0, float x1, float y1, float z1, int rgb) {
        for (int face = 0; face < 6; face++) {
            face(mesh, face, x0, y0, z0, x1, y1, z1, shade(rgb, face, 255));
        }
    }

    /** One side of a box, corners counter-clockwise seen from outside. */
    private static void face(Mesh m, int face, float x0, float y0, float z0, float x1, float y1, float z1, int c) {
        switch (face) {
            case 0 -> m.quad(x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, c);
            case 1 -> m.quad(x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, c);
            case 2 -> m.quad(x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, c);
            case 3 -> m.quad(x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, c);
            case 4 -> m.quad(x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, c);
            default -> m.quad(x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, c);
        }
    }

    /** Triangles of position (3 floats) and colour (4 bytes, RGBA) in one buffer. */
    private static final class Mesh {
        private final int vao = GL30.glGenVertexArrays();
        private final int vbo = GL15.glGenBuffers();
        private int[] data = new int[4096];
        private int size;
        private int count;

        Mesh() {
            GL30.glBindVertexArray(vao);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            GL20.glEnableVertexAttribArray(0);
            GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 16, 0L);
            GL20.glEnableVertexAttribArray(1);
            GL20.glVertexAttribPointer(1, 4, GL11.GL_UNSIGNED_BYTE, true, 16, 12L);
            GL30.glBindVertexArray(0);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }

        void begin() {
            size = 0;
        }

        void quad(float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz,
                float dx, float dy, float dz, int color) {
            vertex(ax, ay, az, color);
            vertex(bx, by, bz, color);
            vertex(cx, cy, cz, color);
            vertex(ax, ay, az, color);
            vertex(cx, cy, cz, color);
            vertex(dx, dy, dz, color);
        }

        private void vertex(float x, float y, float z, int color) {
            if (size + 4 > data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            data[size++] = Float.floatToRawIntBits(x);
            data[size++] = Float.floatToRawIntBits(y);
            data[size++] = Float.floatToRawIntBits(z);
            data[size++] = color;
        }

        void upload() {
            count = size / 4;
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, Arrays.copyOf(data, size), GL15.GL_DYNAMIC_DRAW);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
    }
}
