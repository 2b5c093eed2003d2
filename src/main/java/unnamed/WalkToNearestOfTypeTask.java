/*
 * Builds a task that, when an attack target already exists, replaces it with the closest visible
 * living entity of the given type within range and also sets that entity as the look target.
 */
package unnamed;

import java.util.Optional;

public class WalkToNearestOfTypeTask {

    public static Task<LivingEntity> walkToNearestWithinRange(EntityType<?> entityType, int range) {
        // The range is squared once so it can be compared with squared distances. A range of 16
        // gives 256.
        int rangeSq = range * range;
        return TaskBuilder.create(
                context -> context.group(
                        context.registered(MemoryModuleType.LOOK_TARGET),
                        context.present(MemoryModuleType.ATTACK_TARGET),
                        context.value(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                ).apply(context, (lookTarget, attackTarget, nearest) -> (level, entity, time) -> {
                    // Picks the closest entity in NEAREST_VISIBLE_LIVING_ENTITIES that has the
                    // exact type and lies within range.
                    Optional<LivingEntity> target = context.get(nearest).findClosest(other ->
                            other.distanceSqrTo(entity) <= rangeSq && entityType.equals(other.getType())
                    );

                    // With no match, both memories keep their earlier values.
                    if (target.isEmpty()) {
                        return false;
                    }

                    LivingEntity found = target.get();
                    // Overwrites the attack target that had to be present for the task to run.
                    attackTarget.set(found);
                    lookTarget.set(new EntityTracker(found, true));

                    return true;
                })
        );
    }

}
