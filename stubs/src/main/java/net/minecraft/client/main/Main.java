// Stand-in for the game (Minecraft 1.20.1): the client's start: window, loader, config, level, and the game loop.
package net.minecraft.client.main;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.slf4j.Logger;

public final class Main {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final long TICK_NANOS = 50_000_000L;
    private static final float MOUSE_SENSITIVITY = 0.15F;
    /** What the number keys 1-4 put in the main hand. */
    private static final Item[] HOTBAR = {Items.TORCH, Items.f_42448_, Items.f_42573_, Items.AIR};

    private static Minecraft minecraft;
    private static double lastMouseX = Double.NaN;
    private static double lastMouseY = Double.NaN;

    private Main() {
    }

    /**
     * Options: --frames N (exit after N frames), --screenshot FILE (PNG of the last frame), --width, --height, --gameDir,
     * --weather clear|rain|thunder, --time TICKS (time of day), --mods ID,ID (mods counted as installed).
     */
    public static void main(String[] args) {
        int frames = -1;
        Path screenshot = null;
        int width = 854;
        int height = 480;
        // Defaults to run, where the game's --gameDir defaults to the working directory.
        Path gameDir = Paths.get("run");
        float rain = 0.0F;
        float thunder = 0.0F;
        long time = -1L;
        // Every option takes a value and an unknown option throws, where the game's parser ignores
        // options it does not know and has none of --frames, --screenshot, --weather, --time or
        // --mods.
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 == args.length) {
                throw new IllegalArgumentException(args[i] + " needs a value");
            }
            String value = args[i + 1];
            switch (args[i]) {
                case "--frames" -> frames = Integer.parseInt(value);
                case "--screenshot" -> screenshot = Paths.get(value);
                case "--width" -> width = Integer.parseInt(value);
                case "--height" -> height = Integer.parseInt(value);
                case "--gameDir" -> gameDir = Paths.get(value);
                case "--weather" -> {
                    if (!List.of("clear", "rain", "thunder").contains(value)) {
                        throw new IllegalArgumentException("--weather is clear, rain or thunder");
                    }
                    rain = value.equals("clear") ? 0.0F : 1.0F;
                    thunder = value.equals("thunder") ? 1.0F : 0.0F;
                }
                case "--time" -> time = Long.parseLong(value);
                case "--mods" -> Stream.of(value.split(",")).map(String::strip).forEach(ModList.get()::addLoaded);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Minecraft mc = start(width, height, gameDir);
        ClientLevel level = mc.f_91073_;
        level.f_46438_ = level.f_46437_ = rain;
        level.thunderLevel = level.oThunderLevel = thunder;
        if (time >= 0L) {
            level.dayTime = time;
        }
        long lastTick = System.nanoTime();
        for (int frame = 0; !GLFW.glfwWindowShouldClose(mc.window) && (frames < 0 || frame < frames); frame++) {
            GLFW.glfwPollEvents();
            long now = System.nanoTime();
            // Catch up on missed ticks, but never more than ten at once.
            for (int t = 0; now - lastTick >= TICK_NANOS && t < 10; t++) {
                mc.tick();
                lastTick += TICK_NANOS;
            }
            if (now - lastTick >= TICK_NANOS) {
                lastTick = now;
            }
            mc.renderFrame(Math.min(1.0F, (now - lastTick) / (float) TICK_NANOS));
        }
        if (screenshot != null) {
            mc.screenshot(screenshot);
        }
        GLFW.glfwDestroyWindow(mc.window);
        GLFW.glfwTerminate();
    }

    /**
     * Opens the window, does the loader's part (mod class, key mappings, shaders, config), builds the level and
     * places the player. Only the first call does the work; later calls return the same client.
     */
    public static synchronized Minecraft start(int width, int height, Path gameDir) {
        if (minecraft != null) {
            return minecraft;
        }
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("Unable to initialise GLFW");
        }
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long window = GLFW.glfwCreateWindow(width, height, "Minecraft* 1.20.1", 0L, 0L);
        if (window == 0L) {
            throw new IllegalStateException("Unable to create the window (OpenGL 3.2 core)");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        // Vsync stays off, where the game follows its vsync option, which is on by default.
        GLFW.glfwSwapInterval(0);
        int[] fbWidth = {0};
        int[] fbHeight = {0};
        GLFW.glfwGetFramebufferSize(window, fbWidth, fbHeight);
        Minecraft mc = new Minecraft(window, Math.max(1, fbWidth[0]), Math.max(1, fbHeight[0]));

        Class<?> modClass = findModClass();
        ModLoader.load(modClass, Dist.CLIENT);
        ModLoader.postModBus(new RegisterKeyMappingsEvent());
        // Shaders are registered once here, where Forge posts RegisterShadersEvent on every shader
        // reload.
        ModLoader.postModBus(new RegisterShadersEvent(ResourceManager.CLASSPATH));
        for (ModConfig config : ModLoadingContext.get().configs()) {
            config.loadOrCreate(gameDir.resolve("config"));
        }
        buildLevel(mc);

        GLFW.glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> onKey(mc, key, action));
        GLFW.glfwSetCursorPosCallback(window, (w, x, y) -> onCursor(mc, x, y));
        GLFW.glfwSetMouseButtonCallback(window, (w, button, action, mods) -> onMouseButton(mc, button, action));
        GLFW.glfwSetFramebufferSizeCallback(window, (w, fw, fh) -> mc.resize(fw, fh));
        GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        minecraft = mc;
        LOGGER.info("Client started: {}x{}, mod {}", width, height, modClass.getName());
        return mc;
    }

    /**
     * Flat grass (top at y 64) from -24 to 24, a pool of water (x -3..3, z 4..10, y 60..63) on sand with a boat,
     * a stone pillar with steps up its +Z side, a small lava pool and a torch; afternoon, lit. The player stands at
     * (0.5, 64, 0.5) holding a torch, looking toward the pool (+Z) and a little down.
     */
    private static void buildLevel(Minecraft mc) {
        // The level and player are built locally, where the game receives them from a server.
        ClientLevel level = new ClientLevel();
        fill(level, -24, 56, -24, 24, 59, 24, Blocks.STONE);
        fill(level, -24, 60, -24, 24, 62, 24, Blocks.DIRT);
        fill(level, -24, 63, -24, 24, 63, 24, Blocks.GRASS_BLOCK);
        fill(level, -3, 59, 4, 3, 59, 10, Blocks.SAND);
        fill(level, -3, 60, 4, 3, 63, 10, Blocks.WATER);
        fill(level, 5, 64, 6, 5, 67, 6, Blocks.STONE);
        for (int step = 1; step <= 3; step++) {
            fill(level, 5, 64, 10 - step, 5, 63 + step, 10 - step, Blocks.STONE);
        }
        fill(level, -7, 62, 4, -5, 62, 6, Blocks.STONE);
        fill(level, -7, 63, 4, -6, 63, 5, Blocks.LAVA);
        fill(level, 2, 64, 2, 2, 64, 2, Blocks.TORCH);
        // Afternoon: the sun stands low enough for the pillar to cast a shadow.
        level.dayTime = 9000L;
        level.relight();

        Boat boat = new Boat(level);
        BlockPos surface = new BlockPos(0, 63, 7);
        boat.setPos(0.5, 63 + level.m_6425_(surface).m_76155_(level, surface), 7.5);
        boat.setOldPosAndRot();
        level.addEntity(boat);
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(0.5, 64, 0.5);
        player.mainHand = new ItemStack(HOTBAR[0]);
        player.m_146926_(20.0F);
        player.onGround = true;
        player.setOldPosAndRot();
        level.addEntity(player);
        PlayerMovement.updateFluidState(player);
        mc.setLevel(level, player);
    }

    private static void fill(ClientLevel level, int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    level.setBlock(new BlockPos(x, y, z), block.m_49966_());
                }
            }
        }
    }

    /** Key presses reach the bound key mappings; F5 switches the camera, 1-4 choose the held item, Escape closes the window. */
    private static void onKey(Minecraft mc, int key, int action) {
        if (action == GLFW.GLFW_PRESS) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                // Escape closes the window, where the game opens its pause menu.
                GLFW.glfwSetWindowShouldClose(mc.window, true);
            } else if (key == GLFW.GLFW_KEY_F5) {
                CameraType[] types = CameraType.values();
                mc.f_91066_.cameraType = types[(mc.f_91066_.cameraType.ordinal() + 1) % types.length];
            } else if (key >= GLFW.GLFW_KEY_1 && key < GLFW.GLFW_KEY_1 + HOTBAR.length && mc.f_91074_ != null) {
                // Replaces the main-hand item, where the game's number keys select a hotbar slot.
                mc.f_91074_.mainHand = new ItemStack(HOTBAR[key - GLFW.GLFW_KEY_1]);
            }
            KeyMapping.click(key);
        } else if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(key, false);
        }
    }

    /** The use button boards the nearest boat within 3 blocks of the eyes. */
    private static void onMouseButton(Minecraft mc, int button, int action) {
        LocalPlayer player = mc.f_91074_;
        // Boards the nearest boat within 3 blocks of the eyes (9.0 is that distance squared),
        // where the game uses the entity under the crosshair.
        if (button != GLFW.GLFW_MOUSE_BUTTON_RIGHT || action != GLFW.GLFW_PRESS || player == null || mc.m_91104_()) {
            return;
        }
        Vec3 eyes = player.m_20299_(1.0F);
        Entity nearest = null;
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof Boat && entity.m_20238_(eyes) <= (nearest == null ? 9.0 : nearest.m_20238_(eyes))) {
                nearest = entity;
            }
        }
        if (nearest != null) {
            player.startRiding(nearest);
        }
    }

    /** Mouse look: turns the player; the previous yaw moves along so the turn is not interpolated. */
    private static void onCursor(Minecraft mc, double x, double y) {
        if (!Double.isNaN(lastMouseX) && mc.f_91074_ != null && !mc.m_91104_()) {
            LocalPlayer player = mc.f_91074_;
            // Applies 0.15 degrees per pixel directly, with no sensitivity option, where the game
            // first scales the movement by its mouse sensitivity.
            float dYaw = (float) (x - lastMouseX) * MOUSE_SENSITIVITY;
            float pitch = player.m_146909_() + (float) (y - lastMouseY) * MOUSE_SENSITIVITY;
            player.m_146922_(player.m_146908_() + dYaw);
            // Only the previous yaw follows, where the game's Entity.turn also moves the previous
            // pitch by the same change.
            player.f_19859_ += dYaw;
            player.m_146926_(Math.max(-90.0F, Math.min(90.0F, pitch)));
        }
        lastMouseX = x;
        lastMouseY = y;
    }

    /** The {@link Mod} class whose id a mods.toml lists, from the mods.toml roots, then the class path directories. */
    static Class<?> findModClass() {
        // Finds the class by searching class bytes for the annotation descriptor, where Forge
        // reads the annotations from its scan of mod files during discovery.
        ClassLoader loader = Main.class.getClassLoader();
        StringBuilder toml = new StringBuilder();
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    toml.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                if (url.getProtocol().equals("file")) {
                    roots.add(Paths.get(url.toURI()).getParent().getParent());
                }
            }
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                roots.add(Paths.get(entry));
            }
            for (Path root : roots) {
                try (Stream<Path> files = Files.isDirectory(root) ? Files.walk(root) : Stream.empty()) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        // Only a class that names the annotation in its constant pool can carry it.
                        if (!file.toString().endsWith(".class") || !new String(Files.readAllBytes(file),
                                StandardCharsets.ISO_8859_1).contains("Lnet/minecraftforge/fml/common/Mod;")) {
                            continue;
                        }
                        String name = root.relativize(file).toString().replace(".class", "")
                                .replace(File.separatorChar, '.');
                        try {
                            Class<?> type = Class.forName(name, false, loader);
                            Mod mod = type.getAnnotation(Mod.class);
                            if (mod != null
                                    && toml.toString().matches("(?s).*modId\\s*=\\s*\"" + mod.value() + "\".*")) {
                                return type;
                            }
                        } catch (ClassNotFoundException | LinkageError e) {
                            LOGGER.debug("Skipping {}: {}", name, e.toString());
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No @Mod class found");
    }
}
