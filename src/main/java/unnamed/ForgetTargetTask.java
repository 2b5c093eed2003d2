/*
 * Builds a task that runs only with a LAST_WORKED_AT_POI memory and switches the brain to HIDE
 * whenever the entity is not inside a village. It returns true whether or not the activity
 * changed.
 */
package unnamed;

public class ForgetTargetTask {

    public static Task<LivingEntity> create() {
        return TaskBuilder.create(
                context -> context.group(
                        context.value(MemoryModuleType.LAST_WORKED_AT_POI)
                ).apply(context, memory -> (level, entity, time) -> {
                    // The memory's value is never read here. It only gates whether the task runs.
                    Village village = level.getVillage(entity.blockPosition());

                    if (village == null) {
                        entity.getBrain().setActivity(Activity.HIDE);
                    }

                    return true;
                }));
    }

}
