/*
 * Builds a task that, on about 1 in 20 runs inside a village, sets REST when it is day and not
 * night, and WORK otherwise. Outside a village it changes nothing.
 */
package unnamed;

public class SwitchActivityTask {

    public static Task<LivingEntity> create() {
        return TaskBuilder.create(context -> context.point((level, entity, time) -> {
            // 19 of 20 runs return false here.
            if (level.random.nextInt(20) != 0) {
                return false;
            }
            Brain<?> brain = entity.getBrain();
            Village village = level.getVillage(entity.blockPosition());

            if (village != null) {
                // Both checks must hold for REST, so any case where isNight is true falls through
                // to WORK.
                if (village.isDay() && !village.isNight()) {
                    // The activity is removed and then set again.
                    brain.removeActivity(Activity.REST);
                    brain.setActivity(Activity.REST);
                } else {
                    brain.removeActivity(Activity.WORK);
                    brain.setActivity(Activity.WORK);
                }
            }

            return true;
        }));
    }

}
