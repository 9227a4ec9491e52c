// Stand-in for the game (Minecraft 1.20.1): the client: window, level, player, options, renderers; ticks and frames.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.main.PlayerMovement;
import net.minecraft.client.main.SceneRenderer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;

public class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** ON_OSX */
    public static final boolean f_91002_ = false;
    private static Minecraft instance;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** options */
    public final Options f_91066_;
    /** gameRenderer */
    public final GameRenderer f_91063_;
    /** levelRenderer */
    public final LevelRenderer f_91060_;
    public boolean paused;
    public Entity cameraEntity;

    private final long window;
    private final RenderTarget mainRenderTarget;
    private final RenderBuffers renderBuffers;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final TextureManager textureManager;
    private final ResourceManager resourceManager;

    /** Needs the window's GL context current. */
    public Minecraft(long window, int width, int height) {
        instance = this;
        this.window = window;
        this.f_91066_ = new Options();
        this.mainRenderTarget = new TextureTarget(width, height, true, f_91002_);
        this.renderBuffers = new RenderBuffers();
        this.entityRenderDispatcher = new EntityRenderDispatcher();
        this.textureManager = new TextureManager();
        this.resourceManager = ResourceManager.CLASSPATH;
        SceneRenderer scene = new SceneRenderer();
        this.f_91063_ = new GameRenderer(this, scene);
        this.f_91060_ = new LevelRenderer(this, scene);
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** isPaused */
    public boolean m_91104_() {
        return paused;
    }

    /** getCameraEntity */
    public Entity m_91288_() {
        return cameraEntity;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public long window() {
        return window;
    }

    /** Puts a level and its player in place; the player becomes the camera entity. */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        this.f_91073_ = level;
        this.f_91074_ = player;
        this.cameraEntity = player;
        f_91060_.markDirty();
    }

    /** One game tick (1/20 s). */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (!paused && f_91073_ != null) {
            for (Entity entity : f_91073_.m_104735_()) {
                entity.setOldPosAndRot();
            }
            LocalPlayer player = f_91074_;
            if (player != null) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, LogicalSide.CLIENT, player));
                PlayerMovement.readInput(player, f_91066_);
                PlayerMovement.move(player);
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, LogicalSide.CLIENT, player));
            }
            f_91073_.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: the level into the main render target, then onto the window. */
    public void renderFrame(float partialTick) {
        f_91063_.render(partialTick);
        int[] w = new int[1];
        int[] h = new int[1];
        GLFW.glfwGetFramebufferSize(window, w, h);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainRenderTarget.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        GlStateManager._glBlitFrameBuffer(0, 0, mainRenderTarget.f_83915_, mainRenderTarget.f_83916_,
                0, 0, w[0], h[0], GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GLFW.glfwSwapBuffers(window);
    }

    /** The window's framebuffer changed size: the main render target follows. */
    public void resize(int width, int height) {
        if (width > 0 && height > 0) {
            mainRenderTarget.m_83941_(width, height, f_91002_);
        }
    }

    /** Writes the main render target (the last frame) as a PNG. */
    public void screenshot(Path png) {
        int width = mainRenderTarget.f_83915_;
        int height = mainRenderTarget.f_83916_;
        ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainRenderTarget.f_83920_);
        GlStateManager._pixelStore(GL11.GL_PACK_ALIGNMENT, 1);
        GL11.glReadPixels(0, 0, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = ((height - 1 - y) * width + x) * 4;
                int rgb = (pixels.get(i) & 255) << 16 | (pixels.get(i + 1) & 255) << 8 | (pixels.get(i + 2) & 255);
                image.setRGB(x, y, rgb);
            }
        }
        try {
            Path parent = png.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            ImageIO.write(image, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + png, e);
        }
        LOGGER.info("Saved screenshot {}", png);
    }
}
