// Stand-in for Minecraft's PermissionCheck, written from this mod's calls.
package net.minecraft.server.permissions;

/** A test on a command source's permission level (0 = everyone, 2 = game masters, 4 = owners). */
@FunctionalInterface
public interface PermissionCheck {
    boolean check(int permissionLevel);

    /** Passes when the level is at least the given one. */
    static PermissionCheck atLeast(int level) {
        return permissionLevel -> permissionLevel >= level;
    }
}
