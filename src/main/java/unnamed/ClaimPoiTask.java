/*
 * Builds a villager task that picks a reachable job-site POI within 48 blocks, sets it as the walk
 * target at the given speed and claims it. Each create call makes its own blacklist and cooldownUntil,
 * which are captured by the closure and shared by every run of the returned task. The blacklist
 * maps packed block positions to the game time until which they are skipped. cooldownUntil holds a
 * randomized start time that throttles searches.
 */
package unnamed;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.lang3.mutable.MutableLong;

public class ClaimPoiTask {
    private static final int BLACKLIST_TICKS = 40;
    private static final int MAX_CANDIDATES = 5;
    private static final int COOLDOWN_TICKS = 20;
    private static final int MIN_DISTANCE = 4;

    public static Task<Villager> create(float speed) {
        Long2LongMap blacklist = new Long2LongOpenHashMap();
        MutableLong cooldownUntil = new MutableLong(0L);
        return TaskBuilder.create(
                context -> context.group(
                        context.absent(MemoryModuleType.WALK_TARGET),
                        context.present(MemoryModuleType.POTENTIAL_JOB_SITE)
                ).apply(context, (walkTarget, potentialSite) -> (level, villager, time) -> {
                    // Throttles searches. For example, if cooldownUntil is 100 and the time is
                    // 115, then 15 is less than 20 and the run returns false. Because
                    // cooldownUntil is set to now plus 0 to 19, searches are 20 to 39 ticks apart.
                    if (level.getGameTime() - cooldownUntil.getValue() < COOLDOWN_TICKS) {
                        return false;
                    }
                    PoiManager poiManager = level.getPoiManager();
                    Optional<BlockPos> nearest = poiManager.findClosest(
                            poiType -> poiType.is(PoiTypes.JOB_SITE),
                            villager.blockPosition(),
                            48,
                            PoiManager.Occupancy.ANY);
                    // Searches only when some job site exists and the nearest one is more than 2
                    // blocks away (squared distance above 4).
                    if (!nearest.isEmpty() && !(nearest.get().distSqr(villager.blockPosition()) <= MIN_DISTANCE)) {
                        MutableInt attempts = new MutableInt(0);
                        cooldownUntil.setValue(level.getGameTime() + level.getRandom().nextInt(COOLDOWN_TICKS));
                        // Blacklisted positions are rejected before counting. Each other position
                        // increments attempts, and the 5th and later return false, so at most 4
                        // are accepted. Each accepted position is blacklisted until cooldownUntil
                        // plus 40.
                        Predicate<BlockPos> candidate = pos -> {
                            long key = pos.asLong();
                            if (blacklist.containsKey(key)) {
                                return false;
                            } else if (attempts.incrementAndGet() >= MAX_CANDIDATES) {
                                return false;
                            } else {
                                blacklist.put(key, cooldownUntil.getValue() + BLACKLIST_TICKS);
                                return true;
                            }
                        };
                        Set<Pair<ResourceKey<PoiType>, BlockPos>> found = poiManager.findAll(
                                poiType -> poiType.is(PoiTypes.JOB_SITE),
                                candidate,
                                villager.blockPosition(),
                                48,
                                PoiManager.Occupancy.ANY)
                                .collect(Collectors.toSet());
                        // Finds one path toward any of the accepted positions.
                        Path path = BehaviorUtils.findPath(villager, found);
                        if (path != null && path.canReach()) {
                            BlockPos target = path.getTarget();
                            Optional<ResourceKey<PoiType>> type = poiManager.getType(target);
                            // The target must still be a registered POI before it is claimed. The
                            // walk target uses that speed and close-enough distance 1.
                            if (type.isPresent()) {
                                walkTarget.set(new WalkTarget(target, speed, 1));
                                PoiUtils.claim(level, target);
                            }
                        } else if (attempts.getValue() < MAX_CANDIDATES) {
                            blacklist.long2LongEntrySet().removeIf(entry -> entry.getLongValue() < cooldownUntil.getValue());
                        }

                        // Returns true once a search ran, even if nothing was claimed.
                        return true;
                    } else {
                        return false;
                    }
                })
        );
    }
}
