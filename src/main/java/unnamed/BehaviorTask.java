/*
 * A base for tasks that track only a RUNNING or STOPPED status: tryStart runs the subclass trigger
 * and marks RUNNING on success, and stop resets to STOPPED.
 */
package unnamed;

public abstract class BehaviorTask<E extends LivingEntity> implements Task<E>, Trigger<E> {
    private Behavior.Status status = Behavior.Status.STOPPED;

    @Override
    public final Behavior.Status getStatus() {
        return status;
    }

    @Override
    public final boolean tryStart(ServerLevel level, E entity, long time) {
        // A failed trigger leaves the status unchanged.
        if (this.trigger(level, entity, time)) {
            status = Behavior.Status.RUNNING;
            return true;
        }
        return false;
    }

    @Override
    public final void stop(ServerLevel level, E entity, long time) {
        // Stopping does nothing beyond resetting the status. Both methods are final, so subclasses
        // cannot add cleanup here.
        doStop(level, entity, time);
    }

    @Override
    public final void doStop(ServerLevel level, E entity, long time) {
        status = Behavior.Status.STOPPED;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
