/*
 * Host stand-in (the game's ready-made tasks that BrainConfig builds its activities from). The
 * plain ones only run for a short while; each one that is handed a predicate or a memory calls it
 * and acts on the brain's memories.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Factories whose body is new NoOpTask() ignore every argument and give a task that needs no
 * memory and ends after one tick; CooldownTask and DelayedTask only wait. Those built with
 * TaskBuilder first check the memories in their group, then test their predicate, and on success
 * set, copy or erase memories; MeetTask also dismounts the entity.
 */
class RandomWaitTask extends Behavior<LivingEntity> {
    RandomWaitTask(int minDuration, int maxDuration) {
        super(ImmutableMap.of(), minDuration, maxDuration);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, LivingEntity entity, long time) {
        return true;
    }
}

class NoOpTask extends RandomWaitTask {
    NoOpTask() {
        super(1, 1);
    }
}

class LookTask extends Behavior<LivingEntity> {
    LookTask(int minDuration, int maxDuration) {
        super(ImmutableMap.of(MemoryModuleType.LOOK_TARGET, MemoryStatus.VALUE_PRESENT), minDuration, maxDuration);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, LivingEntity entity, long time) {
        return entity.getBrain().hasMemoryValue(MemoryModuleType.LOOK_TARGET);
    }
}

class InteractTask extends NoOpTask {
}

class StrollTask {
    static Task<LivingEntity> create() {
        return new NoOpTask();
    }
}

class SwimTask {
    static Task<LivingEntity> create() {
        return new NoOpTask();
    }
}

class ContinueTask {
    static Task<LivingEntity> create() {
        return new NoOpTask();
    }
}

class LookTasks {
    static Task<LivingEntity> create() {
        return new NoOpTask();
    }
}

class LookAroundTask {
    static Task<LivingEntity> create(float speed) {
        return new NoOpTask();
    }
}

class CooldownTask {
    static Task<LivingEntity> create(int ticks) {
        return new RandomWaitTask(ticks, ticks);
    }
}

class PanicTask {
    static Task<LivingEntity> create(int range) {
        return new NoOpTask();
    }
}

class DelayedTask {
    static Task<LivingEntity> create(int minDuration, int maxDuration) {
        return new RandomWaitTask(minDuration, maxDuration);
    }
}

class FleeTask {
    static Task<LivingEntity> create(float speed) {
        return new NoOpTask();
    }
}

class RandomChance {
    static Task<LivingEntity> create(int range, float chance) {
        return new NoOpTask();
    }
}

class HeadingTask {
    static Task<LivingEntity> create(float speed, int range) {
        return new NoOpTask();
    }
}

class WorkTask {
    static Task<LivingEntity> create(float speed, int range, int closeEnough) {
        return new NoOpTask();
    }

    static Task<LivingEntity> createDefault(float speed) {
        return new NoOpTask();
    }
}

class WeightedRandomTask {
    static <E extends LivingEntity> Task<E> create(List<Pair<? extends Task<? super E>, Integer>> tasks) {
        return new ShuffledTaskList<>(tasks);
    }
}

/** Starts a fight with the target the function finds, when the predicate holds and no fight is on. */
class SeekTask {
    static <E extends LivingEntity> Task<E> create(Predicate<E> predicate, Function<E, ? extends java.util.Optional<? extends LivingEntity>> finder) {
        return TaskBuilder.create(context -> context.group(context.absent(MemoryModuleType.FIGHT_TARGET))
                .apply(context, fightTarget -> (level, entity, time) -> {
                    if (!predicate.test(entity)) {
                        return false;
                    }
                    return finder.apply(entity).map(target -> {
                        fightTarget.set(target);
                        return true;
                    }).orElse(false);
                }));
    }
}

/** Drops the fight target once the predicate holds for it. */
class CheckTask {
    static <E extends LivingEntity> Task<E> create(Predicate<LivingEntity> predicate) {
        return TaskBuilder.create(context -> context.group(context.present(MemoryModuleType.FIGHT_TARGET))
                .apply(context, fightTarget -> (level, entity, time) -> {
                    if (!predicate.test(context.get(fightTarget))) {
                        return false;
                    }
                    fightTarget.erase();
                    return true;
                }));
    }
}

/** Erases the memory once the predicate holds for the entity. */
class MemoryCheckTask {
    static <E extends LivingEntity> Task<E> create(Predicate<E> predicate, MemoryModuleType<?> memory) {
        return TaskBuilder.create(context -> context.group(context.present(memory))
                .apply(context, value -> (level, entity, time) -> {
                    if (!predicate.test(entity)) {
                        return false;
                    }
                    value.erase();
                    return true;
                }));
    }
}

/** Copies one memory into another for a sampled time, when the predicate holds. */
class MemoryTasks {
    static <E extends LivingEntity, T> Task<E> create(Predicate<E> predicate, MemoryModuleType<? extends T> from,
                                                      MemoryModuleType<T> to, IntProvider duration) {
        return TaskBuilder.create(context -> context.group(context.present(from), context.absent(to))
                .apply(context, (source, target) -> (level, entity, time) -> {
                    if (!predicate.test(entity)) {
                        return false;
                    }
                    target.setWithExpiry(context.get(source), duration.sample(level.getRandom()));
                    return true;
                }));
    }
}

/** Stays near the attack target for a while, when the predicate holds for it. */
class StayNearTask {
    static <E extends LivingEntity> Task<E> create(int duration, BiPredicate<LivingEntity, LivingEntity> predicate) {
        return TaskBuilder.create(context -> context.group(context.present(MemoryModuleType.ATTACK_TARGET), context.registered(MemoryModuleType.WALK_TARGET))
                .apply(context, (attackTarget, walkTarget) -> (level, entity, time) -> {
                    LivingEntity target = context.get(attackTarget);
                    if (!predicate.test(entity, target)) {
                        return false;
                    }
                    walkTarget.setWithExpiry(new WalkTarget(new EntityTracker(target, true), 1.0F, 2), duration);
                    return true;
                }));
    }
}

/** Walks to the entity in the memory when it is farther than the range. */
class WalkTowardsTask {
    static <E extends LivingEntity> Task<E> create(MemoryModuleType<LivingEntity> memory, int range, float speed) {
        return WalkTasks.walk(memory, speed, range, false);
    }
}

/** Walks to, or away from, the entity in a memory. */
class WalkTasks {
    static <E extends LivingEntity> Task<E> walkAway(MemoryModuleType<LivingEntity> memory, float speed, int range, boolean keepGoing) {
        // keepGoing is ignored here.
        return walk(memory, speed, range, true);
    }

    static <E extends LivingEntity> Task<E> walk(MemoryModuleType<LivingEntity> memory, float speed, int range, boolean away) {
        return TaskBuilder.create(context -> context.group(context.present(memory), context.registered(MemoryModuleType.WALK_TARGET))
                .apply(context, (other, walkTarget) -> (level, entity, time) -> {
                    BlockPos from = context.get(other).blockPosition();
                    BlockPos here = entity.blockPosition();
                    // Walking to the entity goes ahead only while it is not closer than range, and
                    // walking away only while it is; with range 8 and the other entity 3 blocks
                    // off, walk gives false and walkAway sets a target.
                    if (from.closerThan(here, range) != away) {
                        return false;
                    }
                    // Walking away aims at the other entity's position mirrored through this one,
                    // y kept: here (10,64,10), other (7,64,12) gives (13,64,8).
                    BlockPos to = away ? new BlockPos(2 * here.x() - from.x(), here.y(), 2 * here.z() - from.z()) : from;
                    walkTarget.set(new WalkTarget(to, speed, 1));
                    return true;
                }));
    }
}

/** Walks to the closer enemy of the attack target while the predicate holds. */
class MeleeAttackTask {
    static <E extends LivingEntity> Task<E> create(Predicate<E> predicate, float speed, boolean keepGoing, int range) {
        return TaskBuilder.create(context -> context.group(context.present(MemoryModuleType.ATTACK_TARGET), context.registered(MemoryModuleType.WALK_TARGET))
                .apply(context, (attackTarget, walkTarget) -> (level, entity, time) -> {
                    if (!predicate.test(entity)) {
                        return false;
                    }
                    walkTarget.set(new WalkTarget(new EntityTracker(context.get(attackTarget), true), speed, range));
                    return true;
                }));
    }
}

/** Dismounts and forgets the ride target when it is out of range or the predicate holds. */
class MeetTask {
    static <E extends LivingEntity> Task<E> create(int range, BiPredicate<E, BlockGetter> predicate) {
        return TaskBuilder.create(context -> context.group(context.present(MemoryModuleType.RIDE_TARGET))
                .apply(context, rideTarget -> (level, entity, time) -> {
                    LivingEntity target = context.get(rideTarget);
                    if (entity.closerThan(target, range) && !predicate.test(entity, target)) {
                        return false;
                    }
                    entity.stopRiding();
                    rideTarget.erase();
                    return true;
                }));
    }
}

/** Remembers the nearest visible entity of a type within range and walks to it. */
class EntityFindTask {
    static <E extends LivingEntity> Task<E> create(EntityType<?> type, int range, MemoryModuleType<LivingEntity> memory, float speed, int closeEnough) {
        return TaskBuilder.create(context -> context.group(context.absent(memory), context.registered(MemoryModuleType.WALK_TARGET),
                        context.present(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES))
                .apply(context, (found, walkTarget, nearest) -> (level, entity, time) ->
                        context.get(nearest).findClosest(other -> type.equals(other.getType()) && other.closerThan(entity, range))
                                .map(other -> {
                                    found.set(other);
                                    walkTarget.set(new WalkTarget(new EntityTracker(other, false), speed, closeEnough));
                                    return true;
                                }).orElse(false)));
    }
}
