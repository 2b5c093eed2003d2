/*
 * Registers entity sub-predicate codecs by name in ENTITY_SUB_PREDICATE_TYPE while the class
 * initializes, and builds variant-matching predicates. VariantPredicate matches one exact value
 * using equals. HolderPredicate matches membership of a registry key in a HolderSet. Each factory
 * holds an extractor that reads the variant from the tested object, returning empty when the
 * object is not the expected kind, and a MapCodec that decodes a "variant" field into an instance
 * bound to that factory. registerVariant and registerHolder register only the codec and return the
 * factory, which then creates instances through create or the cat, frog and wolf helpers.
 */
package unnamed;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

public class EntitySubPredicates {
    /**
     * Plain codecs are registered and stored directly. Every static field is registered in
     * declaration order when the class is first loaded.
     */
    public static final MapCodec<LightningBoltPredicate> LIGHTNING = registerSubPredicate("lightning", LightningBoltPredicate.CODEC);
    public static final MapCodec<FishingHookPredicate> FISHING_HOOK = registerSubPredicate("fishing_hook", FishingHookPredicate.CODEC);
    public static final MapCodec<PlayerPredicate> PLAYER = registerSubPredicate("player", PlayerPredicate.CODEC);
    public static final MapCodec<SlimePredicate> SLIME = registerSubPredicate("slime", SlimePredicate.CODEC);
    public static final MapCodec<RaiderPredicate> RAIDER = registerSubPredicate("raider", RaiderPredicate.CODEC);
    /**
     * The extractor returns a variant only for an Axolotl. Any other entity gives empty, so the
     * test fails.
     */
    public static final EntitySubPredicates.VariantPredicate<Axolotl.Variant> AXOLOTL = registerVariant(
            "axolotl", EntitySubPredicates.VariantPredicate.of(Axolotl.Variant.CODEC, entity -> entity instanceof Axolotl axolotl ? Optional.of(axolotl.getVariant()) : Optional.empty())
    );
    public static final EntitySubPredicates.VariantPredicate<Boat.Type> BOAT = registerVariant(
            "boat", EntitySubPredicates.VariantPredicate.of(Boat.Type.CODEC, entity -> entity instanceof Boat boat ? Optional.of(boat.getBoatType()) : Optional.empty())
    );
    public static final EntitySubPredicates.VariantPredicate<Fox.Type> FOX = registerVariant(
            "fox", EntitySubPredicates.VariantPredicate.of(Fox.Type.CODEC, entity -> entity instanceof Fox fox ? Optional.of(fox.getFoxType()) : Optional.empty())
    );
    public static final EntitySubPredicates.VariantPredicate<Mooshroom.Type> MOOSHROOM = registerVariant(
            "mooshroom", EntitySubPredicates.VariantPredicate.of(Mooshroom.Type.CODEC, entity -> entity instanceof Mooshroom mooshroom ? Optional.of(mooshroom.getMooshroomType()) : Optional.empty())
    );
    public static final EntitySubPredicates.VariantPredicate<Rabbit.Variant> RABBIT = registerVariant(
            "rabbit", EntitySubPredicates.VariantPredicate.of(Rabbit.Variant.CODEC, entity -> entity instanceof Rabbit rabbit ? Optional.of(rabbit.getVariant()) : Optional.empty())
    );
    /**
     * Matches any AbstractHorse, not just one concrete class.
     */
    public static final EntitySubPredicates.VariantPredicate<HorseVariant> HORSE = registerVariant(
            "horse", EntitySubPredicates.VariantPredicate.of(HorseVariant.CODEC, entity -> entity instanceof AbstractHorse horse ? Optional.of(horse.getVariant()) : Optional.empty())
    );
    public static final EntitySubPredicates.VariantPredicate<Llama.Variant> LLAMA = registerVariant(
            "llama", EntitySubPredicates.VariantPredicate.of(Llama.Variant.CODEC, entity -> entity instanceof Llama llama ? Optional.of(llama.getVariant()) : Optional.empty())
    );
    /**
     * The variant is encoded through the registry's name codec, so the "variant" field holds a
     * registry id.
     */
    public static final EntitySubPredicates.VariantPredicate<VillagerType> VILLAGER = registerVariant(
            "villager",
            EntitySubPredicates.VariantPredicate.of(
                    Registries.VILLAGER_TYPE.byNameCodec(),
                    entity -> entity instanceof VillagerEntity villager ? Optional.of(villager.getVillagerType()) : Optional.empty()
            )
    );
    public static final EntitySubPredicates.VariantPredicate<Parrot.Variant> PARROT = registerVariant(
            "parrot", EntitySubPredicates.VariantPredicate.of(Parrot.Variant.CODEC, entity -> entity instanceof Parrot parrot ? Optional.of(parrot.getVariant()) : Optional.empty())
    );
    public static final EntitySubPredicates.VariantPredicate<TropicalFish.Pattern> TROPICAL_FISH = registerVariant(
            "tropical_fish", EntitySubPredicates.VariantPredicate.of(TropicalFish.Pattern.CODEC, entity -> entity instanceof TropicalFish fish ? Optional.of(fish.getVariant()) : Optional.empty())
    );
    /**
     * Holder-based predicates decode "variant" as a list of registry entries and match by set
     * membership rather than by equality.
     */
    public static final EntitySubPredicates.HolderPredicate<PaintingVariant> PAINTING = registerHolder(
            "painting", EntitySubPredicates.HolderPredicate.of(VariantRegistries.PAINTING_VARIANT, entity -> entity instanceof Painting painting ? Optional.of(painting.getVariant()) : Optional.empty())
    );
    public static final EntitySubPredicates.HolderPredicate<CatVariant> CAT = registerHolder(
            "cat", EntitySubPredicates.HolderPredicate.of(VariantRegistries.CAT_VARIANT, entity -> entity instanceof Cat cat ? Optional.of(cat.getVariant()) : Optional.empty())
    );
    public static final EntitySubPredicates.HolderPredicate<FrogVariant> FROG = registerHolder(
            "frog", EntitySubPredicates.HolderPredicate.of(VariantRegistries.FROG_VARIANT, entity -> entity instanceof Frog frog ? Optional.of(frog.getVariant()) : Optional.empty())
    );
    public static final EntitySubPredicates.HolderPredicate<WolfVariant> WOLF = registerHolder(
            "wolf", EntitySubPredicates.HolderPredicate.of(VariantRegistries.WOLF_VARIANT, entity -> entity instanceof Wolf wolf ? Optional.of(wolf.getVariant()) : Optional.empty())
    );

    /**
     * Registers the codec and returns the same codec.
     */
    private static <T extends EntitySubPredicate> MapCodec<T> registerSubPredicate(String name, MapCodec<T> codec) {
        return Registry.register(Registries.ENTITY_SUB_PREDICATE_TYPE, name, codec);
    }

    private static <V> EntitySubPredicates.VariantPredicate<V> registerVariant(String name, EntitySubPredicates.VariantPredicate<V> predicate) {
        // Only the codec goes into the registry. The factory is kept in a field so code can create
        // instances directly.
        Registry.register(Registries.ENTITY_SUB_PREDICATE_TYPE, name, predicate.codec);
        return predicate;
    }

    private static <V> EntitySubPredicates.HolderPredicate<V> registerHolder(String name, EntitySubPredicates.HolderPredicate<V> predicate) {
        Registry.register(Registries.ENTITY_SUB_PREDICATE_TYPE, name, predicate.codec);
        return predicate;
    }

    /**
     * Ignores the registry argument and returns LIGHTNING.
     */
    public static MapCodec<? extends EntitySubPredicate> lightningCodec(Registry<MapCodec<? extends EntitySubPredicate>> registry) {
        return LIGHTNING;
    }

    public static class HolderPredicate<V> {
        /**
         * Decodes into a HolderInstance bound to this factory, so the instance's codec() returns
         * this same codec for encoding.
         */
        final MapCodec<EntitySubPredicates.HolderPredicate<V>.HolderInstance> codec;
        final Function<BlockGetter, Optional<ResourceKey<V>>> extractor;

        public static <V> EntitySubPredicates.HolderPredicate<V> of(
                RegistryKey<? extends Registry<V>> registryKey, Function<BlockGetter, Optional<ResourceKey<V>>> extractor
        ) {
            return new EntitySubPredicates.HolderPredicate<>(registryKey, extractor);
        }

        public HolderPredicate(RegistryKey<? extends Registry<V>> registryKey, Function<BlockGetter, Optional<ResourceKey<V>>> extractor) {
            this.extractor = extractor;
            this.codec = RecordCodecBuilder.mapCodec(
                    instance -> instance.group(RegistryCodecs.homogeneousList(registryKey).fieldOf("variant").forGetter(predicate -> predicate.value))
                            .apply(instance, value -> new HolderInstance(value))
            );
        }

        /**
         * Builds the same kind of instance that decoding {"variant": …} would produce.
         */
        public EntitySubPredicate create(HolderSet<V> value) {
            return new EntitySubPredicates.HolderPredicate.HolderInstance(value);
        }

        class HolderInstance implements EntitySubPredicate {
            final HolderSet<V> value;

            HolderInstance(final HolderSet<V> value) {
                this.value = value;
            }

            @Override
            public MapCodec<EntitySubPredicates.HolderPredicate<V>.HolderInstance> codec() {
                // Points back to the outer factory's codec, so every instance of one factory
                // shares its registered codec.
                return HolderPredicate.this.codec;
            }

            @Override
            public boolean test(BlockGetter blockGetter, ServerLevel level, @Nullable Holder holder) {
                // Applies the extractor, then keeps the key only if the set contains it. Empty
                // extraction or a missing key gives false. The level and holder arguments are not
                // used.
                return HolderPredicate.this.extractor.apply(blockGetter).filter(this.value::contains).isPresent();
            }
        }
    }

    public static EntitySubPredicate cat(ResourceKey<CatVariant> key) {
        // HolderSet.direct with one key makes a one-element set, so only that exact cat variant
        // matches.
        return CAT.create(HolderSet.direct(key));
    }

    public static EntitySubPredicate frog(ResourceKey<FrogVariant> key) {
        return FROG.create(HolderSet.direct(key));
    }

    /**
     * Unlike cat and frog, this takes a whole set, and any wolf variant in it matches.
     */
    public static EntitySubPredicate wolf(HolderSet<WolfVariant> holders) {
        return WOLF.create(holders);
    }

    public static class VariantPredicate<V> {
        final MapCodec<EntitySubPredicates.VariantPredicate<V>.VariantInstance> codec;
        final Function<BlockGetter, Optional<V>> extractor;

        /**
         * This overload wraps the registry's byNameCodec, so variants serialize as registry ids.
         */
        public static <V> EntitySubPredicates.VariantPredicate<V> of(Registry<V> registry, Function<BlockGetter, Optional<V>> extractor) {
            return new EntitySubPredicates.VariantPredicate<>(registry.byNameCodec(), extractor);
        }

        public static <V> EntitySubPredicates.VariantPredicate<V> of(Codec<V> codec, Function<BlockGetter, Optional<V>> extractor) {
            return new EntitySubPredicates.VariantPredicate<>(codec, extractor);
        }

        public VariantPredicate(Codec<V> variantCodec, Function<BlockGetter, Optional<V>> extractor) {
            this.extractor = extractor;
            this.codec = RecordCodecBuilder.mapCodec(
                    instance -> instance.group(variantCodec.fieldOf("variant").forGetter(predicate -> predicate.value))
                            .apply(instance, value -> new VariantInstance(value))
            );
        }

        /**
         * Builds the same kind of instance that decoding the "variant" field would produce.
         */
        public EntitySubPredicate create(V value) {
            return new EntitySubPredicates.VariantPredicate.VariantInstance(value);
        }

        class VariantInstance implements EntitySubPredicate {
            final V value;

            VariantInstance(final V value) {
                this.value = value;
            }

            @Override
            public MapCodec<EntitySubPredicates.VariantPredicate<V>.VariantInstance> codec() {
                return VariantPredicate.this.codec;
            }

            @Override
            public boolean test(BlockGetter blockGetter, ServerLevel level, @Nullable Holder holder) {
                // Uses equals against the stored value. For example, a FOX predicate created with
                // one fox type matches only foxes whose getFoxType equals it, and non-foxes
                // extract empty.
                return VariantPredicate.this.extractor.apply(blockGetter).filter(this.value::equals).isPresent();
            }
        }
    }
}
