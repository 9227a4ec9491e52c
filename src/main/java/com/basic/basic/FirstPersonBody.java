/*
 * Draws the local player's own model while the view is first person, set back from the camera
 * along the body's facing, with the head, the hat and some layers left out. It also moves the
 * camera to where that model's head would be, but only for three postures. For those postures the
 * body axis is tilted, so the camera would otherwise stay at its normal spot. onRenderLevelStage
 * draws the body and records whether its arms layer ran; onRenderHand reads that flag to cancel
 * the hand event. reflectionFailed is set by moveCamera or layers when a reflective lookup or call
 * throws, and it turns both features off for the rest of this instance's life.
 */
package com.basic.basic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.Deadmau5EarsLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.ParrotOnShoulderLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.SpinAttackEffectLayer;
import net.minecraft.client.renderer.entity.layers.StuckInBodyLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

/**
 * "Ego-Körper": Third-Person-Figur an der Stelle des Spielerkörpers.
 * Der Arme-Layer zeichnet nur Arme, Ärmel und gehaltene Items.
 * Die Kamera wird an den Kopf der Figur verschoben.
 */
public class FirstPersonBody {

    /**
     * Static so the nested static ArmsLayer can log through it as well.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Never reset once set. Both event handlers return early while it is true, so a single
     * reflective failure disables the body and the camera shift together.
     */
    private boolean reflectionFailed;
    /**
     * Links the level-stage pass to onRenderHand. It is cleared at the start of every
     * AFTER_ENTITIES pass and set only after the body has been drawn without an exception.
     */
    private boolean bodyArmsThisFrame;

    @SubscribeEvent
    public void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        // Cleared before any of the early returns, so a frame that skips the body cannot go on
        // cancelling the hand event from an earlier frame.
        bodyArmsThisFrame = false;
        if (!BasicMod.Config.FIRST_PERSON_BODY.get() || reflectionFailed) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        Camera camera = event.getCamera();
        // onComputeCameraAngles checks the same list of conditions. If the two lists drift apart,
        // the camera can move while no body is drawn, or the body can be drawn while the camera
        // stays put.
        if (player == null || mc.f_91073_ == null
                || !mc.f_91066_.m_92176_().m_90612_() || camera.m_90594_()
                || mc.m_91288_() != player || player.m_5833_()
                || player.m_5803_()) {
            return;
        }

        // Bei diesen Mods bleibt die Darstellung aus.
        if (ModList.get().isLoaded("firstperson")
                || ModList.get().isLoaded("firstpersonmod")) {
            return;
        }

        EntityRenderer<? super LocalPlayer> baseRenderer =
                mc.m_91290_().m_114382_(player);
        // Players whose renderer is not a LivingEntityRenderer, or whose model is not a
        // PlayerModel, get no body.
        if (!(baseRenderer instanceof LivingEntityRenderer<?, ?> renderer)
                || !(renderer.m_7200_() instanceof PlayerModel<?> model)) {
            return;
        }

        float partialTick = event.getPartialTick();
        double x = Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_());
        double y = Mth.m_14139_(partialTick, player.f_19855_, player.m_20186_());
        double z = Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_());
        float bodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        // The shift x + sin*back, z − cos*back is the same displacement as "feet minus
        // forward*back" in the camera handler, because forward there is (−sin, 0, cos). The drawn
        // body and the camera target therefore stay on the same spot.
        double back = bodyOffset(player);
        x += Mth.m_14031_(bodyYaw * 0.017453292F) * back;
        z -= Mth.m_14089_(bodyYaw * 0.017453292F) * back;

        Vec3 cam = camera.m_90583_();
        Vec3 renderOffset = baseRenderer.m_7860_(player, partialTick);
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        int light = mc.m_91290_().m_114394_(player, partialTick);

        boolean arms = BasicMod.Config.FIRST_PERSON_ARMS.get() && !holdsMap(player);

        // A null result means layers() has already logged the error and set reflectionFailed.
        List<RenderLayer<?, ?>> layers = layers(renderer);
        if (layers == null) {
            return;
        }
        // The copy is taken before any change to the renderer's own list, so the finally block can
        // put the layers back in their original order.
        List<RenderLayer<?, ?>> savedLayers = new ArrayList<>(layers);
        // Only parts switched by hide() are recorded. A part that was already hidden is left
        // hidden afterwards rather than being revealed.
        List<ModelPart> hidden = new ArrayList<>();
        try {
            // Every layer for which hiddenInFirstPerson returns true is removed for this draw
            // only.
            layers.removeIf(l -> hiddenInFirstPerson(l) || l instanceof ItemInHandLayer);
            // Kopf, Hut, Arme und Ärmel des Modells bleiben ausgeblendet; die Arme
            // zeichnet gegebenenfalls der Arme-Layer. Ohne Arme-Layer bleiben auch
            // die Arme der Rüstung verborgen.
            hide(hidden, model.f_102808_, model.f_102809_);
            // Arms and sleeves are always hidden here. ArmsLayer draws them itself by clearing the
            // flag just for its own draw call.
            hide(hidden, model.f_102811_, model.f_102812_, model.f_103375_, model.f_103374_);
            if (arms) {
                // Inserted at index 0 so it runs before the other layers. It is cached per
                // renderer (by identity) in armsLayers, so one instance is reused every frame.
                layers.add(0, armsLayers.computeIfAbsent(renderer, r -> new ArmsLayer(renderer)));
            }
            // Runs after the arms layer is inserted, but ArmsLayer is never a HumanoidArmorLayer,
            // so it is unaffected. The loop touches only the armor layers that are kept.
            for (RenderLayer<?, ?> layer : layers) {
                if (layer instanceof HumanoidArmorLayer) {
                    for (HumanoidModel<?> armor : armorModels(layer)) {
                        hide(hidden, armor.f_102808_, armor.f_102809_);
                        // Armor arms are hidden only when no arms layer will draw bare arms, so
                        // armored arms never float without the arms underneath.
                        if (!arms) {
                            hide(hidden, armor.f_102811_, armor.f_102812_);
                        }
                    }
                }
            }

            poseStack.m_85836_();
            // The model is drawn relative to the camera position, plus the offset that
            // baseRenderer gives for this player.
            poseStack.m_85837_(x - cam.f_82479_ + renderOffset.f_82479_, y - cam.f_82480_ + renderOffset.f_82480_,
                    z - cam.f_82481_ + renderOffset.f_82481_);
            baseRenderer.m_7392_(player, Mth.m_14179_(partialTick, player.f_19859_, player.m_146908_()),
                    partialTick, poseStack, buffers, light);
            poseStack.m_85849_();
            // This call sits inside try, before the finally block undoes the hiding and restores
            // the layers.
            buffers.m_109911_();
            // An exception while drawing leaves the flag false, so the hand event is not cancelled
            // for that frame.
            bodyArmsThisFrame = arms;
        } finally {
            // Runs even on exceptions, so the model parts and the layer list are never left
            // changed for the next render.
            for (ModelPart part : hidden) {
                part.f_233556_ = false;
            }
            layers.clear();
            layers.addAll(savedLayers);
        }
    }

    /** Zeichnet nur Arme und Ärmel samt gehaltenem Item. */
    private static final class ArmsLayer extends RenderLayer {

        ArmsLayer(LivingEntityRenderer<?, ?> renderer) {
            super(renderer);
        }

        /**
         * Receives the full set of layer arguments but uses only the pose, the buffers, the light
         * and the entity.
         */
        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                Entity entity, float limbSwing, float limbSwingAmount, float partialTick,
                float ageInTicks, float netHeadYaw, float headPitch) {
            if (!(entity instanceof AbstractClientPlayer player)
                    || !(m_117386_() instanceof PlayerModel<?> model)) {
                return;
            }
            if (player.m_20145_()) {
                return;
            }

            // Maps the main and off hand to right and left according to the player's main arm.
            // rightItem and leftItem always match the arm they are drawn on.
            boolean mainRight = player.m_5737_() == HumanoidArm.RIGHT;
            ItemStack rightItem = mainRight ? player.m_21205_() : player.m_21206_();
            ItemStack leftItem = mainRight ? player.m_21206_() : player.m_21205_();

            // When m_6117_ is true the arm pose is left as the model set it. Otherwise each arm
            // holding a non-empty stack is turned forward.
            if (!player.m_6117_()) {
                // Arme mit Item werden nach vorn gehalten, außer während der Benutzung.
                if (!rightItem.m_41619_()) {
                    holdForward(model.f_102811_, -1F);
                }
                if (!leftItem.m_41619_()) {
                    holdForward(model.f_102812_, 1F);
                }
            }
            // Comes after holdForward, so the sleeves receive the adjusted arm values.
            model.f_103375_.m_104315_(model.f_102811_);
            model.f_103374_.m_104315_(model.f_102812_);

            VertexConsumer consumer = buffers.m_6299_(
                    RenderType.m_110473_(player.m_108560_()));
            int overlay = LivingEntityRenderer.m_115338_(player, 0F);
            // Each part is unhidden only for its own draw and hidden again afterwards. This
            // matches what hide() set, so the finally block's reset stays correct.
            for (ModelPart part : new ModelPart[] {
                    model.f_102811_, model.f_102812_, model.f_103375_, model.f_103374_ }) {
                part.f_233556_ = false;
                part.m_104301_(poseStack, consumer, light, overlay);
                part.f_233556_ = true;
            }

            // Called once per arm, with the stack that belongs to that arm.
            renderHeldItem(poseStack, buffers, light, player, model, rightItem, HumanoidArm.RIGHT);
            renderHeldItem(poseStack, buffers, light, player, model, leftItem, HumanoidArm.LEFT);
        }

        private void renderHeldItem(PoseStack poseStack, MultiBufferSource buffers, int light,
                AbstractClientPlayer player, PlayerModel<?> model, ItemStack stack,
                HumanoidArm arm) {
            // An empty stack draws nothing, and the pose stack is left untouched.
            if (stack.m_41619_()) {
                return;
            }
            boolean left = arm == HumanoidArm.LEFT;
            poseStack.m_85836_();
            model.m_6002_(arm, poseStack);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180F));
            // The x offset flips with the side: the left hand gets −1/16 (−0.0625), the right hand
            // +0.0625. The other two offsets are the same for both hands.
            poseStack.m_252880_((left ? -1F : 1F) / 16F, 0.125F, -0.625F);
            // A failing item draw is caught here, so it cannot abort the whole body draw and
            // cancel the frame's other output.
            try {
                Minecraft.m_91087_().m_91290_().m_234586_()
                        .m_269530_(player, stack, left
                                ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                                left, poseStack, buffers, light);
            } catch (RuntimeException e) {
                // The static flag means only the first failure is logged, across all instances,
                // for the life of the process.
                if (!loggedItemError) {
                    loggedItemError = true;
                    LOGGER.error("Ego-Körper: Item in der Hand konnte nicht gezeichnet werden", e);
                }
            }
            poseStack.m_85849_();
        }

        /**
         * Halves the current f_104203_ and subtracts 0.85. For example, 0 becomes −0.85 and −0.4
         * becomes −1.05. f_104204_ becomes side*0.3 (right arm −0.3, left arm 0.3), and f_104205_
         * is zeroed.
         */
        private static void holdForward(ModelPart arm, float side) {
            arm.f_104203_ = arm.f_104203_ * 0.5F - 0.85F;
            arm.f_104204_ = side * 0.3F;
            arm.f_104205_ = 0F;
        }
    }

    /**
     * Keyed by renderer identity, so each renderer gets exactly one ArmsLayer, created the first
     * time it is needed.
     */
    private final Map<Object, ArmsLayer> armsLayers = new IdentityHashMap<>();
    private static boolean loggedItemError;

    @SubscribeEvent
    public void onRenderHand(RenderHandEvent event) {
        // Von uns gezeichnete Arme dürfen nicht doppelt erscheinen.
        if (bodyArmsThisFrame) {
            event.setCanceled(true);
        }
    }

    /** Prüft, ob der Spieler eine Karte in einer der Hände hält. */
    private static boolean holdsMap(LocalPlayer player) {
        // While a map is held, onRenderLevelStage sets arms to false, so bodyArmsThisFrame stays
        // false and the hand event is not cancelled.
        return player.m_21205_().m_150930_(Items.f_42573_)
                || player.m_21206_().m_150930_(Items.f_42573_);
    }

    /**
     * LOWEST priority makes this handler run after handlers with higher priority on the same
     * event. Its camera shift is therefore applied last.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!BasicMod.Config.FIRST_PERSON_BODY.get() || reflectionFailed) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        Camera camera = event.getCamera();
        if (player == null || !mc.f_91066_.m_92176_().m_90612_()
                || camera.m_90594_() || mc.m_91288_() != player
                || player.m_5833_() || player.m_5803_()) {
            return;
        }
        if (ModList.get().isLoaded("firstperson") || ModList.get().isLoaded("firstpersonmod")) {
            return;
        }

        float partialTick = (float) event.getPartialTick();
        float swimAmount = player.m_20998_(partialTick);
        double angleDeg; // Neigungswinkel der Körperachse
        boolean swimShift;
        float weight;
        // Each posture sets the body's tilt from vertical in degrees (angleDeg), whether to apply
        // the extra swim shift (swimShift), and how much of the way the camera moves toward the
        // head (weight). Any other posture returns, leaving the camera as it is.
        if (player.m_21209_()) {
            angleDeg = 90F + player.m_146909_();
            swimShift = false;
            weight = 1F;
        } else if (player.m_21255_()) {
            // Beim Gleitflug neigt sich der Körper allmählich in die Waagerechte.
            float ticks = player.m_21256_() + partialTick;
            // tilt grows with the square of the elapsed ticks. At 5 ticks it is 0.25, giving
            // weight 0.375. From 10 ticks on it is 1. weight reaches 1 once tilt is at least 2/3,
            // which is about 8.2 ticks.
            float tilt = Mth.m_14036_(ticks * ticks / 100F, 0F, 1F);
            angleDeg = tilt * (90F + player.m_146909_());
            swimShift = false;
            weight = Mth.m_14036_(tilt * 1.5F, 0F, 1F);
        } else if (swimAmount > 0F) {
            boolean inFluid = player.m_20069_()
                    || player.isInFluidType((type, h) -> player.canSwimInFluidType(type));
            // In fluid the pitch is added to the tilt. Otherwise the body lies at a flat 90°. In
            // both cases the angle is scaled by swimAmount.
            angleDeg = swimAmount * (inFluid ? 90F + player.m_146909_() : 90F);
            swimShift = player.m_6067_();
            weight = 1F;
        } else {
            return;
        }

        // Uses the same yaw blend and constant as the level-stage handler, so both handlers agree
        // on the body's facing.
        float bodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_)
                * 0.017453292F;
        double angle = Math.toRadians(angleDeg);
        Vec3 forward = new Vec3(-Mth.m_14031_(bodyYaw), 0, Mth.m_14089_(bodyYaw));
        Vec3 up = new Vec3(0, 1, 0);
        // bodyUp = up·cos + forward·sin and bodyBack = up·sin − forward·cos. Both are unit vectors
        // and perpendicular, since their dot product is cos·sin − sin·cos = 0. At 0° bodyUp is
        // straight up and bodyBack is −forward; at 90° bodyUp is forward and bodyBack is up.
        Vec3 bodyUp = up.m_82490_(Math.cos(angle)).m_82549_(forward.m_82490_(Math.sin(angle)));
        Vec3 bodyBack = up.m_82490_(Math.sin(angle)).m_82546_(forward.m_82490_(Math.cos(angle)));

        // Kopf des zurückverlegten Körpers.
        double back = bodyOffset(player);
        Vec3 feet = new Vec3(
                Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_()),
                Mth.m_14139_(partialTick, player.f_19855_, player.m_20186_()),
                Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_()))
                .m_82546_(forward.m_82490_(back));
        // Lowers the feet by one unit along the body axis and moves them 0.3 along bodyBack.
        if (swimShift) {
            feet = feet.m_82546_(bodyUp).m_82549_(bodyBack.m_82490_(0.3));
        }
        // The head is placed HEAD_DISTANCE along the tilted body axis, so a body lying flat puts
        // the head 1.62 ahead of the feet instead of above them.
        Vec3 target = feet.m_82549_(bodyUp.m_82490_(HEAD_DISTANCE));
        Vec3 start = camera.m_90583_();
        // weight below 1 only occurs early in the gliding branch, and it moves the camera only
        // part of the way toward the head.
        Vec3 delta = target.m_82546_(start).m_82490_(weight);

        // Kollisionstests gegen die Umgebung, mit kleinem Abstand zur Wand.
        double len = delta.m_82553_();
        // Very short moves skip the ray test, which also avoids dividing by a length near zero
        // below.
        if (len > 1.0E-4) {
            BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(start,
                    start.m_82549_(delta), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                    player));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                // Keeps a 0.15 gap to the hit point. For example, with len 1.0 and a hit at 0.6,
                // the move is scaled to 0.45. A hit closer than 0.15 cancels the move entirely.
                double free = hit.m_82450_().m_82554_(start) - 0.15;
                delta = delta.m_82490_(Math.max(free, 0) / len);
            }
        }
        moveCamera(camera, delta);
    }

    /** Augenhöhe einer stehenden Figur. */
    private static final double HEAD_DISTANCE = 1.62;

    /**
     * Static, so the lookup happens once and the result is shared by all instances.
     */
    private static Method cameraMove;

    /** Verschiebt die Kamera per Reflexion um einen Vektor in Weltkoordinaten. */
    private void moveCamera(Camera camera, Vec3 worldDelta) {
        try {
            if (cameraMove == null) {
                cameraMove = ObfuscationReflectionHelper.findMethod(Camera.class, "m_90568_",
                        double.class, double.class, double.class);
            }
            // The world delta is split into three dot products with the camera's three axis
            // vectors. These become the three arguments of the looked-up method. Any failure turns
            // the feature off through reflectionFailed.
            Vec3 forward = new Vec3(camera.m_253058_());
            Vec3 up = new Vec3(camera.m_253028_());
            Vec3 left = new Vec3(camera.m_252775_());
            cameraMove.invoke(camera, worldDelta.m_82526_(forward),
                    worldDelta.m_82526_(up), worldDelta.m_82526_(left));
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.error("Ego-Körper deaktiviert: Kamera konnte nicht verschoben werden", e);
            reflectionFailed = true;
        }
    }

    /** Einschub des Körpers hinter die Kamera, passend zur Haltung. */
    private static double bodyOffset(LocalPlayer player) {
        if (player.m_20159_()) {
            return 0.2;
        }
        if (player.m_20089_() == Pose.SWIMMING || player.m_21255_()
                || player.m_21209_()) {
            return 0.05;
        }
        return player.m_6047_() ? 0.5 : 0.3;
    }

    /** Ebenen, die für den Ego-Körper nicht gezeichnet werden. */
    private static boolean hiddenInFirstPerson(RenderLayer<?, ?> layer) {
        return layer instanceof ItemInHandLayer
                || layer instanceof CustomHeadLayer
                || layer instanceof StuckInBodyLayer
                || layer instanceof ParrotOnShoulderLayer
                || layer instanceof SpinAttackEffectLayer
                || layer instanceof Deadmau5EarsLayer;
    }

    /**
     * Parts that are already hidden, including repeats within one call, are neither switched nor
     * recorded.
     */
    private static void hide(List<ModelPart> hidden, ModelPart... parts) {
        for (ModelPart part : parts) {
            if (!part.f_233556_) {
                part.f_233556_ = true;
                hidden.add(part);
            }
        }
    }

    private Field layersField;

    /**
     * Takes the first declared field of LivingEntityRenderer whose type is exactly List, and
     * caches it in layersField. Any failure logs the error, sets reflectionFailed and returns
     * null.
     */
    private List<RenderLayer<?, ?>> layers(LivingEntityRenderer<?, ?> renderer) {
        try {
            if (layersField == null) {
                for (Field f : LivingEntityRenderer.class.getDeclaredFields()) {
                    if (f.getType() == List.class) {
                        f.setAccessible(true);
                        layersField = f;
                        break;
                    }
                }
                if (layersField == null) {
                    throw new NoSuchFieldException("LivingEntityRenderer.layers");
                }
            }
            return (List<RenderLayer<?, ?>>) layersField.get(renderer);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.error("Ego-Körper deaktiviert: Zugriff auf die Render-Ebenen fehlgeschlagen", e);
            reflectionFailed = true;
            return null;
        }
    }

    /** Die Rüstungsmodelle liegen als HumanoidModel-Felder der Ebene vor. */
    private final Map<Class<?>, List<Field>> armorModelFields = new IdentityHashMap<>();

    /**
     * Per layer class, collects every field declared on the class or its superclasses (below
     * Object) whose type is a HumanoidModel. The result is cached in armorModelFields, and fields
     * that refuse setAccessible are left out. Values that are null or not a HumanoidModel are
     * skipped by the instanceof test.
     */
    private List<HumanoidModel<?>> armorModels(RenderLayer<?, ?> layer) {
        List<Field> fields = armorModelFields.computeIfAbsent(layer.getClass(), cls -> {
            List<Field> found = new ArrayList<>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (HumanoidModel.class.isAssignableFrom(f.getType())) {
                        try {
                            f.setAccessible(true);
                            found.add(f);
                        } catch (RuntimeException ignored) {
                            // versiegelt
                        }
                    }
                }
            }
            return found;
        });
        List<HumanoidModel<?>> models = new ArrayList<>();
        for (Field f : fields) {
            try {
                if (f.get(layer) instanceof HumanoidModel<?> m) {
                    models.add(m);
                }
            } catch (IllegalAccessException ignored) {
                // bereits gegen Reflexion versiegelt
            }
        }
        return models;
    }
}
