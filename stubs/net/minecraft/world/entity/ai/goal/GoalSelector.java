// Stand-in for Minecraft's GoalSelector, written from this mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A mob's goals by priority. Each tick: running goals that cannot continue stop; then, by priority,
 * goals that can be used start if their flags are free (or held by a less urgent interruptable goal,
 * which stops); then every running goal ticks.
 */
public class GoalSelector {
    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
        availableGoals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.getGoal() == goal && wrapped.isRunning()) {
                wrapped.stop();
                release(wrapped);
            }
        }
        availableGoals.removeIf(wrapped -> wrapped.getGoal() == goal);
    }

    public void removeAllGoals() {
        for (WrappedGoal wrapped : availableGoals) {
            wrapped.stop();
        }
        availableGoals.clear();
        lockedFlags.clear();
    }

    /** Internal hook: the goals, lowest priority number first. */
    public List<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    /** Internal hook: the goals running now. */
    public List<Goal> getRunningGoals() {
        List<Goal> running = new ArrayList<>();
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning()) {
                running.add(wrapped.getGoal());
            }
        }
        return running;
    }

    public void tick() {
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.isRunning() && !wrapped.getGoal().canContinueToUse()) {
                wrapped.stop();
                release(wrapped);
            }
        }
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.isRunning() || !flagsAvailable(wrapped) || !wrapped.getGoal().canUse()) {
                continue;
            }
            for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null && holder != wrapped) {
                    holder.stop();
                    release(holder);
                }
                lockedFlags.put(flag, wrapped);
            }
            wrapped.start();
        }
        // In this stub every running goal ticks on every call, and requiresUpdateEveryTick is
        // never read; Minecraft uses it to tick the other goals less often.
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.isRunning()) {
                wrapped.getGoal().tick();
            }
        }
    }

    private boolean flagsAvailable(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(wrapped)) {
                return false;
            }
        }
        return true;
    }

    private void release(WrappedGoal wrapped) {
        lockedFlags.values().removeIf(holder -> holder == wrapped);
    }
}
