/*
 * Host stand-in (the game's entities): the base of every entity, with its level, place, vehicle
 * and identity. The stand-in keeps positions on whole blocks.
 */
package unnamed;

import java.util.UUID;

public class BlockGetter {
    protected ServerLevel level;
    protected BlockPos pos = new BlockPos(0, 0, 0);
    protected BlockGetter vehicle;
    private final UUID uuid = UUID.randomUUID();

    public ServerLevel level() {
        return level;
    }

    public BlockPos blockPosition() {
        return pos;
    }

    public void moveTo(BlockPos pos) {
        this.pos = pos;
    }

    public Holder position() {
        return Holder.singleton(pos);
    }

    /**
     * The box has zero size here, unlike the game, where an entity's box spans its width and
     * height.
     */
    public BoundingBox getBoundingBox() {
        return new BoundingBox(position(), position());
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public BlockGetter getVehicle() {
        return vehicle;
    }

    public void startRiding(BlockGetter vehicle) {
        this.vehicle = vehicle;
    }

    public void stopRiding() {
        vehicle = null;
    }

    /**
     * Uses whole block positions, not the game's exact positions.
     */
    public double distanceSqrTo(BlockGetter other) {
        return pos.distSqr(other.pos);
    }

    public boolean closerThan(BlockGetter other, double distance) {
        return distanceSqrTo(other) < distance * distance;
    }

    public void discard() {
        if (level != null) {
            level.removeEntity(this);
        }
    }
}
