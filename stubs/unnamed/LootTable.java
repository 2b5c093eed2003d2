/*
 * Host stand-in (the game's loot): a loot table gives one of its stacks at random, drawn with the
 * level's randomness; the parameters name the level and the entity it is rolled for.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public record LootTable(List<ItemStack> entries) {
    public List<ItemStack> getRandomItems(LootParams params) {
        if (entries.isEmpty()) {
            return List.of();
        }
        ItemStack rolled = entries.get(params.level().getRandom().nextInt(entries.size()));
        return List.of(new ItemStack(rolled.getItem(), rolled.getCount()));
    }
}

record LootParams(ServerLevel level, Map<String, Object> parameters, String set) {
    static class Builder {
        private final ServerLevel level;
        private final Map<String, Object> parameters = new HashMap<>();

        Builder(ServerLevel level) {
            this.level = level;
        }

        public Builder withParameter(String name, Object value) {
            parameters.put(name, value);
            return this;
        }

        public LootParams create(String set) {
            return new LootParams(level, parameters, set);
        }
    }
}

class LootContextParams {
    public static final String THIS_ENTITY = "this_entity";
}

class LootParamSets {
    public static final String BARTER = "barter";
}

class BuiltInLootTables {
    public static final String BARTERING = "gameplay/bartering";
}
