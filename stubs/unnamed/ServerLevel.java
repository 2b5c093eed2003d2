/*
 * Host stand-in (the game's server level): game time and randomness, the entities, blocks,
 * villages, points of interest, game rules and loot tables. The stand-in level serves as its own
 * server and loot data. tick() advances time and runs each entity's brain and navigation.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.Set;
import java.util.HashSet;

/**
 * Entities live in one list and are ticked in spawn order over a copy, so one spawned mid-tick
 * waits for the next tick and one removed mid-tick still runs this tick. Blocks never set read as
 * air.
 */
public class ServerLevel {
    public final RandomSource random;
    private long gameTime;
    private final List<BlockGetter> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<String, LootTable> lootTables = new HashMap<>();
    public final List<Village> villages = new ArrayList<>();
    public final Set<BlockPos> unreachable = new HashSet<>();
    private final PoiManager poiManager = new PoiManager();
    private final GameRules gameRules = new GameRules();
    public Activity defaultActivity = Activity.IDLE;

    public ServerLevel(long seed) {
        random = RandomSource.create(seed);
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tick() {
        gameTime++;
        for (BlockGetter entity : new ArrayList<>(entities)) {
            if (entity instanceof LivingEntity living) {
                living.tickBrain();
            }
            if (entity instanceof Mob mob) {
                mob.getNavigation().tick();
            }
        }
    }

    public <T extends BlockGetter> T spawn(T entity, BlockPos pos) {
        entity.level = this;
        entity.moveTo(pos);
        entities.add(entity);
        return entity;
    }

    public void removeEntity(BlockGetter entity) {
        entities.remove(entity);
    }

    public <T> List<T> getEntitiesOfClass(Class<T> type, BoundingBox box) {
        return entities.stream().filter(type::isInstance).filter(e -> box.contains(e.position())).map(type::cast).toList();
    }

    public Optional<LivingEntity> getEntity(UUID uuid) {
        return entities.stream().filter(e -> e instanceof LivingEntity && e.getUUID().equals(uuid)).map(e -> (LivingEntity) e).findFirst();
    }

    public Village getVillage(BlockPos pos) {
        return villages.stream().filter(village -> village.center().closerThan(pos, village.radius())).findFirst().orElse(null);
    }

    public Activity getDefaultActivity() {
        return defaultActivity;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, BlockState.AIR);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public ServerLevel getServer() {
        return this;
    }

    public ServerLevel getLootData() {
        return this;
    }

    public LootTable getLootTable(String name) {
        return lootTables.computeIfAbsent(name, key -> new LootTable(List.of()));
    }

    public void setLootTable(String name, LootTable table) {
        lootTables.put(name, table);
    }
}

/** A village around a centre; it is day during the first half of each 24000-tick day. */
record Village(ServerLevel level, BlockPos center, int radius, boolean isFull, boolean isAbandoned) {
    public boolean isDay() {
        return level.getGameTime() % 24000 < 12000;
    }

    public boolean isNight() {
        return !isDay();
    }
}

class GameRules {
    private final Set<String> enabled = new HashSet<>();

    /**
     * Every rule starts false and only set(rule, true) turns it on, unlike the game, where each
     * rule has its own default and many default to true.
     */
    public boolean getBoolean(String rule) {
        return enabled.contains(rule);
    }

    public void set(String rule, boolean value) {
        if (value) {
            enabled.add(rule);
        } else {
            enabled.remove(rule);
        }
    }
}

class DimensionTypes {
    public static final String UNIVERSAL_ANGER_RULE = "universalAnger";
}
