// Stand-in for Minecraft's Entity, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Anything that lives in a level: id, UUID, position and the previous tick's position, rotation,
 * delta movement (applied by move and tick, with no gravity, friction or collision), a bounding
 * box from the type's size, tags, persistent data, synched data, fire and freezing, removal.
 */
public abstract class Entity implements ItemOwner, net.minecraft.network.syncher.SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public int tickCount;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;
    public double fallDistance;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean isInPowderSnow;
    public boolean noPhysics;
    /** Set when the velocity changed on the server and must be sent to clients. */
    public boolean syncVelocity;

    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    private Pose pose = Pose.STANDING;
    private boolean onGround;
    private boolean noGravity;
    private boolean invisible;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean silent;
    private boolean invulnerable;
    protected boolean wasTouchingWater;
    private int remainingFireTicks;
    private int ticksFrozen;
    private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // The two random longs form the UUID as drawn, with no version or variant bits set, unlike
        // Minecraft, which stamps version-4 bits on an entity's random UUID.
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    // ----------------------------------------------------------------- identity

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    /** Internal hook (a client copy takes the server entity's id). */
    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Level level() {
        return level;
    }

    /** Internal hook: moves the entity into another level object (teleports between levels). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * Every entity here shares one static DamageSources, whatever its level; Minecraft's entities
     * take theirs from their level.
     */
    public DamageSources damageSources() {
        return DAMAGE_SOURCES;
    }

    // ----------------------------------------------------------------- synched data

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    // ----------------------------------------------------------------- position and rotation

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /** Places the entity and makes the previous-tick position the same, so there is nothing to interpolate. */
    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
        setOldPos();
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        snapTo(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldRot();
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) {
        snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, getYRot(), getXRot());
    }

    /** Teleports, possibly into another level; the relative parts are offsets from the current values. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relative, float yRot,
            float xRot, boolean setCamera) {
        double nx = relative.contains(Relative.X) ? getX() + x : x;
        double ny = relative.contains(Relative.Y) ? getY() + y : y;
        double nz = relative.contains(Relative.Z) ? getZ() + z : z;
        float ny2 = relative.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot;
        float nx2 = relative.contains(Relative.X_ROT) ? getXRot() + xRot : xRot;
        if (level != this.level) {
            changeLevel(level);
        }
        snapTo(nx, ny, nz, ny2, nx2);
        setYHeadRot(ny2);
        return true;
    }

    /** Moves this entity into another level: out of the old one's list, into the new one. */
    protected void changeLevel(ServerLevel target) {
        Level old = this.level;
        // The same object moves to the target level here; Minecraft, for an entity that is not a
        // player, makes a new copy in the target level and removes the old one.
        this.level = target;
        if (old instanceof ServerLevel from) {
            from.removeEntityForTransfer(this);
        }
        target.addFreshEntity(this);
    }

    public void setOldPos() {
        this.xo = this.xOld = position.x;
        this.yo = this.yOld = position.y;
        this.zo = this.zOld = position.z;
    }

    public void setOldRot() {
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void setOldPosAndRot() {
        setOldPos();
        setOldRot();
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F);
        }
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    /** The unit vector the entity looks along, from its pitch and yaw. */
    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    // ----------------------------------------------------------------- movement

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    /** Moves by the given amount; no collision, but moving down into a block puts it on the ground. Falling adds to fallDistance. */
    public void move(MoverType type, Vec3 movement) {
        if (movement.lengthSqr() == 0.0) {
            return;
        }
        setPos(position.x + movement.x, position.y + movement.y, position.z + movement.z);
        BlockPos feet = BlockPos.containing(position);
        // There is no collision here, unlike Minecraft: the entity passes through blocks, and
        // onGround is true only when a downward move ends with the feet block having a collision
        // shape, so any other nonzero move clears it.
        onGround = movement.y < 0.0 && !level.getBlockState(feet).getCollisionShape(level, feet).isEmpty();
        if (!noPhysics) {
            BlockPos below = BlockPos.containing(position.x, position.y - 0.2, position.z);
            checkFallDamage(movement.y, onGround, level.getBlockState(below), below);
        }
    }

    /** Counts fall distance while falling and lands it (causeFallDamage) once on the ground. */
    protected void checkFallDamage(double dy, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (fallDistance > 0.0) {
                // Landing calls causeFallDamage directly with a multiplier of 1, whereas Minecraft
                // routes it through the landed-on block, which can change or cancel the damage.
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            }
            fallDistance = 0.0;
        } else if (dy < 0.0) {
            fallDistance -= dy;
        }
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    // ----------------------------------------------------------------- ticking

    /** One server tick: the base tick, then the move by the delta movement. */
    public void tick() {
        baseTick();
        // Minecraft's Entity.tick only runs baseTick; here every entity also moves by its delta
        // movement each tick, with no gravity or drag, so an entity with a nonzero velocity drifts
        // until it is set back to zero.
        move(MoverType.SELF, getDeltaMovement());
    }

    /** Remembers the previous position and rotation, counts ticks, burns and thaws. */
    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        // Standing in water does not put the fire out here, unlike Minecraft, so setInWater(true)
        // leaves the fire ticks counting down.
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel server) {
                    hurtServer(server, damageSources().onFire(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
        if (!isInPowderSnow && ticksFrozen > 0) {
            ticksFrozen = Math.max(0, ticksFrozen - 2);
        }
    }

    // ----------------------------------------------------------------- size

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(getPose());
        this.bb = dimensions.makeBoundingBox(position.x, position.y, position.z);
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x;
        double dy = position.y - y;
        double dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ----------------------------------------------------------------- tags, data, names

    public Set<String> entityTags() {
        return Collections.unmodifiableSet(tags);
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    protected Component getTypeName() {
        return Component.translatable(type.getDescriptionId());
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    public Component getDisplayName() {
        return getName();
    }

    // ----------------------------------------------------------------- state flags

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    /** Internal hook: marks the entity as standing in water or not (there is no fluid simulation). */
    public void setInWater(boolean inWater) {
        this.wasTouchingWater = inWater;
    }

    public boolean isInWaterOrRain() {
        // Only the water flag counts here; Minecraft also counts rain at the entity's position.
        return isInWater();
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    // ----------------------------------------------------------------- fire and freezing

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks((int) Math.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) {
            remainingFireTicks = ticks;
        }
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    public boolean canFreeze() {
        return true;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= getTicksRequiredToFreeze();
    }

    /** Struck by lightning: set alight for 8 seconds and hurt for 5. */
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        remainingFireTicks++;
        if (remainingFireTicks == 0) {
            igniteForSeconds(8.0F);
        }
        hurtServer(level, damageSources().lightningBolt(), 5.0F);
    }

    // ----------------------------------------------------------------- damage

    /** Hurts the entity on the server side; does nothing on a client level. */
    public boolean hurt(DamageSource source, float amount) {
        return level instanceof ServerLevel server && hurtServer(server, source, amount);
    }

    /** Plain entities take no damage; living ones override this. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean isAlliedTo(Entity other) {
        return other != null && (considersEntityAsAlly(other) || other.considersEntityAsAlly(this));
    }

    protected boolean considersEntityAsAlly(Entity other) {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    // ----------------------------------------------------------------- sound

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (sound != null && !silent) {
            level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
        }
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    // ----------------------------------------------------------------- riding

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || vehicle == null) {
            return false;
        }
        // Only this entity's side is recorded: the vehicle gets no passenger entry and no checks
        // run, unlike Minecraft, which also checks whether riding is allowed and adds the
        // passenger to the vehicle.
        this.vehicle = vehicle;
        return true;
    }

    public void stopRiding() {
        this.vehicle = null;
    }

    // ----------------------------------------------------------------- removal

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        // Removal only records the reason and leaves the vehicle; nothing here tells the level,
        // which in Minecraft drops the entity from its lists through a callback.
        if (removalReason == null) {
            removalReason = reason;
        }
        stopRiding();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    // ----------------------------------------------------------------- saving

    /** Whether the entity would be written with its chunk. */
    public boolean shouldBeSaved() {
        return removalReason == null || removalReason.shouldSave();
    }

    /** The registry id written as "id", or null if the type is not registered. */
    public String getEncodeId() {
        Identifier id = type.id();
        return id == null ? null : id.toString();
    }

    /** Writes "id" and the entity's state; false if it cannot be saved. */
    public boolean save(ValueOutput output) {
        String id = getEncodeId();
        if (id == null || isPassenger() || removalReason != null && !removalReason.shouldSave()) {
            return false;
        }
        output.putString("id", id);
        saveWithoutId(output);
        return true;
    }

    public void saveWithoutId(ValueOutput output) {
        // The key layout is this stub's own: Minecraft writes Pos, Motion and Rotation as lists,
        // UUID as an int array and Tags as a list, so saved data does not carry between the two.
        output.putDouble("X", position.x);
        output.putDouble("Y", position.y);
        output.putDouble("Z", position.z);
        output.putDouble("MotionX", deltaMovement.x);
        output.putDouble("MotionY", deltaMovement.y);
        output.putDouble("MotionZ", deltaMovement.z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putDouble("FallDistance", fallDistance);
        output.putInt("Fire", remainingFireTicks);
        output.putInt("TicksFrozen", ticksFrozen);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("NoGravity", noGravity);
        output.putBoolean("Invulnerable", invulnerable);
        output.putBoolean("Silent", silent);
        output.putString("UUID", uuid.toString());
        if (customName != null) {
            // Only the name's plain string is kept, so on load it comes back as a literal with any
            // style or translation lost, unlike Minecraft, which stores the whole text component.
            output.putString("CustomName", customName.getString());
        }
        output.putBoolean("CustomNameVisible", customNameVisible);
        output.putString("Tags", String.join("\n", tags));
        if (persistentData != null) {
            output.store("NeoForgeData", CompoundTag.CODEC, persistentData);
        }
        addAdditionalSaveData(output);
    }

    /** Reads back what saveWithoutId wrote. */
    public void load(ValueInput input) {
        setPos(input.getDoubleOr("X", 0.0), input.getDoubleOr("Y", 0.0), input.getDoubleOr("Z", 0.0));
        setDeltaMovement(input.getDoubleOr("MotionX", 0.0), input.getDoubleOr("MotionY", 0.0),
                input.getDoubleOr("MotionZ", 0.0));
        setYRot(input.getFloatOr("Yaw", 0.0F));
        setXRot(input.getFloatOr("Pitch", 0.0F));
        setOldPosAndRot();
        fallDistance = input.getDoubleOr("FallDistance", 0.0);
        remainingFireTicks = input.getIntOr("Fire", 0);
        ticksFrozen = input.getIntOr("TicksFrozen", 0);
        onGround = input.getBooleanOr("OnGround", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        silent = input.getBooleanOr("Silent", false);
        String id = input.getStringOr("UUID", "");
        if (!id.isEmpty()) {
            uuid = UUID.fromString(id);
        }
        String name = input.getStringOr("CustomName", "");
        customName = name.isEmpty() ? null : Component.literal(name);
        customNameVisible = input.getBooleanOr("CustomNameVisible", false);
        tags.clear();
        for (String tag : input.getStringOr("Tags", "").split("\n")) {
            if (!tag.isEmpty()) {
                tags.add(tag);
            }
        }
        persistentData = input.read("NeoForgeData", CompoundTag.CODEC).orElse(null);
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + " id=" + id + " at "
                + String.format("%.2f, %.2f, %.2f", position.x, position.y, position.z) + "]";
    }

    /** Why an entity left its level, and whether it should be destroyed or saved. */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
