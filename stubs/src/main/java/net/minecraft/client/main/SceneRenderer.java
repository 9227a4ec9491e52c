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
    /**
     * The fog here rises linearly from FogStart to FogEnd, ignores the alpha of the fog colour,
     * and fogs fully whenever FogEnd is not above FogStart. The game's fog shader instead leaves
     * anything nearer than the start unfogged, blends with smoothstep between start and end, and
     * scales the blend by the fog colour's alpha.
     */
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

    private final int program = GL20.glCreateProgram();
    private final Mesh terrain = new Mesh();
    private final Mesh water = new Mesh();
    private final Mesh hand = new Mesh();
    private final Mesh scratch = new Mesh();
    private boolean dirty = true;
    private ClientLevel meshLevel;
    private int meshChunkX;
    private int meshChunkZ;

    public SceneRenderer() {
        for (String source : new String[] {VERTEX, FRAGMENT}) {
            int shader = GL20.glCreateShader(source == VERTEX ? GL20.GL_VERTEX_SHADER : GL20.GL_FRAGMENT_SHADER);
            GL20.glShaderSource(shader, source);
            GL20.glCompileShader(shader);
            if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
                throw new IllegalStateException("Scene shader: " + GL20.glGetShaderInfoLog(shader));
            }
            GL20.glAttachShader(program, shader);
        }
        GL20.glBindAttribLocation(program, 0, "Position");
        GL20.glBindAttribLocation(program, 1, "Color");
        GL30.glBindFragDataLocation(program, 0, "fragColor");
        GL20.glLinkProgram(program);
        for (int face = 0; face < 6; face++) {
            face(hand, face, new float[] {0.30F, -0.62F, -0.80F}, new float[] {0.50F, -0.42F, -0.22F}, 0xC8966E, 255);
        }
        hand.upload();
    }

    public void markDirty() {
        dirty = true;
    }

    /** Opaque blocks, with the terrain fog of FogRenderer; the mesh follows the camera chunk by chunk. */
    public void drawTerrain(ClientLevel level, Vec3 cam, Matrix4f view, Matrix4f projection) {
        int chunkX = (int) Math.floor(cam.f_82479_) >> 4;
        int chunkZ = (int) Math.floor(cam.f_82481_) >> 4;
        // The terrain mesh is rebuilt as a whole when it is dirty, when the level changes, or when
        // the camera is more than two chunks from the mesh centre. The game instead rebuilds only
        // the sections that changed.
        if (dirty || level != meshLevel || Math.abs(chunkX - meshChunkX) > 2 || Math.abs(chunkZ - meshChunkZ) > 2) {
            rebuild(level, chunkX, chunkZ);
        }
        draw(terrain, view, projection, cam, false, true);
    }

    /** Water surfaces, blended over what is drawn, seen from above and below; they write depth as in the game. */
    public void drawWater(Vec3 cam, Matrix4f view, Matrix4f projection) {
        draw(water, view, projection, cam, true, true);
    }

    /** A plain arm box at the lower right of the view, over everything drawn so far. */
    public void drawHand(Matrix4f projection) {
        GlStateManager._clear(GL11.GL_DEPTH_BUFFER_BIT, false);
        draw(hand, new Matrix4f(), projection, null, false, true);
    }

    /** A coloured layer over the whole screen. */
    public void drawOverlay(float r, float g, float b, float a) {
        scratch.size = 0;
        int color = ((int) (a * 255) << 24) | ((int) (b * 255) << 16) | ((int) (g * 255) << 8) | (int) (r * 255);
        scratch.quad(new float[][] {{-1, -1, 0}, {1, -1, 0}, {1, 1, 0}, {-1, 1, 0}}, color);
        scratch.upload();
        draw(scratch, new Matrix4f(), new Matrix4f(), null, true, false);
    }

    /** Without a camera position (hand, overlay): no offset, no fog. Leaves depth test and culling on, blending off. */
    private void draw(Mesh mesh, Matrix4f modelView, Matrix4f projection, Vec3 cam, boolean blend, boolean depthTest) {
        if (depthTest) {
            RenderSystem.enableDepthTest();
        } else {
            RenderSystem.disableDepthTest();
        }
        RenderSystem.depthMask(true);
        if (blend) {
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        } else {
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
        Vec3 offset = cam == null ? Vec3.f_82478_ : cam.m_82520_(-meshChunkX * 16, 0.0, -meshChunkZ * 16);
        float[] matrix = new float[16];
        float[] fogColor = RenderSystem.getShaderFogColor();
        GL20.glUseProgram(program);
        GL20.glUniformMatrix4fv(uniform("ModelViewMat"), false, modelView.get(matrix));
        GL20.glUniformMatrix4fv(uniform("ProjMat"), false, projection.get(matrix));
        GL20.glUniform3f(uniform("Offset"), (float) -offset.f_82479_, (float) -offset.f_82480_,
                (float) -offset.f_82481_);
        GL20.glUniform3f(uniform("FogColor"), fogColor[0], fogColor[1], fogColor[2]);
        GL20.glUniform1f(uniform("FogStart"), cam != null ? FogRenderer.fogStart : 1.0E30F);
        GL20.glUniform1f(uniform("FogEnd"), cam != null ? FogRenderer.fogEnd : 2.0E30F);
        GL20.glUniform1i(uniform("FogCylinder"), FogRenderer.fogShape == FogShape.CYLINDER ? 1 : 0);
        GL30.glBindVertexArray(mesh.vao);
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, mesh.count);
        GL30.glBindVertexArray(0);
        GL20.glUseProgram(0);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private int uniform(String name) {
        return GL20.glGetUniformLocation(program, name);
    }

    /** One mesh for every loaded chunk within the render distance, positions relative to the centre chunk. */
    private void rebuild(ClientLevel level, int chunkX, int chunkZ) {
        dirty = false;
        meshLevel = level;
        meshChunkX = chunkX;
        meshChunkZ = chunkZ;
        terrain.size = 0;
        water.size = 0;
        // Every loaded chunk in the square of the render distance goes into the mesh, with no
        // frustum culling or light levels. The game culls sections outside the view and lights
        // blocks by sky and block light.
        int radius = Minecraft.m_91087_().f_91066_.renderDistance;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int cx = chunkX - radius; cx <= chunkX + radius; cx++) {
            for (int cz = chunkZ - radius; cz <= chunkZ + radius; cz++) {
                LevelChunk chunk = level.m_7726_().m_62227_(cx, cz, false);
                for (int i = 0; chunk != null && i < level.m_151559_(); i++) {
                    LevelChunkSection section = chunk.m_183278_(i);
                    for (int j = 0; section != null && !section.m_188008_() && j < 4096; j++) {
                        BlockState state = section.m_62982_(j & 15, j >> 8, (j >> 4) & 15);
                        if (!state.m_60795_()) {
                            pos.m_122178_((cx << 4) + (j & 15), ((i - level.m_151566_(0)) << 4) + (j >> 8),
                                    (cz << 4) + ((j >> 4) & 15));
                            addBlock(level, pos, state);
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
        // Each block is one flat colour taken from its map colour, shaded only per face. The game
        // draws textured, tinted and lit block models instead.
        int color = state.m_284242_(level, pos).f_283871_;
        FluidState fluid = state.m_60819_();
        boolean isWater = fluid.m_205070_(FluidTags.f_13131_);
        if (isWater || fluid.m_205070_(FluidTags.f_13132_)) {
            // Fluid faces show where another fluid or air (or, for the top, anything) is next to them.
            float[] max = {x + 1, y + fluid.m_76155_(level, pos), z + 1};
            for (int face = 0; face < 6; face++) {
                BlockPos next = neighbour(pos, face);
                if (!level.m_6425_(next).m_205070_(isWater ? FluidTags.f_13131_ : FluidTags.f_13132_)
                        && (face == 1 || !occludes(level, next))) {
                    face(isWater ? water : terrain, face, new float[] {x, y, z}, max, color, isWater ? 160 : 255);
                }
            }
            return;
        }
        VoxelShape shape = state.m_60808_(level, pos);
        boolean cube = Block.m_49916_(shape);
        boolean solid = !cube || state.m_60815_();
        for (AABB b : shape.m_83299_()) {
            float[] min = {x + (float) b.f_82288_, y + (float) b.f_82289_, z + (float) b.f_82290_};
            float[] max = {x + (float) b.f_82291_, y + (float) b.f_82292_, z + (float) b.f_82293_};
            for (int face = 0; face < 6; face++) {
                // Full cubes hide faces next to light-blocking cubes; see-through cubes go with the water.
                if (!cube || !occludes(level, neighbour(pos, face))) {
                    // Boxes without a map colour get a fixed tan colour here so that they stay
                    // visible.
                    face(solid ? terrain : water, face, min, max, color == 0 ? 0xD0C090 : color, solid ? 255 : 110);
                }
            }
        }
    }

    /** Faces: 0 down, 1 up, 2 north, 3 south, 4 west, 5 east; along the axis (face / 2 + 1) % 3. */
    private static BlockPos neighbour(BlockPos pos, int face) {
        int[] n = new int[3];
        n[(face / 2 + 1) % 3] = face % 2 * 2 - 1;
        return pos.offset(n[0], n[1], n[2]);
    }

    /** A full, light-blocking cube hides the face next to it. */
    private static boolean occludes(ClientLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && state.m_60815_() && Block.m_49916_(state.m_60808_(level, pos));
    }

    /** One side of a box, corners counter-clockwise seen from outside, darker on the sides and below. */
    private static void face(Mesh mesh, int face, float[] min, float[] max, int rgb, int alpha) {
        int axis = (face / 2 + 1) % 3;
        boolean positive = face % 2 == 1;
        float[][] corners = new float[4][3];
        for (int i = 0; i < 4; i++) {
            // (0,0), (1,0), (1,1), (0,1) over the two other axes; the other way round on the negative sides.
            boolean u = positive ? i == 1 || i == 2 : i >= 2;
            boolean v = positive ? i >= 2 : i == 1 || i == 2;
            for (int k = 0; k < 3; k++) {
                boolean high = k == axis ? positive : k == (axis + 1) % 3 ? u : v;
                corners[i][k] = high ? max[k] : min[k];
            }
        }
        float s = SHADE[face];
        mesh.quad(corners, (alpha << 24) | ((int) ((rgb & 255) * s) << 16) | ((int) (((rgb >> 8) & 255) * s) << 8)
                | (int) (((rgb >> 16) & 255) * s));
    }

    /** Triangles of position (3 floats) and colour (4 bytes) in one buffer. */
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

        /** Two triangles, colour as the bytes R, G, B, A. */
        void quad(float[][] corners, int color) {
            if (size + 24 > data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            for (int i : new int[] {0, 1, 2, 0, 2, 3}) {
                data[size++] = Float.floatToRawIntBits(corners[i][0]);
                data[size++] = Float.floatToRawIntBits(corners[i][1]);
                data[size++] = Float.floatToRawIntBits(corners[i][2]);
                data[size++] = color;
            }
        }

        void upload() {
            count = size / 4;
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, Arrays.copyOf(data, size), GL15.GL_DYNAMIC_DRAW);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
    }
}
