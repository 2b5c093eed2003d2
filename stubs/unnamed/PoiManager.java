/*
 * Host stand-in (the game's points of interest): which block positions are points of interest of
 * which type, and which are claimed.
 */
package unnamed;

import com.mojang.datafixers.util.Pair;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Maps each block position to one point-of-interest type and keeps a public set of claimed
 * positions. The occupancy argument is ignored and has only ANY, unlike the game, where occupancy
 * also filters on free or taken places.
 */
public class PoiManager {
    public enum Occupancy { ANY }

    private final Map<BlockPos, ResourceKey<PoiType>> pois = new HashMap<>();
    public final Set<BlockPos> claimed = new HashSet<>();

    public void add(BlockPos pos, ResourceKey<PoiType> type) {
        pois.put(pos, type);
    }

    public Optional<ResourceKey<PoiType>> getType(BlockPos pos) {
        return Optional.ofNullable(pois.get(pos));
    }

    public Stream<Pair<ResourceKey<PoiType>, BlockPos>> findAll(Predicate<ResourceKey<PoiType>> type, Predicate<BlockPos> pos,
                                                               BlockPos center, int radius, Occupancy occupancy) {
        return pois.entrySet().stream()
                .filter(entry -> entry.getKey().closerThan(center, radius) && type.test(entry.getValue()))
                .sorted(Comparator.comparingDouble(entry -> entry.getKey().distSqr(center)))
                .filter(entry -> pos.test(entry.getKey()))
                .map(entry -> Pair.of(entry.getValue(), entry.getKey()));
    }

    public Optional<BlockPos> findClosest(Predicate<ResourceKey<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        return findAll(type, pos -> true, center, radius, occupancy).map(Pair::getSecond).findFirst();
    }
}

interface PoiType {
}

class PoiTypes {
    public static final ResourceKey<PoiType> JOB_SITE = ResourceKey.create("job_site");
}

class PoiUtils {
    public static void claim(ServerLevel level, BlockPos pos) {
        level.getPoiManager().claimed.add(pos);
    }
}
