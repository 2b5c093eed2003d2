/*
 * Host stand-in (the game's brain framework): where a mob walks, how fast, and how close is close
 * enough. Goal is what it walks to; EntityTracker follows an entity; GlobalPos is a remembered
 * place; NearestVisibleEntities is what a mob sees, nearest first.
 */
package unnamed;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class WalkTarget {
    private final Goal target;
    private final float speedModifier;
    private final int closeEnoughDist;

    public WalkTarget(Goal target, float speedModifier, int closeEnoughDist) {
        this.target = target;
        this.speedModifier = speedModifier;
        this.closeEnoughDist = closeEnoughDist;
    }

    public WalkTarget(BlockPos pos, float speedModifier, int closeEnoughDist) {
        this(() -> pos, speedModifier, closeEnoughDist);
    }

    public Goal getTarget() {
        return target;
    }

    public float getSpeedModifier() {
        return speedModifier;
    }

    public int getCloseEnoughDist() {
        return closeEnoughDist;
    }
}

interface Goal {
    BlockPos getPosition();
}

record EntityTracker(LivingEntity getEntity, boolean lookAtEyes) implements Goal {
    @Override
    public BlockPos getPosition() {
        return getEntity.blockPosition();
    }
}

record GlobalPos(BlockPos pos) {
}

record NearestVisibleEntities(List<LivingEntity> nearestFirst) {
    public Optional<LivingEntity> findClosest(Predicate<LivingEntity> predicate) {
        return nearestFirst.stream().filter(predicate).findFirst();
    }
}
