/*
 * Host stand-in (the game's block positions and blocks): BlockPos is a block's place, Holder an
 * exact place, BoundingBox a box of places; BlockState, Block and DoorBlock are what stands there.
 */
package unnamed;

import java.util.Set;

import javax.annotation.Nullable;

public record BlockPos(int x, int y, int z) {
    public double distSqr(BlockPos other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean closerThan(BlockPos other, double distance) {
        return distSqr(other) < distance * distance;
    }

    public int distManhattan(BlockPos other) {
        return Math.abs(x - other.x) + Math.abs(y - other.y) + Math.abs(z - other.z);
    }

    public long asLong() {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }
}

/** An exact place. */
final class Holder {
    public final double x;
    public final double y;
    public final double z;

    Holder(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Holder singleton(BlockPos pos) {
        return new Holder(pos.x(), pos.y(), pos.z());
    }

    public Holder add(double dx, double dy, double dz) {
        return new Holder(x + dx, y + dy, z + dz);
    }

    public BlockPos blockPos() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}

record BoundingBox(Holder min, Holder max) {
    public BoundingBox inflate(double amount) {
        return new BoundingBox(min.add(-amount, -amount, -amount), max.add(amount, amount, amount));
    }

    /**
     * Includes the max edges, unlike the game's box check, which counts a point on a max edge as
     * outside.
     */
    public boolean contains(Holder p) {
        return p.x >= min.x && p.x <= max.x && p.y >= min.y && p.y <= max.y && p.z >= min.z && p.z <= max.z;
    }
}

class Block {
    final Set<String> tags;

    Block(Set<String> tags) {
        this.tags = tags;
    }
}

class DoorBlock extends Block {
    DoorBlock() {
        super(Set.of(BlockTags.WOODEN_DOORS));
    }

    /** Opens the door at pos, or sets it to the given state. */
    public void setOpen(LivingEntity entity, ServerLevel level, BlockPos pos, @Nullable Boolean open) {
        // Sets the flag on any state at pos, door or not, with no sound or event; the game changes
        // only a door whose state differs.
        level.getBlockState(pos).open = open == null || open;
    }
}

class BlockState {
    public static final BlockState AIR = new BlockState(new Block(Set.of()));
    private final Block block;
    public boolean open;

    BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(String tag) {
        return block.tags.contains(tag);
    }
}

class BlockTags {
    public static final String WOODEN_DOORS = "wooden_doors";
}
