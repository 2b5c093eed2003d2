/*
 * Host stand-in (the game's brain framework): the kinds of memory a brain keeps, each with the
 * type of its value.
 */
package unnamed;

import java.util.List;
import java.util.UUID;

/**
 * A bare marker: each constant carries no name, codec or registry entry, unlike the game's memory
 * types, which are registered under a name. Two memory types are equal only when they are the same
 * object, and the type argument is checked only at compile time.
 */
public final class MemoryModuleType<T> {
    public static final MemoryModuleType<LivingEntity> FIGHT_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> RETREAT_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> AVOID_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> AVOID_SOURCE = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> NEAREST_THREAT = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> RIDE_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> RIDE_CANDIDATE = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> INTERACTION_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> HURT_BY = new MemoryModuleType<>();
    public static final MemoryModuleType<Mob> NEAREST_HOSTILE = new MemoryModuleType<>();
    public static final MemoryModuleType<Player> NEAREST_PLAYER = new MemoryModuleType<>();
    public static final MemoryModuleType<Player> NEAREST_VISIBLE_PLAYER = new MemoryModuleType<>();
    public static final MemoryModuleType<Player> INTERACTING_PLAYER = new MemoryModuleType<>();
    public static final MemoryModuleType<Player> NEAREST_PLAYER_HOLDING_WANTED_ITEM = new MemoryModuleType<>();
    public static final MemoryModuleType<ItemEntity> NEAREST_WANTED_ITEM = new MemoryModuleType<>();
    public static final MemoryModuleType<NearestVisibleEntities> NEAREST_VISIBLE_LIVING_ENTITIES = new MemoryModuleType<>();
    public static final MemoryModuleType<List<Piglin>> NEARBY_ALLIES = new MemoryModuleType<>();
    public static final MemoryModuleType<List<Piglin>> NEARBY_GROUP = new MemoryModuleType<>();
    public static final MemoryModuleType<Goal> LOOK_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<Path> PATH = new MemoryModuleType<>();
    public static final MemoryModuleType<GlobalPos> HOME = new MemoryModuleType<>();
    public static final MemoryModuleType<GlobalPos> JOB_SITE = new MemoryModuleType<>();
    public static final MemoryModuleType<GlobalPos> POTENTIAL_JOB_SITE = new MemoryModuleType<>();
    public static final MemoryModuleType<GlobalPos> MEETING_POINT = new MemoryModuleType<>();
    public static final MemoryModuleType<Long> LAST_WORKED_AT_POI = new MemoryModuleType<>();
    public static final MemoryModuleType<Long> CANT_REACH_WALK_TARGET_SINCE = new MemoryModuleType<>();
    public static final MemoryModuleType<Long> UNREACHABLE_SINCE = new MemoryModuleType<>();
    public static final MemoryModuleType<UUID> ANGRY_AT = new MemoryModuleType<>();
    public static final MemoryModuleType<Integer> ALLY_COUNT = new MemoryModuleType<>();
    public static final MemoryModuleType<Integer> HOSTILE_COUNT = new MemoryModuleType<>();
    public static final MemoryModuleType<Boolean> HUNTED_RECENTLY = new MemoryModuleType<>();
    public static final MemoryModuleType<Boolean> PANICKING = new MemoryModuleType<>();
    public static final MemoryModuleType<Boolean> HURT_BY_PLAYER = new MemoryModuleType<>();
    public static final MemoryModuleType<Boolean> ITEM_PICKUP_BLOCKED = new MemoryModuleType<>();
    public static final MemoryModuleType<Boolean> ITEM_PICKUP_DELAY = new MemoryModuleType<>();
    public static final MemoryModuleType<Boolean> UNIVERSAL_ANGER = new MemoryModuleType<>();
    public static final MemoryModuleType<Boolean> AVOIDING = new MemoryModuleType<>();
    public static final MemoryModuleType<Boolean> RECENTLY_HUNTED = new MemoryModuleType<>();
}
