/*
 * Keeps per-level saved data for spell-built structures and advances queued builds on each server
 * level tick. start queues a Build holding a Plan whose start point and heading are fixed at cast
 * time. tick asks the plan for positions in batches on the spell's interval and hands each one to
 * WorldPlacement. It then fills the new block entity's lifetime and integrity and adds the
 * position to the Construction record under the build id. Every 20 game ticks, tick drops recorded
 * positions whose block entity no longer carries that id, and removes empty records. Only the
 * structures map is saved and loaded; queued builds live in memory only.
 */
package com.zenremex.magicka;

import com.zenremex.magicka.enemy.MagicEnemies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

// Builds magical constructions piece by piece from a Plan and tracks them;
// every placed block records its construction id.
public final class MagicConstructionManager extends SavedData {
    /**
     * Record of one built structure. id equals the build id stamped into each placed block, and
     * root is the first position placed. blocks grows as pieces land and shrinks in the periodic
     * sweep, and expires holds the latest block expiry seen.
     */
    public static final class Construction {
        public final UUID id, owner;
        public final String type;
        public final BlockPos root;
        public final Set<BlockPos> blocks = new HashSet<>();
        public long expires;
        public float integrity;
        Construction(UUID id, UUID owner, String type, BlockPos root, long expires, float integrity) {
            this.id = id;
            this.owner = owner;
            this.type = type;
            this.root = root;
            this.expires = expires;
            this.integrity = integrity;
        }
    }
    /**
     * Keyed by build id; this map is the only state written by save().
     */
    private final Map<UUID, Construction> structures = new HashMap<>();
    /**
     * Builds still placing pieces; tick removes finished or orphaned ones. Not persisted, so a
     * reload drops unfinished builds.
     */
    private final List<Build> builds = new ArrayList<>();
    /**
     * When set, builds created by start are instant: they place their whole plan in one tick and
     * are ignored by stop. The flag is static, so it applies to every level.
     */
    static boolean instantBuilds;
    /**
     * attempts is a one-element array so the immutable record can carry the mutable index of the
     * next plan slot. impaled holds ids of entities already struck, so each entity is impaled at
     * most once per build.
     */
    private record Build(UUID id, UUID owner, SpellDefinition spell, Plan plan,
            long started, boolean self, boolean instant, int[] attempts,
            Set<UUID> impaled) {}

    /**
     * Stored under magicka:constructions, with the compound tag converted through load and save.
     */
    private static final SavedDataType<MagicConstructionManager> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("magicka", "constructions"),
            MagicConstructionManager::new,
            CompoundTag.CODEC.xmap(MagicConstructionManager::load, MagicConstructionManager::save));
    /**
     * Returns the level's existing instance, or registers a new empty one on first use.
     */
    public static MagicConstructionManager get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Package-private lookup; null for an unknown id.
     */
    Construction structure(UUID id) { return structures.get(id); }
    /**
     * Read-only view backed by the live map, so it reflects later additions and removals.
     */
    public Collection<Construction> structures() {
        return Collections.unmodifiableCollection(structures.values());
    }

    /**
     * Does nothing when construction is disabled in config or the player already owns two queued
     * builds. The Plan is built here, so its start and heading come from the caster's position and
     * aim at cast time.
     */
    public static void start(ServerPlayer player, SpellDefinition spell, boolean self, Vec3 point) {
        if (!MagicConfig.CONSTRUCTION.get()) return;
        MagicConstructionManager manager = get(player.level());
        // Counts every queued build of this owner, instant ones included.
        if (manager.builds.stream().filter(b -> b.owner.equals(player.getUUID())).count() >= 2) return;
        manager.builds.add(new Build(UUID.randomUUID(), player.getUUID(), spell,
                new Plan(player, spell, self, point), player.level().getGameTime(), self,
                instantBuilds, new int[]{0}, new HashSet<>()));
    }

    /**
     * Cancels this player's non-instant builds started at or after the given game time; older
     * builds and instant builds keep going.
     */
    static void stop(ServerPlayer player, long since) {
        get(player.level()).builds.removeIf(b -> b.owner.equals(player.getUUID())
                && !b.instant && b.started >= since);
    }

    // Start position and heading are captured at cast time; next() yields each
    // placement position, turning with the caster's yaw.
    public static final class Plan {
        public final BlockPos start;
        public final SpellShape shape;
        private final SpellDefinition spell;
        /**
         * Moving position for STAIR, RAMP and BRIDGE. next advances it on every call, so those
         * shapes rely on next being called once per index, in ascending order.
         */
        private BlockPos cursor;
        private Direction direction;
        /**
         * Tracked heading that follows the caster's yaw by at most 35 degrees per next call.
         */
        private float yaw;
        /**
         * Used for spike growth and impale pushback; spike() replaces the value set in the
         * constructor.
         */
        private Vec3 heading;
        /**
         * Precomputed positions for spike and template plans; null otherwise, in which case next
         * derives each position from the shape.
         */
        public final List<BlockPos> template;
        /**
         * Number of spike cells in the main run before any branches; stays 0 for other plans.
         */
        public int mainLength;
        /**
         * Order matters: direction must be set before spike() runs, because spike falls back to
         * spikeStart with it, and heading must be assigned before spike overwrites it.
         */
        public Plan(Player player, SpellDefinition spell, boolean self, Vec3 suppliedPoint) {
            this.spell = spell;
            // SUMMON_OBJECT is built as a PILLAR.
            this.shape = spell.shape() == SpellShape.SUMMON_OBJECT ? SpellShape.PILLAR : spell.shape();
            yaw = player.getYRot();
            direction = Direction.fromYRot(yaw);
            BlockHitResult hit = SpellAim.hit(player);
            Vec3 origin = suppliedPoint == null ? SpellRuntime.origin(player, spell.origin()) : suppliedPoint;
            // The first matching case picks the start: under_caster, then spike from the feet,
            // feet, self or under-target or growth, a hit block face (unless aiming at a point),
            // else the origin point.
            if (spell.construction().has("under_caster")) {
                int width = SpellDefinition.integer(spell.construction(), "width", 1, 1, 5);
                // Width 3 gives width/2 = 1, so the start sits one block behind and one block
                // counter-clockwise of the block under the feet. A platform laid forward and
                // clockwise from it is then centred across the caster.
                start = player.blockPosition().below()
                        .relative(direction.getOpposite(), width / 2)
                        .relative(direction.getCounterClockWise(), width / 2);
            } else if (shape == SpellShape.SPIKE && spell.origin() == OriginMode.CASTER_FEET) {
                start = spikeStart(player, direction);
            } else if (spell.origin() == OriginMode.CASTER_FEET) {
                start = player.blockPosition().relative(direction);
            } else if (self || spell.origin() == OriginMode.UNDER_TARGET || shape == SpellShape.GROWTH) {
                start = BlockPos.containing(self ? player.position() : origin);
            } else if (hit.getType() == HitResult.Type.BLOCK && spell.origin() != OriginMode.AIM_POINT) {
                start = hit.getBlockPos().relative(hit.getDirection());
            } else start = BlockPos.containing(origin);
            cursor = start;
            Vec3 look = player.getLookAngle();
            Vec3 flat = new Vec3(look.x, 0, look.z);
            // An upward or level look is kept as it is. A downward look is flattened to
            // horizontal, or replaced by the facing direction when looking almost straight down
            // (flat length squared at most 1e-4).
            heading = look.y >= 0 ? look
                    : flat.lengthSqr() > 1.0e-4 ? flat.normalize() : Vec3.atLowerCornerOf(direction.getUnitVec3i());
            template = shape == SpellShape.SPIKE ? spike(player, self, heading)
                    : spell.construction().has("template")
                            ? structure(player, SpellDefinition.string(spell.construction(), "template", "wall"), self)
                            : null;
        }
        public int limit() {
            // Example: budget 20 with a 12-cell template gives 12 placements; without a template
            // the budget alone limits the build.
            return template == null ? spell.budget() : Math.min(spell.budget(), template.size());
        }
        public Vec3 heading() { return heading; }

        /**
         * Takes the first replaceable cell in front of the feet at heights 0 to 2; if none is
         * free, falls back to two blocks above the feet without checking it.
         */
        private static BlockPos spikeStart(Player player, Direction direction) {
            BlockPos front = player.blockPosition().relative(direction);
            for (int up = 0; up < 3; up++)
                if (WorldPlacement.replaceable(player.level().getBlockState(front.above(up)), true))
                    return front.above(up);
            return player.blockPosition().above(2);
        }

        /**
         * First climbs up to 3 blocks while the cell is blocked, then drops up to 3 while both the
         * cell and the one below are replaceable. Example: air with solid ground three below moves
         * down twice and rests on the ground. With no ground within reach, the result still
         * floats.
         */
        private static BlockPos ground(Level level, BlockPos pos) {
            int raised = 0;
            while (raised < 3 && !WorldPlacement.replaceable(level.getBlockState(pos), true)) {
                pos = pos.above();
                raised++;
            }
            int lowered = 0;
            while (lowered < 3 && WorldPlacement.replaceable(level.getBlockState(pos), true)
                    && WorldPlacement.replaceable(level.getBlockState(pos.below()), true)) {
                pos = pos.below();
                lowered++;
            }
            return pos;
        }

        /**
         * reach is 2 for wall, 3 for redoubt and slope, and 0 for other kinds. Reach-0 kinds, and
         * walls cast while looking up past 45 degrees, use the caster's feet as origin.
         */
        private static List<BlockPos> structure(Player player, String kind, boolean self) {
            if (kind.equals("custom")) return sculpture(player, self);
            Vec3 forward = Vec3.directionFromRotation(0, player.getYRot());
            Vec3 feet = Vec3.atCenterOf(player.blockPosition());
            int reach = switch (kind) { case "wall" -> 2; case "redoubt", "slope" -> 3; default -> 0; };
            if (reach == 0 || kind.equals("wall") && player.getXRot() < -45)
                return template(player, kind, feet, forward);
            // Aimed builds anchor where the caster points, settled onto nearby ground.
            BlockHitResult hit = SpellAim.hit(player);
            // The anchor is the cell beside the aimed face, or reach blocks ahead of the feet when
            // self-cast or nothing was hit. After ground-settling, the origin is moved back by
            // reach, so shapes measured forward from the origin reach the anchor.
            BlockPos anchor = self || hit.getType() != HitResult.Type.BLOCK
                    ? BlockPos.containing(feet.add(forward.scale(reach)))
                    : hit.getBlockPos().relative(hit.getDirection());
            return template(player,
                    kind, Vec3.atCenterOf(ground(player.level(), anchor)).subtract(forward.scale(reach)),
                    forward);
        }

        // The custom shape is a 5x5x5 voxel pattern relative to the
        // player's facing. Solid cells become structure; empty cells are left.
        private static List<BlockPos> sculpture(Player player, boolean self) {
            long[] bits = ShapePattern.of(player);
            Direction facing = Direction.fromYRot(player.getYRot());
            Vec3 forward = Vec3.directionFromRotation(0, player.getYRot());
            Vec3 feet = Vec3.atCenterOf(player.blockPosition());
            BlockHitResult hit = SpellAim.hit(player);
            // Aiming counts only when not self-cast and the hit lies within 12 blocks of the eyes
            // (144 is 12 squared). Otherwise the anchor is ground-settled four blocks ahead of the
            // feet.
            boolean aimed = !self && hit.getType() == HitResult.Type.BLOCK
                    && hit.getLocation().distanceToSqr(player.getEyePosition()) <= 144;
            BlockPos anchor = aimed ? hit.getBlockPos().relative(hit.getDirection())
                    : ground(player.level(), BlockPos.containing(feet.add(forward.scale(4))));
            // Subtracting half turns pattern x and z from 0..4 into offsets -2..2, centring the
            // footprint on the anchor; y grows upward from the anchor.
            int half = 2;
            ArrayList<BlockPos> out = new ArrayList<>();
            for (int y = 0; y < 5; y++) for (int z = 0; z < 5; z++) for (int x = 0; x < 5; x++)
                if (ShapePattern.filled(bits, x, y, z))
                    out.add(anchor.above(y).relative(facing, z - half).relative(facing.getClockWise(), x - half));
            // Lowest layer first, then nearest to the anchor, so pieces placed in list order rise
            // layer by layer, each spreading outward.
            out.sort(Comparator.comparingInt(Vec3i::getY)
                    .thenComparingInt(cell -> cell.distManhattan(anchor)));
            return List.copyOf(out);
        }

        // Prefab shapes laid out around the supplied origin, oriented along forward.
        public static List<BlockPos> template(Player player, String kind, Vec3 origin, Vec3 forward) {
            Level level = player.level();
            ArrayList<BlockPos> out = new ArrayList<>();
            // Looking up past 45 degrees turns a wall into a tent.
            if (kind.equals("wall") && player.getXRot() < -45) kind = "tent";
            // right is forward turned 90 degrees in the horizontal plane.
            Vec3 right = new Vec3(-forward.z, 0, forward.x);
            // Band thickness grows with the axis-sum so diagonal shapes stay gapless.
            double across = Math.abs(forward.x) + Math.abs(forward.z);
            double pitch = player.getXRot();
            // Walls and redoubts test only the origin's layer, then raise a column from each
            // footprint cell; other kinds test layers -1 to 5.
            boolean columns = kind.equals("wall") || kind.equals("redoubt");
            BlockPos center = BlockPos.containing(origin);
            // The search box spans 15 by 15 cells around the centre, so no shape can reach past 7
            // blocks horizontally.
            for (int dy = columns ? 0 : -1; dy <= (columns ? 0 : 5); dy++)
                for (int dx = -7; dx <= 7; dx++)
                    for (int dz = -7; dz <= 7; dz++) {
                        BlockPos cell = center.offset(dx, dy, dz);
                        Vec3 v = Vec3.atCenterOf(cell).subtract(origin);
                        double along = v.x * forward.x + v.z * forward.z;
                        double sideways = v.x * right.x + v.z * right.z;
                        double rise = v.y;
                        boolean inside = switch (kind) {
                            // Example facing +z: across is 1, so along must lie in [1.5, 2.5),
                            // which is the single row two blocks ahead. Sideways within 2.5 makes
                            // it five cells wide.
                            case "wall" -> along - 2 >= -across / 2 && along - 2 < across / 2 && Math.abs(sideways) <= 2.5;
                            case "redoubt" -> {
                                // Half ring in front of the origin.
                                double ax = Math.abs(v.x), az = Math.abs(v.z);
                                // walk is the distance from the origin to the nearest point of the
                                // cell's square, and rim is the distance to its farthest corner.
                                // walk < 3 with rim >= 3 keeps the cells a radius-3 circle passes
                                // through, and along >= -.5 keeps the front half.
                                double walk = Math.hypot(Math.max(ax - .5, 0), Math.max(az - .5, 0));
                                double rim = Math.hypot(ax + .5, az + .5);
                                yield along >= -.5 && walk < 3 && rim >= 3;
                            }
                            case "slope" -> {
                                // Axis-aligned example: t must be 0 or 1, so at rise 0 the cells
                                // sit at along 3 and 4, and at rise 4 at along -1 and 0. The band
                                // is two cells deep and climbs back toward the origin over five
                                // layers.
                                double t = along + rise - 3;
                                yield t >= -.5 && t < across + .5 && Math.abs(sideways) <= 2.5 && rise > -.5 && rise < 4.5;
                            }
                            case "tent" -> {
                                // Axis-aligned example: t must be -1 or 0. This gives a roof two
                                // cells thick whose ridge is at rise 4 over the centre line,
                                // falling one per block sideways to rise 0 at 4 blocks out, five
                                // blocks long.
                                double t = rise + Math.abs(sideways) - 4;
                                yield t >= -.5 - across && t < .5 && Math.abs(along) <= 2.5
                                        && Math.abs(sideways) <= 4.5 && rise > -.5;
                            }
                            case "slab" -> {
                                // Looking up past 30 degrees puts a 5x5 roof three above the
                                // origin. Looking down past 50 puts a floor one below the origin.
                                // Otherwise the floor is one below and centred three blocks ahead.
                                boolean vertical = pitch < -30 || pitch > 50;
                                yield Math.abs(rise - (pitch < -30 ? 3 : -1)) < .5
                                        && Math.abs(along - (vertical ? 0 : 3)) <= 2.5 && Math.abs(sideways) <= 2.5;
                            }
                            default -> false;
                        };
                        if (!inside) continue;
                        if (columns) {
                            // Each footprint cell is ground-settled on its own, so the columns
                            // follow uneven terrain.
                            BlockPos floor = ground(level, cell);
                            // Walls stand three blocks tall, redoubts two, on the ground.
                            for (int up = 0; up < (kind.equals("wall") ? 3 : 2); up++)
                                out.add(floor.above(up));
                        } else out.add(cell);
                    }
            // Sorted bottom-up, then nearest first. The LinkedHashSet removes positions produced
            // twice, such as columns settling onto the same cells, and keeps the first occurrence
            // in order.
            out.sort(Comparator.comparingInt(Vec3i::getY)
                    .thenComparingDouble(p -> Vec3.atCenterOf(p).subtract(origin).horizontalDistanceSqr()));
            return List.copyOf(new LinkedHashSet<>(out));
        }

        // Tilt a direction by a random angle between min and max towards a
        // random perpendicular side.
        private static Vec3 tilt(Vec3 axis, RandomSource random, double min, double max) {
            // The cross product with a random Gaussian vector gives a direction perpendicular to
            // the axis, drawn again while nearly parallel (length squared below .001).
            Vec3 side = Vec3.ZERO;
            while (side.lengthSqr() < .001) side = axis.cross(new Vec3(random.nextGaussian(),
                    random.nextGaussian(), random.nextGaussian()));
            // Angle in radians: for example, 0 to .4 tilts by up to about 23 degrees.
            double angle = min + random.nextDouble() * (max - min);
            // Since side is perpendicular, cos along the axis plus sin along the side is the axis
            // rotated by exactly that angle.
            return axis.normalize().scale(Math.cos(angle))
                    .add(side.normalize().scale(Math.sin(angle))).normalize();
        }

        // Step block by block along a ray, always moving on the axis whose next
        // boundary is nearest, so there are no diagonal cuts and no gaps.
        private static void walk(Level level, BlockPos from, Vec3 direction, int steps, List<BlockPos> out) {
            // crossed counts the cell boundaries passed on each axis. From the start cell's
            // centre, the next boundary on an axis lies at (0.5 + crossed) / |component| along the
            // ray. Example for (1, .5, 0): x is at 0.5 and y at 1.0, so step x; then x is at 1.5
            // and y at 1.0, so step y.
            int[] crossed = new int[3];
            BlockPos cursor = from;
            for (int i = 0; i < steps; i++) {
                Direction.Axis next = null;
                for (Direction.Axis axis : Direction.Axis.values()) {
                    double d = Math.abs(direction.get(axis));
                    if (d < 1.0e-4) continue;
                    if (next == null || (.5 + crossed[axis.ordinal()]) / d
                            < (.5 + crossed[next.ordinal()]) / Math.abs(direction.get(next)))
                        next = axis;
                }
                // If every component is near zero, the walk goes straight up.
                if (next == null) next = Direction.Axis.Y;
                crossed[next.ordinal()]++;
                cursor = cursor.relative(Direction.fromAxisAndDirection(next,
                        direction.get(next) >= 0 ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE));
                // Stops at solid terrain or at a cell already taken.
                if (out.contains(cursor) || !WorldPlacement.replaceable(level.getBlockState(cursor), true)) return;
                // out is shared with the caller, so a branch also stops where it meets the main
                // run or another branch.
                out.add(cursor);
            }
        }

        // A jagged spike with up to two side branches.
        private List<BlockPos> spike(Player player, boolean self, Vec3 look) {
            RandomSource random = player.getRandom();
            Level level = player.level();
            BlockHitResult hit = SpellAim.hit(player);
            BlockPos from;
            // The hit face is used only when the cell in front of it can take a block; otherwise
            // the spike starts beside the caster.
            if (!self && hit.getType() == HitResult.Type.BLOCK
                    && WorldPlacement.replaceable(level.getBlockState(hit.getBlockPos().relative(hit.getDirection())), true)) {
                // Aimed at a block: the spike grows out of the hit face.
                from = hit.getBlockPos().relative(hit.getDirection());
                // The spike leans up to .4 radians away from the face normal.
                heading = tilt(Vec3.atLowerCornerOf(hit.getDirection().getUnitVec3i()), random, 0, .4);
            } else {
                from = spikeStart(player, direction);
                // From the caster, it follows the look with at most .12 radians of jitter.
                heading = tilt(look, random, 0, .12);
            }
            int budget = spell.budget();
            ArrayList<BlockPos> cells = new ArrayList<>();
            cells.add(from);
            // The main run takes budget*2/3 - 1 plus 0..budget/3 steps. Budget 12 gives 7 to 11
            // steps after the base cell, unless terrain stops it sooner.
            walk(level, from, heading, budget * 2 / 3 - 1 + random.nextInt(budget / 3 + 1), cells);
            // Branches start from the main run only.
            mainLength = cells.size();
            // Zero to two branches.
            int branches = random.nextInt(3);
            // Branches need a main run longer than 3 and room left in the budget. Each starts from
            // main cell 2 or later and runs 2 to 4 cells, capped by the remaining budget.
            while (branches-- > 0 && mainLength > 3 && cells.size() < budget) {
                // Branches tilt well away from the heading.
                walk(level, cells.get(2 + random.nextInt(mainLength - 2)),
                        tilt(heading, random, .6, 1.1), Math.min(budget - cells.size(), 2 + random.nextInt(3)), cells);
            }
            return List.copyOf(cells);
        }

        /**
         * Before each position, the tracked yaw turns toward the caster's current yaw by at most
         * 35 degrees, so turning during a build bends the shape gradually. Template plans return
         * their listed cells and null past the end. Index 0 is the start for every shape except
         * GROWTH.
         */
        public BlockPos next(Player player, int index) {
            float difference = Mth.wrapDegrees(player.getYRot() - yaw);
            yaw += Mth.clamp(difference, -35, 35);
            direction = Direction.fromYRot(yaw);
            if (template != null) return index < template.size() ? template.get(index) : null;
            if (index == 0 && shape != SpellShape.GROWTH) return start;
            int width = SpellDefinition.integer(spell.construction(), "width", 1, 1, 5);
            return switch (shape) {
                case PILLAR -> start.above(index);
                case PLATFORM -> {
                    // An under-target platform stacks upward instead.
                    if (spell.origin() == OriginMode.UNDER_TARGET) yield start.above(index);
                    // Rows snake back and forth. Width 3: index 3 is row 1, column 0, side 2;
                    // index 4 is side 1, so odd rows run back toward the start.
                    int row = index / width;
                    int column = index % width;
                    int side = row % 2 == 0 ? column : width - 1 - column;
                    yield start.relative(direction, row).relative(direction.getClockWise(), side);
                }
                case WALL -> {
                    // Columns of height blocks, filled upward and downward in turn. Height 3:
                    // index 3 is the top of column 1 and index 5 its bottom.
                    int height = SpellDefinition.integer(spell.construction(), "height", 3, 1, 5);
                    int column = index / height;
                    int vertical = column % 2 == 0 ? index % height : height - 1 - index % height;
                    yield start.relative(direction.getClockWise(), column).above(vertical);
                }
                case GROWTH -> {
                    // Indices 0 to 2 stack three high on side 0, 3 to 5 on side 1, and so on
                    // around the four sides; from index 12 the positions repeat.
                    int side = (index / 3) % 4;
                    int layer = index % 3;
                    yield start.relative(Direction.from2DDataValue(side), 1).above(layer);
                }
                case STAIR, RAMP -> {
                    // The run is 3 when level or looking down, 2 when looking up more than 12
                    // degrees. Indices that are multiples of the run step up and the others step
                    // forward, so run 3 gives forward, forward, up.
                    int run = player.getXRot() > -12 ? 3 : 2;
                    cursor = index % run == 0 ? cursor.above() : cursor.relative(direction);
                    yield cursor;
                }
                case BRIDGE -> {
                    // Every third index steps up when looking up past 25 degrees or down when
                    // looking down past 25; all other steps go forward.
                    if (player.getXRot() < -25 && index % 3 == 0) cursor = cursor.above();
                    else if (player.getXRot() > 25 && index % 3 == 0) cursor = cursor.below();
                    else cursor = cursor.relative(direction);
                    yield cursor;
                }
                // Any other shape is a straight line forward along the current direction.
                default -> start.relative(direction, index);
            };
        }
    }

    /**
     * Strikes each living entity in the cell except the caster and those canHarm rejects. Instant
     * builds deal 1.5 times the damage. The last argument to hurt is true when the target is
     * frozen or brittle. Chill and push apply even when damage is 0.
     */
    private static void impale(ServerPlayer player, Build build, BlockPos pos) {
        double damage = EffectGraph.number(build.spell.construction(), "impale_damage", 0);
        // The push runs along the plan heading, 1.1 strong for instant builds and .7 otherwise,
        // with .25 added upward.
        Vec3 push = build.plan.heading().scale(build.instant ? 1.1 : .7).add(0, .25, 0);
        for (LivingEntity entity : player.level().getEntitiesOfClass(
                LivingEntity.class, new AABB(pos), LivingEntity::isAlive)) {
            if (entity == player || !EffectGraph.canHarm(player, entity)
                    || !build.impaled.add(entity.getUUID())) continue;
            if (damage > 0)
                MagicEnemies.hurt(entity, player.damageSources().indirectMagic(player, player),
                        (float) (build.instant ? damage * 1.5 : damage), player, build.spell,
                        MagicStatuses.has(entity, MagicStatuses.Status.FROZEN)
                                || MagicStatuses.has(entity, MagicStatuses.Status.BRITTLE));
            MagicStatuses.apply(entity, MagicStatuses.Status.CHILLED, 60, 1);
            entity.push(push.x, push.y, push.z);
            entity.syncVelocity = true;
        }
    }

    /**
     * Unknown material names fall back to the earth block.
     */
    public static Block material(SpellDefinition spell) {
        return switch (spell.material()) {
            case "arcane" -> MagicBlocks.ARCANE.get();
            case "ice" -> MagicBlocks.ICE.get();
            case "root" -> MagicBlocks.ROOT.get();
            case "copper" -> MagicBlocks.COPPER.get();
            default -> MagicBlocks.EARTH.get();
        };
    }

    /**
     * For each build, the owner is looked up in the player list, then through SpellRuntime.owner.
     * The build is dropped when the owner is missing, dead or in another level. Non-instant builds
     * act only when the time since start is a multiple of the interval; for example, interval 5
     * acts at 0, 5, 10 ticks.
     */
    private void tick(ServerLevel level) {
        Iterator<Build> iterator = builds.iterator();
        while (iterator.hasNext()) {
            Build build = iterator.next();
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(build.owner);
            if (player == null) player = SpellRuntime.owner(level, build.owner);
            if (player == null || !player.isAlive() || player.level() != level) {
                iterator.remove();
                continue;
            }
            if (!build.instant && (level.getGameTime() - build.started) % build.spell.interval() != 0) continue;
            // Instant builds place the whole plan in one tick.
            int limit = build.plan.limit();
            // Batch size is read from construction config and kept between 1 and 64.
            int steps = build.instant ? limit
                    : SpellDefinition.integer(build.spell.construction(), "batch", 1, 1, 64);
            // attempts counts indices consumed, including failed placements, so a blocked cell is
            // skipped, never retried.
            for (int step = 0; step < steps && build.attempts[0] < limit; step++) {
                int index = build.attempts[0]++;
                BlockPos pos = build.plan.next(player, index);
                // The end of a template completes the build.
                if (pos == null) { build.attempts[0] = limit; break; }
                if (build.plan.shape == SpellShape.SPIKE) {
                    // Spike cells that have become occupied are skipped. Impaling happens before
                    // the block is placed into the entity's cell.
                    if (!WorldPlacement.replaceable(level.getBlockState(pos), true)) continue;
                    impale(player, build, pos);
                }
                // root stays the build's first placed position; for that first piece it is the
                // position itself.
                Construction existing = structures.get(build.id);
                BlockPos root = existing == null ? pos : existing.root;
                // Only the first piece of a floating spell with a non-permanent material can
                // become an air anchor, and only when no neighbour in a loaded chunk is non-air.
                // It is then built from arcane blocks with arcane lifetime.
                boolean airAnchor = existing == null && build.spell.floating()
                        && !hasSupport(level, pos) && !MagicConfig.permanent(build.spell.material());
                boolean tesla = build.spell.delivery().has("tesla");
                // Tesla builds end with a coil as the final piece.
                Block block = airAnchor ? MagicBlocks.ARCANE.get()
                        : tesla && index == build.plan.limit() - 1
                                ? MagicBlocks.COIL.get() : material(build.spell);
                boolean spike = build.plan.shape == SpellShape.SPIKE;
                boolean template = build.plan.template != null;
                boolean push = build.plan.shape == SpellShape.PILLAR
                        || build.spell.origin() == OriginMode.UNDER_TARGET
                        || build.self || spike || template;
                // Both flags are passed straight to placeBlock. On failure the index stays
                // consumed and the loop moves on.
                if (!WorldPlacement.placeBlock(player, pos, block.defaultBlockState(), build.id, root,
                        build.spell.floating() || spike || template, push, null)) continue;
                // Assumes a successful placeBlock left a magic block entity at pos.
                MagicBlocks.MagicBlockEntity data = (MagicBlocks.MagicBlockEntity) level.getBlockEntity(pos);
                int defaultLife = switch (build.spell.material()) {
                    case "ice" -> MagicConfig.ICE_LIFE.get();
                    case "root" -> MagicConfig.ROOT_LIFE.get();
                    case "arcane" -> MagicConfig.ARCANE_LIFE.get();
                    default -> MagicConfig.EARTH_LIFE.get();
                };
                if (airAnchor) defaultLife = MagicConfig.ARCANE_LIFE.get();
                // Lifetime is kept between 20 and 72000 ticks.
                int life = (int) Mth.clamp(SpellDefinition.integer(build.spell.construction(),
                        "lifetime_ticks", defaultLife, 20, 72000)
                        * EffectGraph.number(build.spell.construction(), "lifetime_scale", 1), 20, 72000);
                // Long.MAX_VALUE means the block never expires: either lifetimes are turned off in
                // config or the material is permanent.
                data.expires = MagicConfig.LIFETIME.get()
                        && !MagicConfig.permanent(airAnchor ? "arcane" : build.spell.material())
                        ? level.getGameTime() + life : Long.MAX_VALUE;
                data.integrity = (float) EffectGraph.number(build.spell.construction(), "integrity", 8);
                data.maxIntegrity = data.integrity;
                data.regenerates = build.spell.construction().has("regenerates")
                        && build.spell.construction().get("regenerates").getAsBoolean();
                // Marks only the root block.
                data.floating = pos.equals(root);
                data.material = build.spell.material();
                data.setChanged();
                // The first successful placement creates the record, so a build whose every
                // placement fails never appears in structures.
                if (existing == null) {
                    existing = new Construction(build.id, build.owner, build.plan.shape.name(),
                            pos, data.expires, data.integrity);
                    structures.put(build.id, existing);
                }
                existing.blocks.add(pos.immutable());
                // The record keeps the latest expiry of any of its blocks.
                existing.expires = Math.max(existing.expires, data.expires);
                setDirty();
                // Tesla starts as soon as the first block is placed.
                if (existing.blocks.size() == 1 && tesla)
                    SpellRuntime.tesla(player, build.spell, build.id);
                // Growth applies the spell's effects around its start with each piece.
                if (build.plan.shape == SpellShape.GROWTH)
                    for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                            new AABB(build.plan.start).inflate(1.8)))
                        EffectGraph.entity(player, entity, build.spell,
                                build.self ? build.spell.selfEffects() : build.spell.effects(),
                                Vec3.atCenterOf(build.plan.start), build.self);
                // Reports the blocks placed so far and the indices left.
                MagicNetwork.construction(player, build.id, existing.blocks.size(),
                        limit - build.attempts[0]);
            }
            // A build is removed once every index up to the limit has been tried.
            if (build.attempts[0] >= build.plan.limit()) iterator.remove();
        }
        // Positions in unloaded chunks are kept. A loaded position is removed when its block
        // entity is gone or carries another construction id, and a construction with no positions
        // left is removed.
        if (level.getGameTime() % 20 == 0) {
            Iterator<Construction> all = structures.values().iterator();
            while (all.hasNext()) {
                Construction c = all.next();
                boolean removed = c.blocks.removeIf(p -> {
                    if (!level.hasChunkAt(p)) return false;
                    BlockEntity blockEntity = level.getBlockEntity(p);
                    return !(blockEntity instanceof MagicBlocks.MagicBlockEntity magic)
                            || !magic.construction.equals(c.id);
                });
                if (removed) setDirty();
                if (c.blocks.isEmpty()) { all.remove(); setDirty(); }
            }
        }
    }

    /**
     * True when any of the six neighbours is loaded and not air; neighbours in unloaded chunks
     * never count as support.
     */
    private static boolean hasSupport(ServerLevel level, BlockPos pos) {
        for (Direction direction : Direction.values())
            if (level.hasChunkAt(pos.relative(direction))
                    && !level.getBlockState(pos.relative(direction)).isAir()) return true;
        return false;
    }

    /**
     * Runs after each level tick on the server side only; get creates the level's data if it does
     * not exist yet.
     */
    @SubscribeEvent
    public void levelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) get(level).tick(level);
    }

    /**
     * Positions, root included, are stored as packed longs, and ids through the UUID codec.
     */
    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Construction c : structures.values()) {
            CompoundTag entry = new CompoundTag();
            entry.store("Id", UUIDUtil.CODEC, c.id);
            entry.store("Owner", UUIDUtil.CODEC, c.owner);
            entry.putString("Type", c.type);
            entry.putLong("Root", c.root.asLong());
            entry.putLong("Expires", c.expires);
            entry.putFloat("Integrity", c.integrity);
            entry.putLongArray("Blocks", c.blocks.stream().mapToLong(BlockPos::asLong).toArray());
            list.add(entry);
        }
        tag.put("Structures", list);
        return tag;
    }

    /**
     * Entries missing an id or owner are skipped; other missing fields fall back to the given
     * defaults. Each list element is cast to a compound tag, and blocks are unpacked from the long
     * array.
     */
    private static MagicConstructionManager load(CompoundTag tag) {
        MagicConstructionManager manager = new MagicConstructionManager();
        for (Tag element : tag.getListOrEmpty("Structures")) {
            CompoundTag entry = (CompoundTag) element;
            Optional<UUID> id = entry.read("Id", UUIDUtil.CODEC);
            Optional<UUID> owner = entry.read("Owner", UUIDUtil.CODEC);
            if (id.isEmpty() || owner.isEmpty()) continue;
            Construction c = new Construction(id.get(), owner.get(), entry.getStringOr("Type", ""),
                    BlockPos.of(entry.getLongOr("Root", 0)), entry.getLongOr("Expires", 0),
                    entry.getFloatOr("Integrity", 0));
            for (long p : entry.getLongArray("Blocks").orElse(new long[0])) c.blocks.add(BlockPos.of(p));
            manager.structures.put(c.id, c);
        }
        return manager;
    }
}
