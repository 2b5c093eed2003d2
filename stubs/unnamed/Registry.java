/*
 * Host stand-in (the game's registries): values registered by name, keys to entries and to
 * registries, sets of entries, and the entity sub-predicate registry with its plain predicates.
 */
package unnamed;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class Registry<V> {
    private final Map<String, V> values = new LinkedHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, String name, T value) {
        if (registry.values.putIfAbsent(name, value) != null) {
            throw new IllegalStateException("Duplicate registration of " + name);
        }
        return value;
    }

    public V get(String name) {
        return values.get(name);
    }

    public Codec<V> byNameCodec() {
        return Codec.of(value -> values.entrySet().stream().filter(e -> e.getValue().equals(value)).findFirst().orElseThrow().getKey(),
                name -> {
                    V value = values.get(String.valueOf(name));
                    if (value == null) {
                        throw new IllegalArgumentException("Unknown registry key " + name);
                    }
                    return value;
                });
    }

    /** A registry of every constant of an enum, each under its name in lower case. */
    static <E extends Enum<E>> Registry<E> of(Class<E> type) {
        Registry<E> registry = new Registry<>();
        for (E constant : type.getEnumConstants()) {
            register(registry, constant.name().toLowerCase(), constant);
        }
        return registry;
    }
}

class Registries {
    public static final Registry<MapCodec<? extends EntitySubPredicate>> ENTITY_SUB_PREDICATE_TYPE = new Registry<>();
    public static final Registry<VillagerType> VILLAGER_TYPE = Registry.of(VillagerType.class);

    static {
        // The bootstrap, as the game runs it once the registries are set: it fills the registry.
        EntitySubPredicates.lightningCodec(ENTITY_SUB_PREDICATE_TYPE);
    }
}

/** A key to a registry; the stand-in key holds the registry itself. */
record RegistryKey<R>(R registry) {
}

/** A key to one registry entry, by name. */
record ResourceKey<T>(String location) {
    public static <T> ResourceKey<T> create(String location) {
        return new ResourceKey<>(location);
    }

    public boolean is(ResourceKey<?> other) {
        return equals(other);
    }
}

record HolderSet<V>(Set<ResourceKey<V>> keys) {
    @SafeVarargs
    public static <V> HolderSet<V> direct(ResourceKey<V>... keys) {
        return new HolderSet<>(Set.of(keys));
    }

    public boolean contains(ResourceKey<V> key) {
        return keys.contains(key);
    }
}

class RegistryCodecs {
    /** A set of entries of one registry, written as one name or a list of names. */
    public static <V> Codec<HolderSet<V>> homogeneousList(RegistryKey<? extends Registry<V>> key) {
        return Codec.of(set -> new ArrayList<>(set.keys().stream().map(ResourceKey::location).toList()), input -> {
            List<?> names = input instanceof List<?> list ? list : List.of(input);
            return new HolderSet<>(Set.copyOf(names.stream().map(name -> {
                key.registry().byNameCodec().decode(name);
                return ResourceKey.<V>create(String.valueOf(name));
            }).toList()));
        });
    }
}

/** An entity sub-predicate: a test on an entity, with the codec that writes it. */
interface EntitySubPredicate {
    MapCodec<? extends EntitySubPredicate> codec();

    boolean test(BlockGetter entity, ServerLevel level, @Nullable Holder position);
}

/** The plain sub-predicates: each one matches entities of one type. */
abstract class TypePredicate implements EntitySubPredicate {
    private final String typeName;

    TypePredicate(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public boolean test(BlockGetter entity, ServerLevel level, @Nullable Holder position) {
        return entity instanceof LivingEntity living && living.getType().toString().equals(typeName);
    }
}

class LightningBoltPredicate extends TypePredicate {
    public static final MapCodec<LightningBoltPredicate> CODEC = MapCodec.unit(new LightningBoltPredicate());

    LightningBoltPredicate() {
        super("lightning_bolt");
    }

    @Override
    public MapCodec<LightningBoltPredicate> codec() {
        return CODEC;
    }
}

class FishingHookPredicate extends TypePredicate {
    public static final MapCodec<FishingHookPredicate> CODEC = MapCodec.unit(new FishingHookPredicate());

    FishingHookPredicate() {
        super("fishing_bobber");
    }

    @Override
    public MapCodec<FishingHookPredicate> codec() {
        return CODEC;
    }
}

class PlayerPredicate extends TypePredicate {
    public static final MapCodec<PlayerPredicate> CODEC = MapCodec.unit(new PlayerPredicate());

    PlayerPredicate() {
        super("player");
    }

    @Override
    public MapCodec<PlayerPredicate> codec() {
        return CODEC;
    }
}

class SlimePredicate extends TypePredicate {
    public static final MapCodec<SlimePredicate> CODEC = MapCodec.unit(new SlimePredicate());

    SlimePredicate() {
        super("slime");
    }

    @Override
    public MapCodec<SlimePredicate> codec() {
        return CODEC;
    }
}

class RaiderPredicate extends TypePredicate {
    public static final MapCodec<RaiderPredicate> CODEC = MapCodec.unit(new RaiderPredicate());

    RaiderPredicate() {
        super("raider");
    }

    @Override
    public MapCodec<RaiderPredicate> codec() {
        return CODEC;
    }
}
