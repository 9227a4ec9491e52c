// Stand-in for the game (Minecraft 1.20.1): the client's start: window, loader, config, level, and the game loop.
package net.minecraft.client.main;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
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
    private static final byte[] MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.US_ASCII);

    private static Minecraft minecraft;
    private static double lastMouseX = Double.NaN;
    private static double lastMouseY = Double.NaN;

    private Main() {
    }

    /** Options: --frames N (exit after N frames), --screenshot FILE (PNG of the last frame), --width, --height, --gameDir. */
    public static void main(String[] args) {
        int frames = -1;
        Path screenshot = null;
        int width = 854;
        int height = 480;
        Path gameDir = Paths.get("run");
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--frames" -> frames = Integer.parseInt(require(args[i], value));
                case "--screenshot" -> screenshot = Paths.get(require(args[i], value));
                case "--width" -> width = Integer.parseInt(require(args[i], value));
                case "--height" -> height = Integer.parseInt(require(args[i], value));
                case "--gameDir" -> gameDir = Paths.get(require(args[i], value));
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
            i++;
        }
        Minecraft mc = start(width, height, gameDir);
        long lastTick = System.nanoTime();
        int frame = 0;
        while (!GLFW.glfwWindowShouldClose(mc.window()) && (frames < 0 || frame < frames)) {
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
            frame++;
        }
        if (screenshot != null) {
            mc.screenshot(screenshot);
        }
        GLFW.glfwDestroyWindow(mc.window());
        GLFW.glfwTerminate();
    }

    private static String require(String option, String value) {
        if (value == null) {
            throw new IllegalArgumentException(option + " needs a value");
        }
        return value;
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
        GLFW.glfwDefaultWindowHints();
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
        GLFW.glfwSwapInterval(0);
        int[] fbWidth = new int[1];
        int[] fbHeight = new int[1];
        GLFW.glfwGetFramebufferSize(window, fbWidth, fbHeight);
        Minecraft mc = new Minecraft(window, Math.max(1, fbWidth[0]), Math.max(1, fbHeight[0]));

        Class<?> modClass = findModClass();
        ModLoader.load(modClass, Dist.CLIENT);
        ModLoader.postModBus(new RegisterKeyMappingsEvent());
        ModLoader.postModBus(new RegisterShadersEvent(ResourceManager.CLASSPATH));
        for (ModConfig config : ModLoadingContext.get().configs()) {
            config.loadOrCreate(gameDir.resolve("config"));
        }

        ClientLevel level = LevelBuilder.build();
        LocalPlayer player = LevelBuilder.placePlayer(level);
        mc.setLevel(level, player);

        GLFW.glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> onKey(mc, key, action));
        GLFW.glfwSetCursorPosCallback(window, (w, x, y) -> onCursor(mc, x, y));
        GLFW.glfwSetFramebufferSizeCallback(window, (w, fw, fh) -> mc.resize(fw, fh));
        GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        minecraft = mc;
        LOGGER.info("Client started: {}x{}, mod {}", width, height, modClass.getName());
        return mc;
    }

    /** Key presses reach the bound key mappings; F5 switches the camera, Escape closes the window. */
    private static void onKey(Minecraft mc, int key, int action) {
        if (action == GLFW.GLFW_PRESS) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                GLFW.glfwSetWindowShouldClose(mc.window(), true);
            } else if (key == GLFW.GLFW_KEY_F5) {
                CameraType[] types = CameraType.values();
                mc.f_91066_.cameraType = types[(mc.f_91066_.cameraType.ordinal() + 1) % types.length];
            }
            KeyMapping.click(key);
        } else if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(key, false);
        }
    }

    /** Mouse look: turns the player; the previous yaw moves along so the turn is not interpolated. */
    private static void onCursor(Minecraft mc, double x, double y) {
        if (!Double.isNaN(lastMouseX) && mc.f_91074_ != null && !mc.m_91104_()) {
            LocalPlayer player = mc.f_91074_;
            float dYaw = (float) (x - lastMouseX) * MOUSE_SENSITIVITY;
            float pitch = player.m_146909_() + (float) (y - lastMouseY) * MOUSE_SENSITIVITY;
            player.m_146922_(player.m_146908_() + dYaw);
            player.f_19859_ += dYaw;
            player.m_146926_(Math.max(-90.0F, Math.min(90.0F, pitch)));
        }
        lastMouseX = x;
        lastMouseY = y;
    }

    /**
     * The mod's main class: a class annotated {@link Mod} whose id mods.toml lists, searched in the class path root
     * that holds META-INF/mods.toml, then in the other class path directories (classes and resources may sit apart).
     */
    static Class<?> findModClass() {
        ClassLoader loader = Main.class.getClassLoader();
        Set<String> modIds = new LinkedHashSet<>();
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                Path toml = toPath(url);
                modIds.addAll(readModIds(toml));
                roots.add(toml.getParent().getParent());
            }
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                Path dir = Paths.get(entry).toAbsolutePath();
                if (Files.isDirectory(dir) && !roots.contains(dir)) {
                    roots.add(dir);
                }
            }
            for (Path root : roots) {
                Class<?> found = scan(root, modIds, loader);
                if (found != null) {
                    return found;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException("No @Mod class found for mods " + modIds);
    }

    private static Path toPath(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(uri);
                }
                return fs.getPath("/META-INF/mods.toml");
            }
            return Paths.get(uri).toAbsolutePath();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** The modId entries of the [[mods]] tables. */
    private static List<String> readModIds(Path toml) throws IOException {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        for (String line : Files.readAllLines(toml, StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[")) {
                inMods = trimmed.equals("[[mods]]");
            } else if (inMods && trimmed.startsWith("modId")) {
                int open = trimmed.indexOf('"');
                int close = trimmed.lastIndexOf('"');
                if (open >= 0 && close > open) {
                    ids.add(trimmed.substring(open + 1, close));
                }
            }
        }
        return ids;
    }

    private static Class<?> scan(Path root, Set<String> modIds, ClassLoader loader) throws IOException {
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classFiles) {
            // Only a class that names the annotation in its constant pool can carry it.
            if (!contains(Files.readAllBytes(file), MOD_DESCRIPTOR)) {
                continue;
            }
            String relative = root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), ".");
            String name = relative.substring(0, relative.length() - ".class".length());
            try {
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && (modIds.isEmpty() || modIds.contains(mod.value()))) {
                    return type;
                }
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.debug("Skipping {}: {}", name, e.toString());
            }
        }
        return null;
    }

    private static boolean contains(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
