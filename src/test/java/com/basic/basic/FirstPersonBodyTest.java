package com.basic.basic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/** The job "first-person body": the own body drawn at AFTER_ENTITIES instead of the hands, the camera at its head. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class FirstPersonBodyTest {

    @TempDir
    static Path gameDir;
    Minecraft mc;
    LocalPlayer p;
    boolean handCanceled;

    @BeforeAll
    void start() {
        mc = Main.start(96, 64, gameDir);
        p = mc.f_91074_;
        // Only the player is left, so a frame's last batch holds just what is drawn of it.
        List<Entity> others = new ArrayList<>();
        mc.f_91073_.m_104735_().forEach(others::add);
        others.remove(p);
        others.forEach(mc.f_91073_::removeEntity);
        // No shake, bobbing or lean: the camera stays at the eyes, level.
        BasicMod.Config.ENABLED.set(false);
        MinecraftForge.EVENT_BUS.register(this);
    }

    @BeforeEach
    void stand() {
        p.swimming = false;
        p.updatePose();
        p.swimAmount = p.swimAmountO = 0;
        p.setPos(0.5, 64, 0.5);
        p.m_146922_(0);
        p.m_146926_(0);
        p.f_20883_ = 0;
        p.setOldPosAndRot();
        p.mainHand = new ItemStack(Items.TORCH);
        p.wearsArmor = true;
        ModList.get().removeLoaded("firstperson");
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    void hand(RenderHandEvent event) {
        handCanceled = event.isCanceled();
    }

    List<float[]> frame(CameraType type) {
        mc.f_91066_.cameraType = type;
        mc.renderFrame(1F);
        return mc.m_91269_().m_110104_().lastDrawn();
    }

    static int first(List<float[]> vertices, Predicate<float[]> test) {
        return vertices.indexOf(vertices.stream().filter(test).findFirst().orElse(null));
    }

    @Test
    void aBodyFrameDrawsTorsoAndLegsWithoutHeadInPlaceOfTheHandsAndPutsTheRendererBack() {
        PlayerModel<?> model = (PlayerModel<?>) ((LivingEntityRenderer<?, ?>) mc.m_91290_().m_114382_(p)).m_7200_();
        // A part hidden before stays hidden after.
        model.f_102809_.f_233556_ = true;
        List<float[]> before = frame(CameraType.THIRD_PERSON_BACK);
        List<float[]> body = frame(CameraType.FIRST_PERSON);
        assertTrue(handCanceled);
        // Level view: y + 1.62 is the height above the feet; the head would reach 1.9.
        DoubleSummaryStatistics h = body.stream().mapToDouble(v -> v[1] + 1.62).summaryStatistics();
        assertTrue(h.getMin() < 0.1 && h.getMax() > 1.3 && h.getMax() < 1.6, h.toString());
        // The arms (skin: red over blue) come before the grey armour layer.
        int arms = first(body, v -> v[3] > v[5]);
        assertTrue(arms >= 0 && arms < first(body, v -> v[3] == v[4] && v[4] == v[5]));
        assertFalse(before.isEmpty());
        assertArrayEquals(before.toArray(), frame(CameraType.THIRD_PERSON_BACK).toArray());
        model.f_102809_.f_233556_ = false;
    }

    @Test
    void aHeldMapKeepsTheHandsAndTheFirstPersonModTurnsTheBodyOff() {
        p.mainHand = new ItemStack(Items.f_42573_);
        assertFalse(frame(CameraType.FIRST_PERSON).isEmpty());
        assertFalse(handCanceled);
        p.mainHand = ItemStack.f_41583_;
        ModList.get().addLoaded("firstperson");
        assertTrue(frame(CameraType.FIRST_PERSON).isEmpty());
        assertFalse(handCanceled);
    }

    /** How far the camera got past the eyes toward +Z (the way the body faces). */
    double forward() {
        frame(CameraType.FIRST_PERSON);
        return mc.f_91063_.m_109153_().m_90583_().f_82481_ - p.m_20299_(1F).f_82481_;
    }

    @Test
    void swimmingMovesTheCameraTowardTheHeadUntilABlock() {
        p.swimming = true;
        p.updatePose();
        p.swimAmount = p.swimAmountO = 1;
        assertTrue(forward() > 0.45);
        BlockPos wall = new BlockPos(0, 64, 1);
        mc.f_91073_.setBlock(wall, Blocks.STONE.m_49966_());
        double blocked = forward();
        mc.f_91073_.setBlock(wall, Blocks.AIR.m_49966_());
        // The face is 0.5 ahead of the eyes; the camera stops at least 0.1 before it.
        assertTrue(blocked > 0.2 && blocked < 0.4, "" + blocked);
    }
}
