/*
 * Host stand-in (the game's path finding): a path goes straight to its target and reaches it
 * unless the level marks the target unreachable; a target farther than MAX_RANGE gets no path.
 * A mob moves one block a tick along its path. PathFinder picks a nearer place toward a target.
 */
package unnamed;

public class PathNavigation {
    public static final int MAX_RANGE = 32;
    private final Mob mob;
    private Path path;

    PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public Path createPath(BlockPos target, int accuracy) {
        if (target.distManhattan(mob.blockPosition()) > MAX_RANGE) {
            return null;
        }
        return new Path(target, !mob.level().unreachable.contains(target));
    }

    public Path createPath(double x, double y, double z, int accuracy) {
        return createPath(new Holder(x, y, z).blockPos(), accuracy);
    }

    public void moveTo(Path path, float speed) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    public boolean isDone() {
        return path == null || path.getTarget().equals(mob.blockPosition());
    }

    /** A path that cannot reach its target leaves the mob stuck where it is. */
    public boolean isStuck() {
        return path != null && !path.canReach();
    }

    public void stop() {
        path = null;
    }

    void tick() {
        if (isDone() || isStuck()) {
            return;
        }
        BlockPos here = mob.blockPosition();
        BlockPos to = path.getTarget();
        mob.moveTo(new BlockPos(here.x() + Integer.signum(to.x() - here.x()), here.y() + Integer.signum(to.y() - here.y()),
                here.z() + Integer.signum(to.z() - here.z())));
    }
}

record Path(BlockPos getTarget, boolean canReach) {
}

class PathFinder {
    /** A place at most horizontal blocks from the mob, toward the target. */
    public static Holder findPath(Villager mob, int horizontal, int vertical, Holder toward, float angle) {
        Holder from = mob.position();
        double dx = toward.x - from.x;
        double dz = toward.z - from.z;
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length == 0) {
            return null;
        }
        double scale = Math.min(horizontal, length) / length;
        return from.add(Math.round(dx * scale), 0, Math.round(dz * scale));
    }
}
