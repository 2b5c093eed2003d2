/*
 * Factory methods that build tasks setting LOOK_TARGET to the closest visible living entity that
 * matches a predicate within a range. Every variant goes through walkToNearestMatching, which also
 * skips entities the actor already targets.
 */
package unnamed;

import java.util.Optional;
import java.util.function.Predicate;

public class WalkToNearestTask {

    public static Task<LivingEntity> walkToNearestWithBase(Item item, float speed) {
        // Matches entities whose type's item equals the given item.
        return walkToNearestMatching(entity -> item.equals(entity.getType().getItem()), speed);
    }

    public static BehaviorTask<LivingEntity> walkToNearestOfType(EntityType<?> type, float speed) {
        return walkToNearestMatching(entity -> type.equals(entity.getType()), speed);
    }

    public static BehaviorTask<LivingEntity> walkToNearest(float speed) {
        // Accepts any entity, so only the range and the already-targeted check filter candidates.
        return walkToNearestMatching(entity -> true, speed);
    }

    public static BehaviorTask<LivingEntity> walkToNearestMatching(Predicate<LivingEntity> predicate, float speed) {
        // The speed argument is squared and used as the squared search radius. For example, a
        // speed of 8 gives 64, which means within 8 blocks.
        float rangeSq = speed * speed;
        return TaskBuilder.create(context -> context.group(
                        context.registered(MemoryModuleType.LOOK_TARGET),
                        context.value(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                ).apply(context, (lookTarget, nearest) -> (level, entity, time) -> {
                    // Among the entities in NEAREST_VISIBLE_LIVING_ENTITIES, picks the closest
                    // that passes the caller's predicate, lies within the range and is not already
                    // targeted by the actor.
                    Optional<LivingEntity> target = context.get(nearest).findClosest(predicate
                            .and(other -> other.distanceSqrTo((BlockGetter) entity) <= rangeSq && !entity.hasTarget(other))
                    );

                    // When nothing matches, LOOK_TARGET keeps its previous value.
                    if (target.isEmpty()) return false;

                    lookTarget.set(new EntityTracker(target.get(), true));

                    return true;
                })
        );
    }

}
