/*
 * Host stand-in (the game's brain framework): a task that starts only when its memory conditions
 * hold and its extra start check passes, then runs until it times out or can no longer be used.
 */
package unnamed;

import java.util.Map;

public abstract class Behavior<E extends LivingEntity> implements Task<E> {
    public enum Status { STOPPED, RUNNING }

    private final Map<MemoryModuleType<?>, MemoryStatus> entryCondition;
    private final int minDuration;
    private final int maxDuration;
    private Status status = Status.STOPPED;
    private long endTimestamp;

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, int minDuration, int maxDuration) {
        this.entryCondition = entryCondition;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public final boolean tryStart(ServerLevel level, E entity, long time) {
        for (Map.Entry<MemoryModuleType<?>, MemoryStatus> entry : entryCondition.entrySet()) {
            if (!entity.getBrain().checkMemory(entry.getKey(), entry.getValue())) {
                return false;
            }
        }
        if (!checkExtraStartConditions(level, entity)) {
            return false;
        }
        status = Status.RUNNING;
        endTimestamp = time + minDuration + level.getRandom().nextInt(maxDuration + 1 - minDuration);
        start(level, entity, time);
        return true;
    }

    @Override
    public final void tickOrStop(ServerLevel level, E entity, long time) {
        if (time <= endTimestamp && canStillUse(level, entity, time)) {
            tick(level, entity, time);
        } else {
            doStop(level, entity, time);
        }
    }

    /**
     * Here stop is a final alias of doStop, and finish is the hook subclasses override; in the
     * game, stop is itself the empty protected hook that doStop calls after setting the status.
     */
    @Override
    public final void stop(ServerLevel level, E entity, long time) {
        doStop(level, entity, time);
    }

    @Override
    public final void doStop(ServerLevel level, E entity, long time) {
        status = Status.STOPPED;
        finish(level, entity, time);
    }

    protected boolean checkExtraStartConditions(ServerLevel level, E entity) {
        return true;
    }

    protected void start(ServerLevel level, E entity, long time) {
    }

    protected void tick(ServerLevel level, E entity, long time) {
    }

    protected boolean canStillUse(ServerLevel level, E entity, long time) {
        return false;
    }

    protected void finish(ServerLevel level, E entity, long time) {
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
