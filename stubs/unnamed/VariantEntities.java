/*
 * Host stand-in (the game's entities that come in variants), with their variant types, the codecs
 * that write a variant by name and the registries of the holder-based variants.
 */
package unnamed;

import com.mojang.serialization.Codec;

/**
 * Makes mobs whose variant is set once in the constructor, plus name codecs for the enum variants
 * and registry keys for four holder-based variant types; unlike the game, where a mooshroom can
 * switch type when struck by lightning, these variants are final and have no setter.
 */
class VariantRegistries {
    public static final RegistryKey<Registry<PaintingVariant>> PAINTING_VARIANT = new RegistryKey<>(Registry.of(PaintingVariant.class));
    public static final RegistryKey<Registry<CatVariant>> CAT_VARIANT = new RegistryKey<>(Registry.of(CatVariant.class));
    public static final RegistryKey<Registry<FrogVariant>> FROG_VARIANT = new RegistryKey<>(Registry.of(FrogVariant.class));
    public static final RegistryKey<Registry<WolfVariant>> WOLF_VARIANT = new RegistryKey<>(Registry.of(WolfVariant.class));

    /** Writes an enum constant as its name in lower case. */
    static <E extends Enum<E>> Codec<E> codec(Class<E> type) {
        return Registry.of(type).byNameCodec();
    }
}

/** An entity whose variant is set when it is made. */
class VariantEntity<V> extends Mob {
    private final V variant;

    VariantEntity(String type, V variant) {
        super(new EntityType<>(type));
        this.variant = variant;
    }

    public V getVariant() {
        return variant;
    }
}

class Axolotl extends VariantEntity<Axolotl.Variant> {
    enum Variant { LUCY, WILD, GOLD; static final Codec<Variant> CODEC = VariantRegistries.codec(Variant.class); }

    Axolotl(Variant variant) {
        super("axolotl", variant);
    }
}

class Fox extends VariantEntity<Fox.Type> {
    enum Type { RED, SNOW; static final Codec<Type> CODEC = VariantRegistries.codec(Type.class); }

    Fox(Type type) {
        super("fox", type);
    }

    public Type getFoxType() {
        return getVariant();
    }
}

class Mooshroom extends VariantEntity<Mooshroom.Type> {
    enum Type { RED, BROWN; static final Codec<Type> CODEC = VariantRegistries.codec(Type.class); }

    Mooshroom(Type type) {
        super("mooshroom", type);
    }

    public Type getMooshroomType() {
        return getVariant();
    }
}

class Rabbit extends VariantEntity<Rabbit.Variant> {
    enum Variant { BROWN, WHITE; static final Codec<Variant> CODEC = VariantRegistries.codec(Variant.class); }

    Rabbit(Variant variant) {
        super("rabbit", variant);
    }
}

enum HorseVariant { WHITE, BLACK; static final Codec<HorseVariant> CODEC = VariantRegistries.codec(HorseVariant.class); }

class AbstractHorse extends VariantEntity<HorseVariant> {
    AbstractHorse(HorseVariant variant) {
        super("horse", variant);
    }
}

class Llama extends VariantEntity<Llama.Variant> {
    enum Variant { CREAMY, GRAY; static final Codec<Variant> CODEC = VariantRegistries.codec(Variant.class); }

    Llama(Variant variant) {
        super("llama", variant);
    }
}

class Parrot extends VariantEntity<Parrot.Variant> {
    enum Variant { RED_BLUE, GREEN; static final Codec<Variant> CODEC = VariantRegistries.codec(Variant.class); }

    Parrot(Variant variant) {
        super("parrot", variant);
    }
}

class TropicalFish extends VariantEntity<TropicalFish.Pattern> {
    enum Pattern { KOB, SUNSTREAK; static final Codec<Pattern> CODEC = VariantRegistries.codec(Pattern.class); }

    TropicalFish(Pattern pattern) {
        super("tropical_fish", pattern);
    }
}

class Boat extends BlockGetter {
    enum Type { OAK, BIRCH; static final Codec<Type> CODEC = VariantRegistries.codec(Type.class); }

    private final Type type;

    Boat(Type type) {
        this.type = type;
    }

    public Type getBoatType() {
        return type;
    }
}

enum PaintingVariant { KEBAB, AZTEC }

enum CatVariant { TABBY, BLACK }

enum FrogVariant { TEMPERATE, COLD }

enum WolfVariant { PALE, WOODS }

class Painting extends VariantEntity<ResourceKey<PaintingVariant>> {
    Painting(PaintingVariant variant) {
        // ResourceKey.create here takes only the lowercased name, whereas the game's version takes
        // a registry key and a resource location.
        super("painting", ResourceKey.create(variant.name().toLowerCase()));
    }
}

class Cat extends VariantEntity<ResourceKey<CatVariant>> {
    Cat(CatVariant variant) {
        super("cat", ResourceKey.create(variant.name().toLowerCase()));
    }
}

class Frog extends VariantEntity<ResourceKey<FrogVariant>> {
    Frog(FrogVariant variant) {
        super("frog", ResourceKey.create(variant.name().toLowerCase()));
    }
}

class Wolf extends VariantEntity<ResourceKey<WolfVariant>> {
    Wolf(WolfVariant variant) {
        super("wolf", ResourceKey.create(variant.name().toLowerCase()));
    }
}
