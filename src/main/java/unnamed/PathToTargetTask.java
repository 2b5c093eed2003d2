/*
 * Moves a mob toward the position in its WALK_TARGET memory by building a navigation path,
 * publishing it as PATH memory and rebuilding it when the target drifts. The Behavior hooks at the
 * bottom forward to the Mob-typed methods: checkExtraStartConditions runs canStart, start runs
 * startMoving, tick runs updatePath, canStillUse runs shouldKeepRunning, and finish runs stopTask.
 * The fields path, targetPos and speed are filled by tryReachTarget and read later, so
 * tryReachTarget must succeed before startMoving runs. CANT_REACH_WALK_TARGET_SINCE holds the game
 * time of the first failed attempt and is cleared once the target is reachable or reached.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;

import java.util.Optional;

import javax.annotation.Nullable;

public class PathToTargetTask extends Behavior {
    /**
     * Exclusive upper bound for the random cooldown that stopTask sets when navigation gets stuck
     * short of the target.
     */
    private static final int MAX_COOLDOWN_TICKS = 40;
    /**
     * Counts down by one on each canStart call, and the task refuses to start while it is
     * positive. For example, a value of 3 blocks three start checks.
     */
    private int cooldownTicks;
    @Nullable
    private Path path;
    @Nullable
    private BlockPos targetPos;
    private float speed;

    public PathToTargetTask() {
        // Passes duration bounds of 150 and 250 to Behavior.
        this(150, 250);
    }

    public PathToTargetTask(int minDuration, int maxDuration) {
        // The task needs WALK_TARGET present and PATH absent, so it cannot start while a path is
        // already published in memory.
        super(
                ImmutableMap.of(
                        MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE, MemoryStatus.REGISTERED,
                        MemoryModuleType.PATH, MemoryStatus.VALUE_ABSENT,
                        MemoryModuleType.WALK_TARGET, MemoryStatus.VALUE_PRESENT
                ),
                minDuration,
                maxDuration
        );
    }

    protected boolean canStart(ServerLevel level, Mob mob) {
        if (this.cooldownTicks > 0) {
            --this.cooldownTicks;
            return false;
        } else {
            Brain<?> brain = mob.getBrain();
            // Calling get() without a check relies on the entry condition that WALK_TARGET is
            // present.
            WalkTarget walkTarget = brain.getMemory(MemoryModuleType.WALK_TARGET).get();
            boolean inRange = this.isTargetInRange(mob, walkTarget);
            // Starts only when the target is out of range and tryReachTarget produced a path. As a
            // side effect, tryReachTarget also sets path and speed.
            if (!inRange && this.tryReachTarget(mob, walkTarget, level.getGameTime())) {
                this.targetPos = walkTarget.getTarget().getPosition();
                return true;
            } else {
                // The walk target is dropped both when it was already reached and when no path
                // could be built. Only reaching it clears the unreachable timestamp.
                brain.eraseMemory(MemoryModuleType.WALK_TARGET);
                if (inRange) {
                    brain.eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
                }

                return false;
            }
        }
    }

    protected boolean shouldKeepRunning(ServerLevel level, Mob mob, long time) {
        if (this.path != null && this.targetPos != null) {
            Optional<WalkTarget> walkTarget = mob.getBrain().getMemory(MemoryModuleType.WALK_TARGET);
            // True only when the target is an EntityTracker whose entity is no longer alive. In
            // that case the task stops.
            boolean targetDead = walkTarget.map(PathToTargetTask::isDeadEntityTarget).orElse(false);
            PathNavigation navigation = mob.getNavigation();
            // Keeps running while navigation still has work, a walk target exists, the mob is out
            // of range and the target is not a dead tracked entity.
            return !navigation.isDone() && walkTarget.isPresent() && !this.isTargetInRange(mob, walkTarget.get()) && !targetDead;
        } else {
            return false;
        }
    }

    protected void stopTask(ServerLevel level, Mob mob, long time) {
        // The cooldown is set only when the mob stopped out of range while navigation reports
        // stuck. nextInt(40) gives 0 to 39 skipped start checks.
        if (mob.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET)
                && !this.isTargetInRange(mob, mob.getBrain().getMemory(MemoryModuleType.WALK_TARGET).get())
                && mob.getNavigation().isStuck()) {
            this.cooldownTicks = level.getRandom().nextInt(MAX_COOLDOWN_TICKS);
        }

        mob.getNavigation().stop();
        // Erasing PATH restores the start condition, so the task may start again once a new walk
        // target arrives.
        mob.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        mob.getBrain().eraseMemory(MemoryModuleType.PATH);
        this.path = null;
    }

    protected void startMoving(ServerLevel level, Mob mob, long time) {
        // path is non-null here, because both callers reach this only after tryReachTarget
        // returned true.
        mob.getBrain().setMemory(MemoryModuleType.PATH, this.path);
        mob.getNavigation().moveTo(this.path, this.speed);
    }

    protected void updatePath(ServerLevel level, Mob mob, long time) {
        Path newPath = mob.getNavigation().getPath();
        Brain<?> brain = mob.getBrain();
        // This is a reference comparison. If navigation replaced its path, the new one is mirrored
        // into this field and into PATH memory.
        if (this.path != newPath) {
            this.path = newPath;
            brain.setMemory(MemoryModuleType.PATH, newPath);
        }

        if (newPath != null && this.targetPos != null) {
            WalkTarget walkTarget = brain.getMemory(MemoryModuleType.WALK_TARGET).get();
            // Replans only when the target moved more than 2 blocks from targetPos. For example, a
            // move from (0,0,0) to (2,0,1) gives distSqr 5, which is greater than 4, so the path
            // is rebuilt. tryReachTarget overwrites path even when it fails.
            if (walkTarget.getTarget().getPosition().distSqr(this.targetPos) > 4.0 && this.tryReachTarget(mob, walkTarget, level.getGameTime())) {
                this.targetPos = walkTarget.getTarget().getPosition();
                this.startMoving(level, mob, time);
            }
        }
    }

    /**
     * Returns false when the mob is already in range, or when neither the direct path nor the
     * fallback position yields a path.
     */
    private boolean tryReachTarget(Mob mob, WalkTarget walkTarget, long time) {
        BlockPos pos = walkTarget.getTarget().getPosition();
        this.path = mob.getNavigation().createPath(pos, 0);
        this.speed = walkTarget.getSpeedModifier();
        Brain<?> brain = mob.getBrain();
        // Being in range counts as not reachable for starting. The unreachable marker is cleared
        // and false is returned.
        if (this.isTargetInRange(mob, walkTarget)) {
            brain.eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        } else {
            boolean canReach = this.path != null && this.path.canReach();
            if (canReach) {
                brain.eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            } else if (!brain.hasMemoryValue(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE)) {
                brain.setMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE, time);
            }

            // A path that does not reach the target still counts as success, so the mob walks as
            // far as it can.
            if (this.path != null) {
                return true;
            }

            // This runs only when createPath returned null. It asks PathFinder for an alternative
            // position using the arguments 10, 7 and a π/2 angle. The cast requires the mob to be
            // a Villager.
            Holder target = PathFinder.findPath((Villager) mob, 10, 7, Holder.singleton(pos), (float) (Math.PI / 2));
            if (target != null) {
                this.path = mob.getNavigation().createPath(target.x, target.y, target.z, 0);
                return this.path != null;
            }
        }

        return false;
    }

    private boolean isTargetInRange(Mob mob, WalkTarget walkTarget) {
        // Uses Manhattan distance. For example, a target at (3,0,2) and a mob at (0,0,0) give 5,
        // which is in range when getCloseEnoughDist is 5 or more.
        return walkTarget.getTarget().getPosition().distManhattan(mob.blockPosition()) <= walkTarget.getCloseEnoughDist();
    }

    /**
     * Only a tracked entity that is no longer alive counts. Block or position goals return false.
     */
    private static boolean isDeadEntityTarget(WalkTarget walkTarget) {
        Goal goal = walkTarget.getTarget();
        if (goal instanceof EntityTracker tracker) {
            return !tracker.getEntity().isAlive();
        } else {
            return false;
        }
    }

    /**
     * Each Behavior hook casts the entity to Mob, so this task assumes it is only attached to
     * mobs.
     */
    @Override
    protected boolean checkExtraStartConditions(final ServerLevel level, final LivingEntity entity) {
        return this.canStart(level, (Mob) entity);
    }

    @Override
    protected boolean canStillUse(final ServerLevel level, final LivingEntity entity, final long time) {
        return this.shouldKeepRunning(level, (Mob) entity, time);
    }

    @Override
    protected void finish(final ServerLevel level, final LivingEntity entity, final long time) {
        this.stopTask(level, (Mob) entity, time);
    }

    @Override
    protected void tick(final ServerLevel level, final LivingEntity entity, final long time) {
        this.updatePath(level, (Mob) entity, time);
    }

    @Override
    protected void start(final ServerLevel level, final LivingEntity entity, final long time) {
        this.startMoving(level, (Mob) entity, time);
    }
}
