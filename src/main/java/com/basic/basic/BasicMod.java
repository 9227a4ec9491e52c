/*
 * Adds procedural camera motion to the first-person view and an optional fisheye post-process
 * pass, with every setting read from one client config spec. During the camera-angle event,
 * CameraEventHandler turns velocity changes, strafing, lean keys, mouse motion, landings, movement
 * state, fatigue and Noise samples into target pitch, yaw and roll offsets. Three Spring instances
 * smooth those targets, and their positions are added to the event's angles. Fatigue comes from
 * client ticks, and it is the only value passed from ticks to frames. The handler's other fields
 * carry the previous frame's velocity, angles and ground state into the next frame. The
 * movement-input handler and the angle handler poll the same two lean mappings, and the
 * after-level render stage keeps the fisheye chain alive, resized and fed its strength.
 */
package com.basic.basic;

import com.basic.basic.shader.ShaderRenderer;
import com.basic.basic.shader.WaterPhysics;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * MODID also supplies the namespace of FISHEYE_SHADER.
 */
@Mod(BasicMod.MODID)
public class BasicMod {
    public static final String MODID = "better_camera_shake";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Registers the client config on every side; the camera, shader, water and body handlers and
     * the key mapping listener use client-only classes and are registered only on the client
     * distribution.
     */
    public BasicMod() {
        // Config registration sits outside the client check. Handlers read the values later
        // through get(), so they always see the loaded or edited file and never a copy taken here.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, Config.SPEC);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.register(new CameraEventHandler());
            // Key mappings are registered through the mod event bus, not the game event bus that
            // the handlers use.
            FMLJavaModLoadingContext.get().getModEventBus().addListener(KeyBinds::register);
            MinecraftForge.EVENT_BUS.register(new ShaderRenderer());
            MinecraftForge.EVENT_BUS.register(new WaterPhysics());
            MinecraftForge.EVENT_BUS.register(new FirstPersonBody());
            FMLJavaModLoadingContext.get().getModEventBus().addListener(ShaderRenderer::onRegisterShaders);
        }
        LOGGER.info("Bodycam Mod wurde erfolgreich initialisiert!");
    }

    /**
     * Four mappings share one category and the IN_GAME conflict context. The two lean mappings are
     * polled with m_90857_ on every movement-input update and camera frame, so what matters is
     * whether they are held, not whether they were clicked.
     */
    public static class KeyBinds {
        private static final String CATEGORY = "key.categories.better_camera_shake";
        public static final KeyMapping LEAN_LEFT = new KeyMapping(
                "key.better_camera_shake.lean_left", KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_A, CATEGORY);
        public static final KeyMapping LEAN_RIGHT = new KeyMapping(
                "key.better_camera_shake.lean_right", KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_D, CATEGORY);
        public static final KeyMapping TOGGLE_SHADERS = new KeyMapping(
                "key.better_camera_shake.toggle_shaders", KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F7, CATEGORY);
        public static final KeyMapping TOGGLE_RAYTRACING = new KeyMapping(
                "key.better_camera_shake.toggle_raytracing", KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F8, CATEGORY);

        /**
         * Listens on the mod event bus and registers each mapping once. A mapping left out here
         * would never be bound or shown in the controls screen, even though the handlers still
         * query it.
         */
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(LEAN_LEFT);
            event.register(LEAN_RIGHT);
            event.register(TOGGLE_SHADERS);
            event.register(TOGGLE_RAYTRACING);
        }
    }

    /**
     * All fields are final and assigned exactly once in the static initializer, and SPEC comes
     * last. Values are addressed by their pushed path, so the leaf "walking" exists both as
     * camera.shake.walking and as camera.recovery.walking without a clash.
     */
    public static class Config {
        public static final ForgeConfigSpec SPEC;

        public static final ForgeConfigSpec.BooleanValue ENABLED;
        public static final ForgeConfigSpec.DoubleValue GLOBAL_INTENSITY;

        // Bodycam-Effekte
        public static final ForgeConfigSpec.DoubleValue BOBBING_INTENSITY;
        public static final ForgeConfigSpec.DoubleValue LANDING_EFFECT;
        public static final ForgeConfigSpec.DoubleValue STRAFE_TILT;
        public static final ForgeConfigSpec.DoubleValue CAMERA_INERTIA;
        public static final ForgeConfigSpec.DoubleValue MICRO_VIBRATIONS;
        public static final ForgeConfigSpec.DoubleValue DAMAGE_SHAKE;

        // Shake Intensitäten
        public static final ForgeConfigSpec.DoubleValue WALK_SHAKE;
        public static final ForgeConfigSpec.DoubleValue SPRINT_SHAKE;
        public static final ForgeConfigSpec.DoubleValue SWIM_SHAKE;
        public static final ForgeConfigSpec.DoubleValue FLY_FALL_SHAKE;

        // Recovery Geschwindigkeiten (Spring Stiffness Multiplier)
        public static final ForgeConfigSpec.DoubleValue WALK_RECOVERY;
        public static final ForgeConfigSpec.DoubleValue SPRINT_RECOVERY;
        public static final ForgeConfigSpec.DoubleValue SWIM_RECOVERY;
        public static final ForgeConfigSpec.DoubleValue FLY_FALL_RECOVERY;

        // Extras
        public static final ForgeConfigSpec.BooleanValue LEAN_ENABLED;
        public static final ForgeConfigSpec.DoubleValue LEAN_STRENGTH;
        public static final ForgeConfigSpec.BooleanValue LEAN_DISABLE_MOVEMENT;

        public static final ForgeConfigSpec.BooleanValue FISHEYE_ENABLED;
        public static final ForgeConfigSpec.DoubleValue FISHEYE_STRENGTH;

        public static final ForgeConfigSpec.BooleanValue ELYTRA_BANKED_MOUSE_ENABLED;
        public static final ForgeConfigSpec.BooleanValue FIRST_PERSON_BODY;
        public static final ForgeConfigSpec.BooleanValue FIRST_PERSON_ARMS;
        public static final ForgeConfigSpec.DoubleValue ELYTRA_BANKED_MOUSE_STRENGTH;

        // Elytra
        public static final ForgeConfigSpec.DoubleValue ELYTRA_ROLL_INTENSITY;

        // Weltshader (Schatten, Wolken, Nebel, Wasser)
        public static final ForgeConfigSpec.BooleanValue SHADERS_ENABLED;
        public static final ForgeConfigSpec.BooleanValue SHADOWS_ENABLED;
        public static final ForgeConfigSpec.DoubleValue SHADOW_STRENGTH;
        public static final ForgeConfigSpec.IntValue SHADOW_DISTANCE;
        public static final ForgeConfigSpec.BooleanValue SOFT_SHADOWS;
        public static final ForgeConfigSpec.BooleanValue CLOUDS_ENABLED;
        public static final ForgeConfigSpec.DoubleValue CLOUD_COVERAGE;
        public static final ForgeConfigSpec.IntValue CLOUD_HEIGHT;
        public static final ForgeConfigSpec.IntValue CLOUD_THICKNESS;
        public static final ForgeConfigSpec.IntValue CLOUD_STEPS;
        public static final ForgeConfigSpec.DoubleValue CLOUD_SPEED;
        public static final ForgeConfigSpec.BooleanValue CLOUD_SHADOWS;
        public static final ForgeConfigSpec.DoubleValue CLOUD_SHADOW_STRENGTH;
        public static final ForgeConfigSpec.DoubleValue GROUND_FOG_DENSITY;
        public static final ForgeConfigSpec.IntValue GROUND_FOG_HEIGHT;
        public static final ForgeConfigSpec.BooleanValue WATER_ENABLED;
        public static final ForgeConfigSpec.DoubleValue WAVE_HEIGHT;
        public static final ForgeConfigSpec.BooleanValue WATER_PHYSICS;
        public static final ForgeConfigSpec.BooleanValue WATER_RIPPLES;
        public static final ForgeConfigSpec.BooleanValue REALISTIC_RAIN;
        public static final ForgeConfigSpec.BooleanValue REALISTIC_LAVA;
        public static final ForgeConfigSpec.BooleanValue HEAT_HAZE;
        public static final ForgeConfigSpec.BooleanValue RAYTRACING;
        public static final ForgeConfigSpec.IntValue RT_GI_RAYS;
        public static final ForgeConfigSpec.DoubleValue RT_GI_STRENGTH;
        public static final ForgeConfigSpec.BooleanValue DYNAMIC_LIGHTS;
        public static final ForgeConfigSpec.BooleanValue DYNAMIC_LIGHT_SHADOWS;

        static {
            // Each push opens a nested section, and the matching pop must come before the next
            // sibling section. A missing pop would move every later key under the wrong path and
            // change the file layout.
            ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

            builder.comment("General settings for the whole mod.").push("general");
            ENABLED = builder.comment("Master switch for all camera effects (shake, bobbing, lean, fisheye ...).").define("cameraEffectsEnabled", true);
            // A value of 0 makes the camera handler return before touching any spring, so the view
            // stays unmodified while the handler still keeps its first-frame baselines.
            GLOBAL_INTENSITY = builder.comment("Global multiplier for all camera effects.").defineInRange("globalIntensity", 1.0, 0.0, 2.0);
            builder.pop();

            builder.comment("Bodycam camera effects.").push("camera");

            builder.comment("How the camera reacts to movement and hits.").push("movement");
            BOBBING_INTENSITY = builder.comment("Head bobbing while walking.").defineInRange("bobbing", 1.0, 0.0, 3.0);
            LANDING_EFFECT = builder.comment("Camera dip when landing after a jump or fall.").defineInRange("landing", 1.0, 0.0, 3.0);
            STRAFE_TILT = builder.comment("Camera tilt when moving sideways (A/D).").defineInRange("strafeTilt", 1.0, 0.0, 3.0);
            CAMERA_INERTIA = builder.comment("How much the camera lags behind quick mouse movements.").defineInRange("inertia", 1.0, 0.0, 3.0);
            MICRO_VIBRATIONS = builder.comment("Small random movements, like a camera strapped to the body.").defineInRange("microVibrations", 1.0, 0.0, 3.0);
            DAMAGE_SHAKE = builder.comment("Camera jolt when taking damage.").defineInRange("damageShake", 1.0, 0.0, 3.0);
            builder.pop();

            builder.comment("Shake strength per movement state (multiplier).").push("shake");
            WALK_SHAKE = builder.comment("While walking.").defineInRange("walking", 1.0, 0.0, 5.0);
            SPRINT_SHAKE = builder.comment("While sprinting.").defineInRange("sprinting", 1.8, 0.0, 5.0);
            SWIM_SHAKE = builder.comment("In water or while swimming.").defineInRange("swimming", 0.4, 0.0, 5.0);
            FLY_FALL_SHAKE = builder.comment("While flying with an Elytra or falling fast.").defineInRange("flyingFalling", 2.5, 0.0, 10.0);
            builder.pop();

            builder.comment("How fast the camera springs back per movement state. Higher = snappier, lower = floatier.").push("recovery");
            // Recovery values feed Spring.setMultiplier. The lower bound of 0.1 keeps the
            // multiplier positive, so stiffness stays above zero and the square root used for
            // damping has a real argument.
            WALK_RECOVERY = builder.comment("While walking.").defineInRange("walking", 1.0, 0.1, 5.0);
            SPRINT_RECOVERY = builder.comment("While sprinting.").defineInRange("sprinting", 1.2, 0.1, 5.0);
            SWIM_RECOVERY = builder.comment("In water or while swimming.").defineInRange("swimming", 0.4, 0.1, 5.0);
            FLY_FALL_RECOVERY = builder.comment("While flying or falling.").defineInRange("flyingFalling", 0.75, 0.1, 5.0);
            builder.pop();
            builder.comment("Lean to the side while sneaking and holding Lean Left / Lean Right (default A/D, rebindable in Controls > Bodycam Effect).").push("lean");
            LEAN_ENABLED = builder.comment("Enable leaning.").define("enabled", true);
            LEAN_STRENGTH = builder.comment("Sideways camera offset and tilt.").defineInRange("strength", 1.0, 0.0, 3.0);
            LEAN_DISABLE_MOVEMENT = builder.comment("Block sideways walking while leaning, so you only lean instead of stepping sideways.").define("blockSidewaysWalking", true);
            builder.pop();

            builder.comment("Camera behaviour while flying with an Elytra.").push("elytra");
            ELYTRA_ROLL_INTENSITY = builder.comment("Camera roll when steering left/right.").defineInRange("rollIntensity", 1.0, 0.0, 5.0);
            ELYTRA_BANKED_MOUSE_ENABLED = builder.comment("While holding A/D, mouse look follows the tilted camera: moving the mouse 'up' means up on screen, not up in the world.").define("bankedMouseSteering", true);
            ELYTRA_BANKED_MOUSE_STRENGTH = builder.comment("0 = normal mouse look, 1 = fully follows the camera roll, >1 = exaggerated.").defineInRange("bankedMouseStrength", 1.0, 0.0, 2.0);
            builder.pop();

            builder.comment("Fisheye lens distortion. The edges are always zoomed to fill the screen, so no black border is visible.").push("fisheye");
            FISHEYE_ENABLED = builder.comment("Enable the fisheye effect.").define("enabled", false);
            FISHEYE_STRENGTH = builder.comment("Strength of the distortion.").defineInRange("strength", 0.3, 0.0, 1.5);
            builder.pop();

            builder.pop(); // camera

            builder.comment("Your own body in first person. Automatically off if the 'First-person Model' mod is installed.").push("firstPersonBody");
            FIRST_PERSON_BODY = builder.comment("Show torso, legs, feet and armor when looking down (the head stays hidden).").define("enabled", true);
            FIRST_PERSON_ARMS = builder.comment("Show the body's arms holding your items instead of the normal first-person hands: look down to see what you hold. Maps still use the normal hands.").define("showArms", true);
            builder.pop();

            builder.comment("Built-in world shader: shadows, volumetric clouds, fog, realistic water and rain, optional ray tracing.", "Toggle in-game with F7 (rebindable). Paused automatically while an Oculus/Iris shaderpack is active.").push("worldShader");
            SHADERS_ENABLED = builder.comment("Enable the world shader. Off by default - turn it on here or press F7 in game.").define("enabled", false);

            builder.comment("Sun and moon shadows, ray-traced through the real block shapes.").push("shadows");
            SHADOWS_ENABLED = builder.comment("Enable block shadows.").define("enabled", true);
            SHADOW_STRENGTH = builder.comment("How dark shadows are (0 = invisible, 1 = very dark).").defineInRange("strength", 0.55, 0.0, 1.0);
            SHADOW_DISTANCE = builder.comment("Maximum distance in blocks at which shadows are drawn.").defineInRange("distance", 110, 16, 128);
            SOFT_SHADOWS = builder.comment("Soft shadow edges (penumbra).").define("soft", true);
            builder.pop();

            builder.comment("Volumetric clouds (replace the vanilla clouds).").push("clouds");
            CLOUDS_ENABLED = builder.comment("Enable volumetric clouds.").define("enabled", true);
            CLOUD_COVERAGE = builder.comment("How much of the sky is covered (rain adds more automatically).").defineInRange("coverage", 0.45, 0.0, 1.0);
            CLOUD_HEIGHT = builder.comment("Y level of the cloud base.").defineInRange("altitude", 300, 64, 800);
            CLOUD_THICKNESS = builder.comment("Thickness of the cloud layer in blocks.").defineInRange("thickness", 250, 40, 500);
            CLOUD_STEPS = builder.comment("Quality (ray-march steps). Higher = nicer but slower.").defineInRange("quality", 32, 8, 128);
            CLOUD_SPEED = builder.comment("Wind speed multiplier.").defineInRange("windSpeed", 1.0, 0.0, 10.0);
            CLOUD_SHADOWS = builder.comment("Clouds cast moving shadows onto the terrain.").define("shadows", true);
            CLOUD_SHADOW_STRENGTH = builder.comment("Darkness of cloud shadows.").defineInRange("shadowStrength", 0.6, 0.0, 1.0);
            builder.pop();

            builder.comment("Low ground fog / mist: thicker at sunrise, sunset, night and in rain, collects in valleys, never in caves.").push("groundFog");
            GROUND_FOG_DENSITY = builder.comment("Fog density (0 = off).").defineInRange("density", 1.0, 0.0, 4.0);
            GROUND_FOG_HEIGHT = builder.comment("Y level the fog settles at (it thins out over ~30 blocks above).").defineInRange("height", 64, -64, 320);
            builder.pop();

            builder.comment("Realistic water: waves, reflections, refraction, depth colour, sun glitter, foam, caustics, underwater look.").push("water");
            WATER_ENABLED = builder.comment("Enable realistic water.").define("enabled", true);
            WAVE_HEIGHT = builder.comment("Wave height multiplier (storms make waves bigger automatically).").defineInRange("waveHeight", 1.0, 0.0, 3.0);
            WATER_RIPPLES = builder.comment("Swimmers, mobs, boats and items create bow waves, wakes and splash rings.").define("interactiveWaves", true);
            WATER_PHYSICS = builder.comment("Float on the waves when idle at the surface, boats rock with the waves (camera).").define("wavePhysics", true);
            builder.pop();

            builder.comment("Realistic rain: fine rain streaks, distance haze, wet surfaces, puddles with reflections, splashes. Snow is unchanged.").push("rain");
            REALISTIC_RAIN = builder.comment("Enable realistic rain.").define("enabled", true);
            builder.pop();

            builder.comment("Realistic lava: glowing molten rock under a slowly drifting dark crust with glowing cracks and bubbles,", "crust breaks up where lava flows, lavafalls pour down in streaks.").push("lava");
            REALISTIC_LAVA = builder.comment("Enable realistic lava.").define("enabled", true);
            HEAT_HAZE = builder.comment("The air above lava shimmers and glows from the heat.").define("heatHaze", true);
            builder.pop();

            builder.comment("Ray-traced lighting with global illumination. Sunlight and torchlight bounce off blocks and take on their colour,", "sky light and ambient occlusion are ray-traced, light sources glow and torches held in hand light up the surroundings.", "Much heavier on the GPU than the normal shader. Toggle in-game with F8 (rebindable).").push("rayTracing");
            RAYTRACING = builder.comment("Enable ray tracing (only works while the world shader is on).").define("enabled", true);
            RT_GI_RAYS = builder.comment("Bounce light rays per pixel and frame. 0 = no bounce light (fastest), higher = less noise but slower.").defineInRange("raysPerPixel", 1, 0, 4);
            RT_GI_STRENGTH = builder.comment("Strength of the bounce light.").defineInRange("bounceStrength", 1.0, 0.0, 2.0);
            DYNAMIC_LIGHTS = builder.comment("Held torches, lanterns, lava buckets, dropped light items, burning mobs, fireballs, fireworks and lit TNT light up their surroundings.").define("dynamicLights", true);
            DYNAMIC_LIGHT_SHADOWS = builder.comment("Dynamic lights cast shadows.").define("dynamicLightShadows", true);
            // The first pop closes rayTracing and the second closes worldShader. This leaves the
            // builder at its root before build(), as the specification requires.
            builder.pop();
            builder.pop();

            SPEC = builder.build();
        }
    }

    /**
     * Simulates a unit-mass damped spring that pulls position toward target. The caller sets
     * target and multiplier each frame, then calls update with the elapsed seconds and reads
     * getPosition as an angle offset.
     */
    public static class Spring {
        private double position = 0;
        private double velocity = 0;
        private double target = 0;
        private final double baseStiffness;
        private final double baseDamping;
        /**
         * Scales stiffness linearly and damping by its square root. At the default of 1.0, the
         * base constants apply unchanged.
         */
        private double multiplier = 1.0;

        public Spring(double stiffness, double damping) {
            this.baseStiffness = stiffness;
            this.baseDamping = damping;
        }

        public void setMultiplier(double mult) {
            this.multiplier = mult;
        }

        /**
         * Integrates over dt in equal substeps of at most 0.016 seconds, so a long frame can't
         * make the explicit integration overshoot and blow up.
         */
        public void update(double dt) {
            // Worked example: dt 0.05 gives ceil(3.125) = 4 substeps of 0.0125 seconds. The
            // handler's cap of 0.1 gives 7 substeps, and its floor of 0.0001 gives 1. Zero or
            // negative dt also falls back to one substep.
            int substeps = (int) Math.ceil(dt / 0.016);
            if (substeps <= 0) substeps = 1;
            double subDt = dt / substeps;

            double currentStiffness = baseStiffness * multiplier;
            // Damping grows with the square root of the multiplier, so the damping ratio c /
            // (2·sqrt(k)) stays constant. Multiplier 4 makes stiffness four times and damping
            // twice as strong, so the spring gets faster without ringing more.
            double currentDamping = baseDamping * Math.sqrt(multiplier);

            for (int i = 0; i < substeps; i++) {
                double force = (target - position) * currentStiffness;
                double dampingForce = velocity * currentDamping;
                // Velocity is updated first and position then moves with the new velocity
                // (semi-implicit Euler). This keeps the oscillation stable at the step sizes used
                // here.
                velocity += (force - dampingForce) * subDt;
                position += velocity * subDt;
            }
            // A non-finite position, for example after an extreme impulse, resets position and
            // velocity to zero. The target is kept, so the spring eases back toward it instead of
            // staying broken.
            if (Double.isNaN(position) || Double.isInfinite(position)) {
                reset();
            }
        }

        /**
         * Changes only velocity and leaves position alone. A kick therefore shows up gradually
         * over the next updates and decays under the spring force, instead of jumping the view.
         */
        public void addImpulse(double force) {
            this.velocity += force;
        }

        public double getPosition() {
            return position;
        }

        public void setTarget(double target) {
            this.target = target;
        }

        /**
         * Leaves target and multiplier untouched. The next update starts from rest at zero and
         * moves toward whatever target is still set.
         */
        public void reset() {
            this.position = 0;
            this.velocity = 0;
        }
    }

    /**
     * One-dimensional gradient noise over a 256-cell lattice. Each integer point gets a gradient
     * of +1 or -1, chosen by the low bit of a permuted table entry, and the value is zero at every
     * integer.
     */
    public static class Noise {
        private static final int[] P = new int[512];

        static {
            // The fixed seed gives the same permutation on every start, so the vibration pattern
            // depends only on the time argument.
            Random rnd = new Random(42);
            int[] p = new int[256];
            for (int i = 0; i < 256; i++) p[i] = i;
            for (int i = 0; i < 256; i++) {
                int j = rnd.nextInt(256);
                int temp = p[i];
                p[i] = p[j];
                p[j] = temp;
            }
            // The table is duplicated to 512 entries so that P[X + 1] stays valid for X = 255 and
            // wraps around to p[0] without a second mask.
            for (int i = 0; i < 512; i++) {
                P[i] = p[i % 256];
            }
        }

        public static double evaluate(double x) {
            // Flooring before the mask keeps negative x in the right cell; the mask wraps the
            // lattice every 256 units, also for x beyond the int range (seconds since 1970 times
            // the noise speed).
            int X = (int) ((long) Math.floor(x) & 255);
            x -= Math.floor(x);
            // Quintic fade 6x⁵ − 15x⁴ + 10x³. Its first and second derivatives are zero at both
            // ends of a cell, so the curve joins smoothly across cell borders.
            double u = x * x * x * (x * (x * 6 - 15) + 10);
            // g1 is the left gradient's contribution at distance x. g2 is the right gradient's
            // contribution at distance x − 1.
            double g1 = (P[X] & 1) == 0 ? x : -x;
            double g2 = (P[X + 1] & 1) == 0 ? x - 1 : -(x - 1);
            // Worked example: x = 2.5 gives X = 2, fraction 0.5 and u = 0.5. With both gradients
            // +1, g1 = 0.5 and g2 = −0.5, so the result is 0.5 + 0.5·(−1) = 0.
            return g1 + u * (g2 - g1);
        }
    }

    /**
     * Keeps per-frame camera state across events. Fatigue comes from client ticks; velocity,
     * ground state, fall distance and angle baselines from the previous camera frame; the fisheye
     * chain is recreated on demand. The movement-input handler works without state, using only
     * config and the lean mappings.
     */
    public class CameraEventHandler {
        /**
         * Roll is the loosest of the three angle springs (90 stiffness, 12 damping) and pitch the
         * stiffest (120, 15). All three get the same recovery multiplier each frame.
         */
        private final Spring pitchSpring = new Spring(120.0, 15.0);
        private final Spring yawSpring = new Spring(100.0, 15.0);
        private final Spring rollSpring = new Spring(90.0, 12.0);
        /**
         * The lean spring never receives a multiplier, so it keeps stiffness 35 and damping 9 in
         * every movement state. Its target is always −1, 0 or 1.
         */
        private final Spring leanSpring = new Spring(35.0, 9.0); // Federweg für den Lean (sanft & weich)

        private long lastTimeNano = System.nanoTime();
        private boolean wasOnGround = true;
        private double lastFallDistance = 0;
        private Vec3 lastVelocity = Vec3.f_82478_;

        private double lastEventYaw = 0.0;
        private double lastEventPitch = 0.0;

        /**
         * Kept within [0, 1] by the tick handler. The camera handler only reads it.
         */
        private double fatigue = 0;
        private double distanceWalked = 0;
        private double smoothedElytraRoll = 0;

        /**
         * Set again while the effects are off, while paused or when the camera check fails, so the
         * next active frame reseeds the baselines instead of seeing a jump.
         */
        private boolean isFirstFrame = true;
        /**
         * Stays null when the lookup in the static initializer fails. moveCameraSideways then does
         * nothing, and the roll part of leaning still works.
         */
        private static final Method CAMERA_MOVE_METHOD;

        /**
         * Calls the reflected method on the event's camera with (0, 0, leftAmount). A zero amount
         * returns early and saves the reflective call. An invocation failure is logged for that
         * frame and the camera is left as it was.
         */
        private void moveCameraSideways(Camera camera, double leftAmount) {
            if (CAMERA_MOVE_METHOD == null || leftAmount == 0) return;
            try {
                CAMERA_MOVE_METHOD.invoke(camera, 0.0, 0.0, leftAmount);
            } catch (Exception e) {
                LOGGER.error("Fehler beim Anwenden des Lean-Effekts.", e);
            }
        }
        static {
            // The lookup happens once per class load. A failure is logged and leaves null in
            // place, so the handler is still constructed instead of failing its class
            // initialization.
            Method m = null;
            try {
                m = ObfuscationReflectionHelper.findMethod(Camera.class, "m_90568_", double.class, double.class, double.class);
            } catch (ObfuscationReflectionHelper.UnableToFindMethodException e) {
                LOGGER.error("Konnte Camera#move für den Lean-Effekt nicht finden.", e);
            }
            CAMERA_MOVE_METHOD = m;
        }

        /**
         * Width, height and strength use −1 as "nothing applied yet". Any real size or positive
         * strength then differs, which forces a resize or uniform upload after the chain is
         * rebuilt.
         */
        private PostChain fisheyeChain;
        private int fisheyeChainWidth = -1;
        private int fisheyeChainHeight = -1;
        private double fisheyeChainStrength = -1;
        private Uniform fisheyeStrengthUniform;
        private static final ResourceLocation FISHEYE_SHADER = new ResourceLocation(MODID, "shaders/post/fisheye.json");

        /**
         * Closes the fisheye chain and forces a re-init when it's needed again.
         */
        private void closeFisheyeChain() {
            // Does nothing when no chain exists, so it can be called every frame while the effect
            // is off. The sentinels are reset only together with the chain.
            if (fisheyeChain != null) {
                fisheyeChain.close();
                fisheyeChain = null;
                fisheyeChainWidth = -1;
                fisheyeChainHeight = -1;
                fisheyeChainStrength = -1;
            }
        }

        @SubscribeEvent
        public void onClientTick(TickEvent.ClientTickEvent event) {
            // Runs once per tick, at the END phase only. It skips while there is no player or
            // m_91104_ is true, so fatigue is frozen in those states.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ == null || minecraft.m_91104_()) return;

            // Worked example: rising by 0.01 per tick takes 100 ticks to go from 0 to 1, and
            // falling by 0.005 takes 200 ticks to return. Min and max keep the value inside [0,
            // 1].
            if (minecraft.f_91074_.m_20142_()) {
                fatigue = Math.min(1.0, fatigue + 0.01);
            } else {
                fatigue = Math.max(0.0, fatigue - 0.005);
            }
        }

        // Verhindert, dass der Spieler seitlich läuft (W+A oder W+D), wenn Lean-Disable-Movement aktiv ist
        @SubscribeEvent
        public void onMovementInputUpdate(MovementInputUpdateEvent event) {
            // All three settings must be on. Turning off the camera master switch also restores
            // normal sideways input.
            if (!Config.ENABLED.get() || !Config.LEAN_ENABLED.get() || !Config.LEAN_DISABLE_MOVEMENT.get()) return;

            Player player = event.getEntity();
            if (!player.m_6047_()) return;

            boolean left = KeyBinds.LEAN_LEFT.m_90857_();
            boolean right = KeyBinds.LEAN_RIGHT.m_90857_();

            // Wenn nur eine Seite gehalten wird (wie W+A, W+D, oder reines A/D), streiche die seitliche Bewegung
            if (left != right) {
                event.getInput().f_108566_ = 0;
            }
        }

        @SubscribeEvent
        public void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
            // The early return skips updating lastTimeNano. The dt of the next active frame is
            // then inflated, but the 0.1-second cap and the first-frame return both absorb that.
            if (!Config.ENABLED.get()) {
                isFirstFrame = true;
                return;
            }

            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer player = mc.f_91074_;
            if (player == null) return;

            long currentTimeNano = System.nanoTime();
            // Frame time is measured and stored before the pause check, so time spent paused is
            // not all charged to the first frame after resuming.
            double dtSec = (currentTimeNano - lastTimeNano) / 1_000_000_000.0;
            lastTimeNano = currentTimeNano;

            // Setting isFirstFrame here means that leaving the pause or the m_92176_ camera state
            // reseeds all baselines. Otherwise the mouse delta across the gap would be read as one
            // huge swing.
            if (mc.m_91104_() || !mc.f_91066_.m_92176_().m_90612_()) {
                isFirstFrame = true;
                return;
            }

            // Worked example: a 2-second stall becomes 0.1 seconds. A zero interval becomes
            // 0.0001, which keeps the spring substep and roll-smoothing maths away from zero or
            // negative steps.
            if (dtSec > 0.1) dtSec = 0.1;
            else if (dtSec <= 0.0001) dtSec = 0.0001;

            // Erster Frame nach Pause / Spielstart: Ausgangswerte speichern und Federn zurücksetzen
            if (isFirstFrame) {
                // Stores baselines and resets every spring, then returns without changing the
                // event. The first active frame therefore shows the unmodified view, and the next
                // frame compares against current values.
                lastEventYaw = event.getYaw();
                lastEventPitch = event.getPitch();

                lastVelocity = player.m_20184_();

                pitchSpring.reset();
                yawSpring.reset();
                rollSpring.reset();
                leanSpring.reset();
                smoothedElytraRoll = 0.0;

                isFirstFrame = false;
                return;
            }

            // Read after the first-frame seeding. At 0, the baselines keep their old values, and
            // effects resume from them once the intensity is raised again.
            double globalMult = Config.GLOBAL_INTENSITY.get();
            if (globalMult <= 0) return;

            Vec3 currentVel = player.m_20184_();
            // Horizontal speed from the f_82479_ and f_82481_ velocity components. It is per tick,
            // so the vertical component f_82480_ never affects bobbing, noise or the walking/idle
            // split.
            double moveSpeed = Math.sqrt(currentVel.f_82479_ * currentVel.f_82479_ + currentVel.f_82481_ * currentVel.f_82481_);

            double targetPitch = 0;
            double targetYaw = 0;
            double targetRoll = 0;

            // Beschleunigung / Aufprall-Simulation
            Vec3 delta = currentVel.m_82546_(lastVelocity);
            // Worked example: a velocity change of length 0.4 with f_82480_ = −0.4 passes both
            // thresholds. At default settings the pitch impulse is −0.4 · 50 = −20, and
            // targetPitch rises by 6. A change of 0.1 only shifts targetPitch.
            if (delta.m_82553_() > 0.05) {
                if (delta.m_82553_() > 0.3) {
                    pitchSpring.addImpulse(delta.f_82480_ * 50.0 * Config.DAMAGE_SHAKE.get() * globalMult);
                    rollSpring.addImpulse((delta.f_82479_ + delta.f_82481_) * 30.0 * Config.DAMAGE_SHAKE.get() * globalMult);
                }
                targetPitch -= delta.f_82480_ * 15.0;
            }

            // 1. Seitliche Bewegung (WASD Strafing)
            float sideways = player.f_20900_;
            // sideways = 1 at default tilt gives −3.5 on targetRoll. Values within ±0.1 are
            // ignored, so small residual input leaves roll unchanged.
            if (Math.abs(sideways) > 0.1) {
                targetRoll -= sideways * 3.5 * Config.STRAFE_TILT.get();
            }

            // 2. Lean aus dem Crouch (Sneaking)
            double leanTarget = 0.0;
            // Leaning needs LEAN_ENABLED and m_6047_. The master switch was already checked at
            // entry. Holding both keys, like holding none, keeps the target at 0.
            if (Config.LEAN_ENABLED.get() && player.m_6047_()) {
                boolean leftDown = KeyBinds.LEAN_LEFT.m_90857_();
                boolean rightDown = KeyBinds.LEAN_RIGHT.m_90857_();

                if (leftDown != rightDown) {
                    leanTarget = leftDown ? -1.0 : 1.0;
                }
            }

            // The lean spring is updated every active frame, even with no key held, so releasing a
            // key lets the camera ease back to center.
            leanSpring.setTarget(leanTarget);
            leanSpring.update(dtSec);

            // Worked example: a fully settled left lean at strength 1 gives offset −1. That adds
            // −12 to targetRoll and passes +0.5 · globalMult to moveCameraSideways. Offsets at or
            // below 0.001 skip both, which stops endless tiny moves.
            double sidewaysOffset = leanSpring.getPosition() * Config.LEAN_STRENGTH.get();
            if (Math.abs(sidewaysOffset) > 0.001) {
                targetRoll += sidewaysOffset * 12.0;
                moveCameraSideways(event.getCamera(), -sidewaysOffset * 0.5 * globalMult);
            }

            // Mauseingabe-Schwung (Inertia) & Pitch
            double rawYaw = event.getYaw();
            double rawPitch = event.getPitch();

            // Deltas come from the raw event angles against last frame's baselines. These are read
            // before this frame's banked-steering changes, so both this frame's offsets and the
            // compensation can be told apart.
            double frameYaw = rawYaw - lastEventYaw;
            double framePitch = rawPitch - lastEventPitch;

            while (frameYaw > 180) frameYaw -= 360;
            while (frameYaw < -180) frameYaw += 360;

            // Worked example: a 10-degree yaw swing at inertia 1 adds 1.5 to targetRoll and −1.0
            // to targetYaw. Deltas up to 0.5 degrees are treated as still.
            if (Math.abs(frameYaw) > 0.5) {
                targetRoll += frameYaw * 0.15 * Config.CAMERA_INERTIA.get();
                targetYaw -= frameYaw * 0.1 * Config.CAMERA_INERTIA.get();
            }

            if (Math.abs(framePitch) > 0.5) {
                targetPitch -= framePitch * 0.1 * Config.CAMERA_INERTIA.get();
            }

            // 3. Banked Mouse Steering: Mausbewegung folgt der geneigten Kamera beim Elytra-Flug
            double compensatedYawDelta = 0;
            double compensatedPitchDelta = 0;
            // Active only with m_21255_ true and sideways input beyond 0.1. The roll used is
            // smoothedElytraRoll from the previous frame, because this frame's value is updated
            // further down.
            if (Config.ELYTRA_BANKED_MOUSE_ENABLED.get() && player.m_21255_()) {
                if (Math.abs(sideways) > 0.1) {
                    double strength = Config.ELYTRA_BANKED_MOUSE_STRENGTH.get();
                    double rollRad = Math.toRadians(smoothedElytraRoll);
                    double cos = Math.cos(rollRad);
                    double sin = Math.sin(rollRad);

                    // Rotates the mouse delta by the current camera roll. Worked example: at 90
                    // degrees roll with frameYaw 10 and framePitch 0, the expected values are yaw
                    // ≈ 0 and pitch 10. At strength 1 this gives a compensation of −10 yaw and +10
                    // pitch.
                    double expectedYaw = frameYaw * cos - framePitch * sin;
                    double expectedPitch = frameYaw * sin + framePitch * cos;

                    compensatedYawDelta = (expectedYaw - frameYaw) * strength;
                    compensatedPitchDelta = (expectedPitch - framePitch) * strength;

                    if (compensatedYawDelta != 0 || compensatedPitchDelta != 0) {
                        // Compensation is written both to the player's rotation, with pitch passed
                        // through Mth.m_14036_ with −90 and 90, and to this event. The view then
                        // turns in the same frame instead of one frame later.
                        player.m_146922_((float) (player.m_146908_() + compensatedYawDelta));
                        player.m_146926_(Mth.m_14036_((float) (player.m_146909_() + compensatedPitchDelta), -90.0f, 90.0f));
                        event.setYaw((float) (event.getYaw() + compensatedYawDelta));
                        event.setPitch((float) (event.getPitch() + compensatedPitchDelta));
                    }
                }
            }

            // Landung
            boolean isOnGround = player.m_20096_();
            // The fall height comes from lastFallDistance, the value stored on the previous frame.
            // The frame that detects ground contact may already see a reset value.
            if (isOnGround && !wasOnGround) {
                double fallHeight = lastFallDistance;
                BlockState blockBelow = player.m_9236_().m_8055_(player.m_20183_().m_7495_());
                if (blockBelow.m_60713_(Blocks.f_50374_) || blockBelow.m_60713_(Blocks.f_50335_) || player.m_20069_()) {
                    fallHeight *= 0.2;
                }
                // Worked example: a 3-block fall gives an impulse of min(45, 60) = 45, and a
                // 5-block fall is capped at 60. The 0.2 factor above turns 3 into 0.6. A 1-block
                // drop on those blocks becomes exactly 0.2 and is skipped.
                if (fallHeight > 0.2) {
                    pitchSpring.addImpulse(Math.min(fallHeight * 15.0, 60.0) * Config.LANDING_EFFECT.get() * globalMult);
                    rollSpring.addImpulse((Math.random() - 0.5) * fallHeight * 10.0 * Config.LANDING_EFFECT.get());
                }
            } else if (!isOnGround && wasOnGround && currentVel.f_82480_ > 0) {
                // Leaving the ground with a positive f_82480_ gives a small upward kick of −6. A
                // walk-off with zero or negative vertical velocity gets none.
                pitchSpring.addImpulse(-6.0 * Config.LANDING_EFFECT.get() * globalMult);
            }

            // --- Parametrised Shakes & Head Bobbing ---
            distanceWalked += moveSpeed * dtSec * 20.0;

            // distanceWalked, above, grows by speed per tick times 20 per second. For example, 0.2
            // gives 4 units per second, which sets the bobbing phase. The state chain below runs
            // in order and the first match wins.
            double shakeStateMultiplier = 1.0;
            double recoveryStateMultiplier = 1.0;

            // m_20202_ not null overrides every other state: shake 0.4, recovery 1.0. Standing
            // still gives shake 0.2 with walking recovery. Walking shake is halved when m_6047_ is
            // true.
            if (player.m_20202_() != null) {
                shakeStateMultiplier = 0.4;
                recoveryStateMultiplier = 1.0;
            } else if (player.m_21255_() || (!isOnGround && player.f_19789_ > 1.0)) {
                shakeStateMultiplier = Config.FLY_FALL_SHAKE.get();
                recoveryStateMultiplier = Config.FLY_FALL_RECOVERY.get();
            } else if (player.m_20069_() || player.m_6069_()) {
                shakeStateMultiplier = Config.SWIM_SHAKE.get();
                recoveryStateMultiplier = Config.SWIM_RECOVERY.get();
            } else if (player.m_20142_()) {
                shakeStateMultiplier = Config.SPRINT_SHAKE.get();
                recoveryStateMultiplier = Config.SPRINT_RECOVERY.get();
            } else if (moveSpeed > 0.02) {
                shakeStateMultiplier = player.m_6047_() ? Config.WALK_SHAKE.get() * 0.5 : Config.WALK_SHAKE.get();
                recoveryStateMultiplier = Config.WALK_RECOVERY.get();
            } else {
                shakeStateMultiplier = 0.2;
                recoveryStateMultiplier = Config.WALK_RECOVERY.get();
            }

            // Bobbing runs only on the ground above a speed of 0.02. The pitch frequency is twice
            // the roll frequency, so roll completes one cycle for every two pitch cycles. m_20142_
            // speeds up both by a factor of 1.4.
            if (moveSpeed > 0.02 && isOnGround) {
                double speedFactor = (player.m_20142_() ? 1.4 : 1.0);
                double walkBobPitch = Math.sin(distanceWalked * 0.6 * speedFactor) * 1.5 * shakeStateMultiplier * Config.BOBBING_INTENSITY.get();
                double walkBobRoll = Math.cos(distanceWalked * 0.3 * speedFactor) * 0.8 * shakeStateMultiplier * Config.BOBBING_INTENSITY.get();
                targetPitch += walkBobPitch;
                targetRoll += walkBobRoll;
            }

            // Above fatigue 0.1, pitch sways with a period of 2π / 2.5 ≈ 2.5 seconds and an
            // amplitude of fatigue · 1.5. This is independent of the movement state and the shake
            // multiplier.
            if (fatigue > 0.1) {
                double fatiguePitch = Math.sin(System.currentTimeMillis() / 1000.0 * 2.5) * fatigue * 1.5;
                targetPitch += fatiguePitch;
            }

            // Wall-clock seconds drive the noise, so vibration keeps moving at any frame rate.
            // Worked example: speed 0.2 gives noiseSpeed 11 and amplitude 0.6 before the state
            // multiplier.
            double time = System.currentTimeMillis() / 1000.0;
            double noiseSpeed = 5.0 + moveSpeed * 30.0;
            double baseNoiseAmp = 0.2 + moveSpeed * 2.0;

            double desiredRoll = 0.0;
            // Only the m_21255_ branch sets a roll goal. Worked example: frameYaw 2 and sideways
            // 0.5 at intensity 1 give 7 − 15 = −8 degrees. Every other state leaves desiredRoll at
            // 0, so the smoothed roll drifts back.
            if (player.m_21255_()) {
                noiseSpeed *= 2.5;
                double turnRoll = frameYaw * 3.5;
                double driftRoll = sideways * 30.0;
                desiredRoll = (turnRoll - driftRoll) * Config.ELYTRA_ROLL_INTENSITY.get();
            } else if (!isOnGround && player.m_20184_().f_82480_ < -0.1) {
                noiseSpeed *= 1.5;
            } else if (player.m_20069_() || player.m_6069_()) {
                noiseSpeed *= 0.6;
            } else if (player.m_20142_()) {
                noiseSpeed *= 1.2;
            }

            baseNoiseAmp *= shakeStateMultiplier;
            // Exponential approach at a rate of 2.5 per second. With dt capped at 0.1, each step
            // closes at most 25% of the gap, so the value never overshoots desiredRoll.
            smoothedElytraRoll += (desiredRoll - smoothedElytraRoll) * dtSec * 2.5;
            targetRoll += smoothedElytraRoll;

            // The offsets 100 and 200 sample other lattice cells. Pitch, yaw and roll therefore
            // shake independently instead of moving in lockstep.
            targetPitch += Noise.evaluate(time * noiseSpeed) * baseNoiseAmp * Config.MICRO_VIBRATIONS.get();
            targetYaw += Noise.evaluate(time * noiseSpeed + 100) * baseNoiseAmp * Config.MICRO_VIBRATIONS.get();
            targetRoll += Noise.evaluate(time * noiseSpeed + 200) * baseNoiseAmp * Config.MICRO_VIBRATIONS.get();

            // --- Springs Updaten & Anwenden ---
            pitchSpring.setTarget(targetPitch * globalMult);
            yawSpring.setTarget(targetYaw * globalMult);
            rollSpring.setTarget(targetRoll * globalMult);

            // Targets above were already scaled by globalMult, while direct impulses were applied
            // earlier. Multipliers must be set before update, because update reads them once per
            // call.
            pitchSpring.setMultiplier(recoveryStateMultiplier);
            yawSpring.setMultiplier(recoveryStateMultiplier);
            rollSpring.setMultiplier(recoveryStateMultiplier);

            pitchSpring.update(dtSec);
            yawSpring.update(dtSec);
            rollSpring.update(dtSec);

            // Spring positions are added to the event's current angles. For pitch and yaw these
            // already include any banked-steering compensation from this frame.
            event.setPitch((float) (event.getPitch() + pitchSpring.getPosition()));
            event.setYaw((float) (event.getYaw() + yawSpring.getPosition()));
            event.setRoll((float) (event.getRoll() + rollSpring.getPosition()));

            // Werte für den nächsten Frame speichern
            lastVelocity = currentVel;
            // Stored only on frames that reach here. Early returns keep the older values until the
            // next full frame or the next first-frame reseed.
            wasOnGround = isOnGround;
            lastFallDistance = player.f_19789_;

            // The baselines include the compensation just applied, so that rotation is not counted
            // again as mouse movement in the next frame's deltas.
            lastEventYaw = rawYaw + compensatedYawDelta;
            lastEventPitch = rawPitch + compensatedPitchDelta;
        }

        /**
         * Binds a fresh "Strength" uniform after the chain was (re)created. Goes
         * through reflection to reach PostChain's pass list, so it uses
         * ObfuscationReflectionHelper.
         */
        @SuppressWarnings("unchecked")
        private void bindFisheyeStrengthUniform() {
            // Cleared first so that a failed lookup never leaves a uniform from a closed chain.
            // With null, the chain still runs but strength is never uploaded.
            fisheyeStrengthUniform = null;
            try {
                Field passesField = ObfuscationReflectionHelper.findField(PostChain.class, "f_110009_");
                List<PostPass> passes = (List<PostPass>) passesField.get(fisheyeChain);
                // Only the first pass is searched for "Strength". An empty pass list leaves the
                // uniform null.
                if (!passes.isEmpty()) {
                    fisheyeStrengthUniform = passes.get(0).m_110074_().m_108952_("Strength");
                }
            } catch (Exception e) {
                LOGGER.error("Konnte das Strength-Uniform des Fisheye-Shaders nicht binden.", e);
            }
        }

        /**
         * Runs after the level was rendered and applies the fisheye post effect
         * to it, then binds the main render target for writing again.
         */
        @SubscribeEvent
        public void onRenderLevelStage(RenderLevelStageEvent event) {
            // All other stages return immediately, so the post pass runs once per frame over the
            // finished level image.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;

            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            // Any failed condition, including pause or the m_92176_ camera state, closes the
            // chain. The next active frame then builds a fresh one and uploads strength again.
            boolean active = Config.ENABLED.get() && Config.FISHEYE_ENABLED.get() && Config.FISHEYE_STRENGTH.get() > 0.0 && !mc.m_91104_() && mc.f_91066_.m_92176_().m_90612_();
            if (!active) {
                closeFisheyeChain();
                return;
            }

            int width = mc.m_91385_().f_83915_;
            int height = mc.m_91385_().f_83916_;
            double strength = Config.FISHEYE_STRENGTH.get();

            try {
                // A new chain is sized, its uniform bound, and its strength sentinel reset, so the
                // check below always uploads. An existing chain is only resized when m_91385_'s
                // f_83915_ or f_83916_ changed.
                if (fisheyeChain == null) {
                    fisheyeChain = new PostChain(mc.m_91097_(), mc.m_91098_(), mc.m_91385_(), FISHEYE_SHADER);
                    fisheyeChain.m_110025_(width, height);
                    fisheyeChainWidth = width;
                    fisheyeChainHeight = height;
                    bindFisheyeStrengthUniform();
                    fisheyeChainStrength = -1;
                } else if (width != fisheyeChainWidth || height != fisheyeChainHeight) {
                    fisheyeChain.m_110025_(width, height);
                    fisheyeChainWidth = width;
                    fisheyeChainHeight = height;
                }

                // The upload is skipped unless strength moved by more than 0.0001. After a
                // rebuild, the sentinel −1 is always more than 1 away, because active requires a
                // strength above 0.
                if (fisheyeStrengthUniform != null && Math.abs(strength - fisheyeChainStrength) > 0.0001) {
                    fisheyeStrengthUniform.m_5985_((float) strength);
                    fisheyeChainStrength = strength;
                }

                // Processes the chain with this frame's partial tick, then calls m_83947_(true) on
                // m_91385_.
                fisheyeChain.m_110023_(event.getPartialTick());
                mc.m_91385_().m_83947_(true);
            } catch (IOException e) {
                // A load failure is logged and any chain is dropped. The next active frame tries
                // to build it again from scratch.
                LOGGER.error("Konnte den Fisheye-Shader nicht laden.", e);
                closeFisheyeChain();
            }
        }
    }
}
