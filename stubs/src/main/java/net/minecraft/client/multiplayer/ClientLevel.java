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

    /** All entities. */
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

    /** Sky flash time. */
    public int m_104819_() {
        return this.skyFlashTime;
    }

    /** Dimension effects. */
    public DimensionSpecialEffects m_104583_() {
        return this.effects;
    }

    /** Biome at a position. */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return Holder.direct(this.biome);
    }

    /**
     * Sky colour (0..1 per channel): the biome's sky colour times daylight, which is full from well before noon
     * to well after and 0 at night; rain and thunder pull it toward a darker grey.
     */
    public Vec3 m_171660_(Vec3 pos, float partialTick) {
        float daylight = Mth.m_14036_(Mth.m_14089_(this.m_46490_(partialTick)) * 2.0F + 0.5F, 0.0F, 1.0F);
        float r = (this.biome.skyColor >> 16 & 255) / 255.0F * daylight;
        float g = (this.biome.skyColor >> 8 & 255) / 255.0F * daylight;
        float b = (this.biome.skyColor & 255) / 255.0F * daylight;
        float rain = this.m_46722_(partialTick);
        if (rain > 0.0F) {
            float grey = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.6F;
            float keep = 1.0F - rain * 0.75F;
            r = r * keep + grey * (1.0F - keep);
            g = g * keep + grey * (1.0F - keep);
            b = b * keep + grey * (1.0F - keep);
        }
        float thunder = this.m_46661_(partialTick);
        if (thunder > 0.0F) {
            float grey = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.2F;
            float keep = 1.0F - thunder * 0.75F;
            r = r * keep + grey * (1.0F - keep);
            g = g * keep + grey * (1.0F - keep);
            b = b * keep + grey * (1.0F - keep);
        }
        return new Vec3(r, g, b);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.skyFlashTime > 0) {
            this.skyFlashTime--;
        }
    }
}
