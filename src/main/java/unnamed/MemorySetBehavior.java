/*
 * Builds a task that runs while FIGHT_TARGET is present and HUNTED_RECENTLY is absent, and starts
 * a 30 to 120 tick hunt cooldown once that target is a hoglin that is dead or dying.
 */
package unnamed;

public class MemorySetBehavior {
    public static Task<LivingEntity> createMemorySetBehavior() {
        return TaskBuilder.create(builder -> builder.group(
                builder.present(MemoryModuleType.FIGHT_TARGET),
                builder.absent(MemoryModuleType.HUNTED_RECENTLY)
        ).apply(builder, (fightTarget, huntedRecently) -> (level, entity, time) -> {
            LivingEntity target = builder.get(fightTarget);
            if (target.getType() == EntityType.HOGLIN && target.isDeadOrDying()) {
                huntedRecently.setWithExpiry(true, BrainConfig.HUNT_COOLDOWN.sample(entity.level().random));
            }
            return true;
        }));
    }
}
