/*
 * Builds a task that, on about 1 in 20 runs, drops IDLE and switches to the level's default
 * activity when the entity is outside a village or its village is full or abandoned.
 */
package unnamed;

public class RandomStrollTask {

    public static Task<LivingEntity> create() {
        return TaskBuilder.create(
                context -> context.point((level, entity, time) -> {
                    // nextInt(20) returns 0 with probability 1/20, so 19 of 20 runs return false
                    // without doing anything.
                    if (level.random.nextInt(20) != 0) {
                        return false;
                    }

                    Brain<?> brain = entity.getBrain();
                    Village village = level.getVillage(entity.blockPosition());

                    if (village == null || village.isFull() || village.isAbandoned()) {
                        brain.removeActivity(Activity.IDLE);
                        brain.updateActivity(level.getDefaultActivity(), level.getGameTime());
                    }

                    // Returns true after passing the random gate, even when the activity was left
                    // unchanged.
                    return true;
                }));
    }

}
