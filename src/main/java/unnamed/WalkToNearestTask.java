/*
 * Factory methods that build tasks setting LOOK_TARGET to the closest visible living entity that
 * matches a predicate within a range. Every variant goes through walkToNearestMatching, which also
 * skips entities the actor already targets.
 */
package unnamed;

import java.util.Optional;
import java.util.function.Predicate;

public class WalkToNearestTask {

    public static Task<LivingEntity> walkToNearestWithBase(Item item, float range) {
        // Matches entities whose type's item equals the given item.
        return walkToNearestMatching(entity -> item.equals(entity.getType().getItem()), range);
    }

    public static BehaviorTask<LivingEntity> walkToNearestOfType(EntityType<?> type, float range) {
        return walkToNearestMatching(entity -> type.equals(entity.getType()), range);
    }

    public static BehaviorTask<LivingEntity> walkToNearest(float range) {
        // Accepts any entity, so only the range and the already-targeted check filter candidates.
        return walkToNearestMatching(entity -> true, range);
    }

    public static BehaviorTask<LivingEntity> walkToNearestMatching(Predicate<LivingEntity> predicate, float range) {
        // The range argument is squared and used as the squared search radius. For example, a
        // range of 8 gives 64, which means within 8 blocks.
        float rangeSq = range * range;
        return TaskBuilder.create(context -> context.group(
                        context.registered(MemoryModuleType.LOOK_TARGET),
                        context.value(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                ).apply(context, (lookTarget, nearest) -> (level, entity, time) -> {
                    // Among the entities in NEAREST_VISIBLE_LIVING_ENTITIES, picks the closest
                    // that passes the caller's predicate, lies within the range and is not already
                    // targeted by the actor.
                    Optional<LivingEntity> target = context.get(nearest).findClosest(predicate
                            .and(other -> other.distanceSqrTo(entity) <= rangeSq && !entity.hasTarget(other))
                    );

                    // When nothing matches, LOOK_TARGET keeps its previous value.
                    if (target.isEmpty()) return false;

                    lookTarget.set(new EntityTracker(target.get(), true));

                    return true;
                })
        );
    }

}
