// Stand-in for Minecraft's PermissionProviderCheck, written from this mod's calls.
package net.minecraft.server.permissions;

import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/** A predicate on something that has a permission level (a command source), passing the level to a check. */
public record PermissionProviderCheck<T>(PermissionCheck check, ToIntFunction<T> level) implements Predicate<T> {
    @Override
    public boolean test(T source) {
        return check.check(level.applyAsInt(source));
    }
}
