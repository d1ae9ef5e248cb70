/*
 * Enumerates the delivery shapes a spell can take; construction() marks the eight block-building
 * shapes, which SpellTags turns into the "construction" tag.
 */
package com.zenremex.magicka;

public enum SpellShape {
    PROJECTILE, BURST_PROJECTILE, BEAM, SPRAY, CHAIN, TARGETED_EXPLOSION, TARGETED_ZONE,
    NOVA, PLATFORM, PILLAR, WALL, BRIDGE, STAIR, RAMP, SPIKE, GROWTH, DIRECT_TARGET, DASH, SUMMON_OBJECT, MINE;

    public boolean construction() {
        return switch (this) {
            case PLATFORM, PILLAR, WALL, BRIDGE, STAIR, RAMP, SPIKE, GROWTH -> true;
            default -> false;
        };
    }
}
