// Stand-in for Minecraft's MobEffectInstance, written from this mod's calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** An effect on an entity: which effect, ticks left (-1 = endless), amplifier, ambient and visible flags. */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public boolean endsWithin(int ticks) {
        return !isInfiniteDuration() && duration <= ticks;
    }

    /**
     * Merges a new instance of the same effect into this one: a stronger one takes over, an equal
     * one lasting longer extends it. Returns whether anything changed.
     */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // A stronger instance replaces this one outright even when it is shorter; Minecraft's
        // instance keeps the weaker, longer one hidden and goes back to it when the stronger one
        // ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && longer(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient && changed) {
            ambient = other.ambient;
        }
        if (other.visible != visible && changed) {
            visible = other.visible;
        }
        return changed;
    }

    private static boolean longer(int a, int b) {
        if (a == INFINITE_DURATION) {
            return b != INFINITE_DURATION;
        }
        return b != INFINITE_DURATION && a > b;
    }

    /** Counts one tick down; returns whether the effect is still running. */
    public boolean tickDown() {
        if (isInfiniteDuration()) {
            return true;
        }
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        // Orders by raw duration then amplifier, so an endless (-1) instance sorts first;
        // Minecraft's order also weighs the ambient flag.
        if (duration != other.duration) {
            return Integer.compare(duration, other.duration);
        }
        return Integer.compare(amplifier, other.amplifier);
    }

    @Override
    public String toString() {
        return effect.value() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
