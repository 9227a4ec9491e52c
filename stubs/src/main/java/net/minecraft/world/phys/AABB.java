// Stand-in for the game (Minecraft 1.20.1): an axis-aligned box.
package net.minecraft.world.phys;

/**
 * No equals or hashCode is defined here, so two boxes with the same bounds are unequal unless they
 * are the same object, whereas the game's AABB compares the six bounds.
 */
public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    /** Corners in any order; the box is normalised to min/max. */
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    public double m_82362_() {
        return this.f_82291_ - this.f_82288_;
    }

    public double m_82376_() {
        return this.f_82292_ - this.f_82289_;
    }

    public double m_82385_() {
        return this.f_82293_ - this.f_82290_;
    }

    public AABB m_82386_(double dx, double dy, double dz) {
        return new AABB(this.f_82288_ + dx, this.f_82289_ + dy, this.f_82290_ + dz,
                this.f_82291_ + dx, this.f_82292_ + dy, this.f_82293_ + dz);
    }

    public AABB m_82383_(Vec3 offset) {
        return this.m_82386_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
    }

    /** True when the boxes overlap with a volume (touching faces do not count). */
    public boolean intersects(AABB other) {
        return this.f_82288_ < other.f_82291_ && this.f_82291_ > other.f_82288_
                && this.f_82289_ < other.f_82292_ && this.f_82292_ > other.f_82289_
                && this.f_82290_ < other.f_82293_ && this.f_82293_ > other.f_82290_;
    }

    @Override
    public String toString() {
        return "AABB[" + this.f_82288_ + ", " + this.f_82289_ + ", " + this.f_82290_ + " -> "
                + this.f_82291_ + ", " + this.f_82292_ + ", " + this.f_82293_ + "]";
    }
}
