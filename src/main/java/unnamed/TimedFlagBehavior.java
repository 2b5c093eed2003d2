/*
 * Builds a task that runs while NEAREST_WANTED_ITEM is present. When that item's stack is special
 * it sets PANICKING for the given number of ticks and succeeds; otherwise it fails and changes
 * nothing. The other two registered memories are never read here.
 */
package unnamed;

public class TimedFlagBehavior {
    public static Task<LivingEntity> createTimedFlagBehavior(int ticks) {
        return TaskBuilder.create(builder -> builder.group(
                builder.present(MemoryModuleType.NEAREST_WANTED_ITEM),
                builder.registered(MemoryModuleType.PANICKING),
                builder.registered(MemoryModuleType.HURT_BY_PLAYER),
                builder.registered(MemoryModuleType.ITEM_PICKUP_BLOCKED)
        ).apply(builder, (wantedItem, panicking, hurtByPlayer, pickupBlocked) -> (level, entity, time) -> {
            ItemEntity item = builder.get(wantedItem);
            if (!BrainConfig.isSpecialItem(item.getItem())) {
                return false;
            }
            panicking.setWithExpiry(true, ticks);
            return true;
        }));
    }
}
