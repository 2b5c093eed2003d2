/*
 * Builds a task that counts runs spent within radius of HOME while LAST_WORKED_AT_POI is recent.
 * When the count passes seconds×20, or the last work is at least 300 ticks old, it erases both
 * memories, switches to the default activity and resets the count. The counter belongs to one
 * create call and is shared by all runs of the returned task.
 */
package unnamed;

import org.apache.commons.lang3.mutable.MutableInt;

public class ExpireMemoryTask {
    private static final int EXPIRE_TICKS = 300;

    public static Task<LivingEntity> create(int seconds, int radius) {
        // Converts seconds to ticks at 20 per second, so 15 seconds gives 300.
        int maxCount = seconds * 20;
        MutableInt counter = new MutableInt(0);
        return TaskBuilder.create(
                context -> context.group(
                        context.value(MemoryModuleType.HOME),
                        context.value(MemoryModuleType.LAST_WORKED_AT_POI)
                ).apply(context, (home, lastWorked) -> (level, entity, time) -> {
                    long lastTime = context.get(lastWorked);
                    // For example, last work at 1000 and time 1300 gives 1000 + 300 ≤ 1300, which
                    // counts as expired.
                    boolean expired = lastTime + EXPIRE_TICKS <= time;
                    // The counter must exceed maxCount, reaching maxCount + 1, before the memories
                    // are cleared.
                    if (counter.getValue() <= maxCount && !expired) {
                        BlockPos pos = context.get(home).pos();
                        // Runs away from home leave the counter unchanged instead of resetting it.
                        if (pos.closerThan(entity.blockPosition(), radius)) {
                            counter.increment();
                        }
                    } else {
                        lastWorked.erase();
                        home.erase();
                        entity.getBrain().updateActivity(level.getDefaultActivity(), level.getGameTime());
                        counter.setValue(0);
                    }
                    return true;
                }));
    }

}
