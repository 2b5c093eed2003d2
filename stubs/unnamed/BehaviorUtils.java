/*
 * Host stand-in (the game's brain helpers): finding paths, throwing items, looking up remembered
 * entities, sight and distance checks; Sensing says what a mob may attack, BlockFinder where it
 * may drop things, and RandomIntervals.Ticker counts down random intervals.
 */
package unnamed;

import com.mojang.datafixers.util.Pair;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public class BehaviorUtils {
    public static final int SIGHT_RANGE = 16;

    /** A path to the nearest place it can reach, or null. */
    public static Path findPath(Mob mob, Set<? extends Pair<?, BlockPos>> targets) {
        return targets.stream().map(Pair::getSecond)
                .sorted(Comparator.comparingDouble(pos -> pos.distSqr(mob.blockPosition())))
                .map(pos -> mob.getNavigation().createPath(pos, 0))
                .filter(path -> path != null && path.canReach())
                .findFirst().orElse(null);
    }

    /** The stand-in's throw lands the stack at the target place. */
    public static void throwItem(LivingEntity entity, ItemStack stack, Holder target) {
        entity.level().spawn(new ItemEntity(stack), target.blockPos());
    }

    public static Optional<LivingEntity> getEntityFromMemory(LivingEntity entity, MemoryModuleType<UUID> memory) {
        return entity.getBrain().getMemory(memory).flatMap(uuid -> entity.level().getEntity(uuid));
    }

    public static boolean canSee(LivingEntity entity, LivingEntity other) {
        return entity.closerThan(other, SIGHT_RANGE);
    }

    /** True when the mob's attack target is closer than the new target by more than the margin. */
    public static boolean isOtherTargetMuchFarther(Mob mob, LivingEntity target, double margin) {
        return mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET)
                .filter(current -> Math.sqrt(target.distanceSqrTo(mob)) > Math.sqrt(current.distanceSqrTo(mob)) + margin)
                .isPresent();
    }

    public static LivingEntity getNearerTarget(LivingEntity entity, Optional<LivingEntity> current, LivingEntity other) {
        return current.filter(c -> c.distanceSqrTo(entity) <= other.distanceSqrTo(entity)).orElse(other);
    }
}

class Sensing {
    public static boolean canAttack(LivingEntity entity, LivingEntity target) {
        return canAttackIgnoringSight(entity, target) && BehaviorUtils.canSee(entity, target);
    }

    public static boolean canAttackIgnoringSight(LivingEntity entity, LivingEntity target) {
        return target != entity && target.isAlive() && target.level() == entity.level();
    }
}

class BlockFinder {
    /** A random place within the given distances of the mob. */
    public static Holder findRandomPosition(Mob mob, int horizontal, int vertical) {
        RandomSource random = mob.level().getRandom();
        return mob.position().add(random.nextInt(2 * horizontal + 1) - horizontal, random.nextInt(2 * vertical + 1) - vertical,
                random.nextInt(2 * horizontal + 1) - horizontal);
    }
}

class RandomIntervals {
    public static class Ticker {
        private final IntProvider interval;
        private int ticksLeft;

        public Ticker(IntProvider interval) {
            this.interval = interval;
        }

        /** True once each interval, when the countdown runs out. */
        public boolean tickDownAndCheck(RandomSource random) {
            if (ticksLeft-- > 0) {
                return false;
            }
            ticksLeft = interval.sample(random);
            return true;
        }
    }
}

class RandomSource extends java.util.Random {
    private RandomSource(long seed) {
        super(seed);
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }
}

interface IntProvider {
    int sample(RandomSource random);
}

class UniformInt {
    public static IntProvider of(int min, int max) {
        return random -> min + random.nextInt(max - min + 1);
    }
}
