/*
 * Builds a task gated on MEETING_POINT memory that, on a small random share of runs, calls setOpen
 * on a wooden door at the meeting point when the entity is within 3 blocks of it.
 */
package unnamed;

public class InteractDoorTask {
    /**
     * Used only as a threshold against a random float. Runs with nextFloat at or below 0.95 return
     * false, so about 5% proceed.
     */
    private static final float SKIP_THRESHOLD = 0.95F;
    public static final int MAX_DISTANCE = 3;

    public static Task<LivingEntity> create() {
        return TaskBuilder.create(
                context -> context.group(
                        context.value(MemoryModuleType.MEETING_POINT)
                ).apply(context, memory -> (level, entity, time) -> {
                    if (level.random.nextFloat() <= SKIP_THRESHOLD) {
                        return false;
                    }

                    // The meeting point position is read from the memory value.
                    BlockPos pos = context.get(memory).pos();

                    // Nothing happens beyond 3 blocks, yet the run still returns true.
                    if (pos.closerThan(entity.blockPosition(), MAX_DISTANCE)) {
                        BlockState state = level.getBlockState(pos);
                        // The cast to DoorBlock below is reached only for blocks tagged
                        // WOODEN_DOORS.
                        if (state.is(BlockTags.WOODEN_DOORS)) {
                            DoorBlock door = (DoorBlock) state.getBlock();
                            door.setOpen(entity, level, pos, null);
                        }
                    }

                    return true;
                }));
    }

}
