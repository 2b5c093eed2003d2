/*
 * Host stand-in (the game's brain framework): the body of a one-shot task; true when it acted.
 */
package unnamed;

public interface Trigger<E extends LivingEntity> {
    boolean trigger(ServerLevel level, E entity, long time);
}
