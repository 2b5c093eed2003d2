/*
 * Host stand-in (the game's brain framework): a task that a brain starts, ticks and stops.
 */
package unnamed;

public interface Task<E extends LivingEntity> {
    Behavior.Status getStatus();

    boolean tryStart(ServerLevel level, E entity, long time);

    /** A one-shot task stops on its first tick. */
    default void tickOrStop(ServerLevel level, E entity, long time) {
        doStop(level, entity, time);
    }

    void stop(ServerLevel level, E entity, long time);

    void doStop(ServerLevel level, E entity, long time);

    String getName();
}
