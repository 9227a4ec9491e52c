// Stand-in for the game (Minecraft 1.20.1): the level the client shows, with its entities, biome and sky.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Height from Y -64 up to 320 (sections -4..19), one biome everywhere. */
public class ClientLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();
    public DimensionSpecialEffects effects = new DimensionSpecialEffects(DimensionSpecialEffects.SkyType.NORMAL);
    public Biome biome = new Biome();
    /** Ticks the sky stays lit by a lightning flash. */
    public int skyFlashTime;

    public ClientLevel() {
        super(-64, 384);
    }

    public void addEntity(Entity entity) {
        if (!this.entities.contains(entity)) {
            this.entities.add(entity);
        }
    }

    public void removeEntity(Entity entity) {
        this.entities.remove(entity);
    }

    public Iterable<Entity> m_104735_() {
        return Collections.unmodifiableList(this.entities);
    }

    /** Entities other than {@code except} whose box intersects the area and that pass the filter. */
    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : this.entities) {
            if (entity != except && entity.m_20191_().intersects(area) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public int m_104819_() {
        return this.skyFlashTime;
    }

    public DimensionSpecialEffects m_104583_() {
        return this.effects;
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return Holder.direct(this.biome);
    }

    /** The biome's sky colour times daylight (full well before to well after noon, 0 at night), greyed by rain and thunder. */
    public Vec3 m_171660_(Vec3 pos, float partialTick) {
        float daylight = Mth.m_14036_(Mth.m_14089_(this.m_46490_(partialTick)) * 2.0F + 0.5F, 0.0F, 1.0F);
        float[] c = {(this.biome.skyColor >> 16 & 255) / 255.0F * daylight, (this.biome.skyColor >> 8 & 255) / 255.0F * daylight,
                (this.biome.skyColor & 255) / 255.0F * daylight};
        grey(c, this.m_46722_(partialTick), 0.6F);
        grey(c, this.m_46661_(partialTick), 0.2F);
        return new Vec3(c[0], c[1], c[2]);
    }

    /** Pulls the colour by 0.75 * amount toward its luminance times brightness. */
    private static void grey(float[] c, float amount, float brightness) {
        if (amount > 0.0F) {
            float grey = (c[0] * 0.3F + c[1] * 0.59F + c[2] * 0.11F) * brightness;
            float keep = 1.0F - amount * 0.75F;
            for (int i = 0; i < 3; i++) {
                c[i] = c[i] * keep + grey * (1.0F - keep);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (this.skyFlashTime > 0) {
            this.skyFlashTime--;
        }
    }
}
