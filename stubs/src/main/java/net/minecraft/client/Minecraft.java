// Stand-in for the game (Minecraft 1.20.1): the client: window, level, player, options, renderers; ticks and frames.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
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

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;

public class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** ON_OSX */
    public static final boolean f_91002_ = false;
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_;
    public final LevelRenderer f_91060_;
    public boolean paused;
    public Entity cameraEntity;

    public final long window;
    private final RenderTarget mainRenderTarget;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final TextureManager textureManager = new TextureManager();

    /** Needs the window's GL context current. */
    public Minecraft(long window, int width, int height) {
        instance = this;
        this.window = window;
        // f_91002_ is fixed false here, where the game sets it from whether the platform is macOS.
        this.mainRenderTarget = new TextureTarget(width, height, true, f_91002_);
        SceneRenderer scene = new SceneRenderer();
        this.f_91063_ = new GameRenderer(this, scene);
        this.f_91060_ = new LevelRenderer(this, scene);
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public boolean m_91104_() {
        return paused;
    }

    public Entity m_91288_() {
        return cameraEntity;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        // Always returns the class path resources, where the game returns its reloadable resource
        // manager built from the active packs.
        return ResourceManager.CLASSPATH;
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
        // Only moves the player and ticks the level, where the game's tick also handles screens,
        // key bindings, sound and more.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (!paused && f_91073_ != null) {
            for (Entity entity : f_91073_.m_104735_()) {
                entity.setOldPosAndRot();
            }
            if (f_91074_ != null) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, LogicalSide.CLIENT, f_91074_));
                PlayerMovement.readInput(f_91074_, f_91066_);
                PlayerMovement.move(f_91074_);
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, LogicalSide.CLIENT, f_91074_));
            }
            f_91073_.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: the level into the main render target, then onto the window. */
    public void renderFrame(float partialTick) {
        f_91063_.render(partialTick);
        // resize keeps the main target at the window's size.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainRenderTarget.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        GlStateManager._glBlitFrameBuffer(0, 0, mainRenderTarget.f_83915_, mainRenderTarget.f_83916_,
                0, 0, mainRenderTarget.f_83915_, mainRenderTarget.f_83916_, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GLFW.glfwSwapBuffers(window);
    }

    public void resize(int width, int height) {
        if (width > 0 && height > 0) {
            mainRenderTarget.m_83941_(width, height, f_91002_);
        }
    }

    public void screenshot(Path png) {
        int width = mainRenderTarget.f_83915_;
        int height = mainRenderTarget.f_83916_;
        int[] pixels = new int[width * height];
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainRenderTarget.f_83920_);
        GL11.glReadPixels(0, 0, width, height, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, pixels);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            // GL rows run bottom-up.
            image.setRGB(0, height - 1 - y, width, 1, pixels, y * width, width);
        }
        try {
            Files.createDirectories(png.toAbsolutePath().getParent());
            ImageIO.write(image, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + png, e);
        }
        LOGGER.info("Saved screenshot {}", png);
    }
}
