/*
 * Sub-predicates are looked up by name in Registries.ENTITY_SUB_PREDICATE_TYPE and decoded from a
 * map with a single "variant" entry, which may be one name or a list of names. Each predicate is
 * tested against entities of matching and other variants and species, with a null third argument.
 * Further checks cover codec identity, an encode-after-decode round trip, errors on unknown names,
 * and whether the registry is already filled when its class is loaded alone in a fresh class
 * loader.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.MapCodec;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EntitySubPredicatesTest {
    /**
     * JUnit creates a new test instance per method by default, so each test gets its own level.
     */
    final ServerLevel level = new ServerLevel(1L);

    static EntitySubPredicate decode(String name, Object variant) {
        // Every name used with this helper must be registered, or get returns nothing to decode
        // with.
        return Registries.ENTITY_SUB_PREDICATE_TYPE.get(name).decode(Map.of("variant", variant));
    }

    @Test
    void variantDecodedFromTheRegistryMatchesOnlyThatVariant() {
        EntitySubPredicate fox = decode("fox", "red");
        assertTrue(fox.test(new Fox(Fox.Type.RED), level, null));
        assertFalse(fox.test(new Fox(Fox.Type.SNOW), level, null));
        assertFalse(fox.test(new Rabbit(Rabbit.Variant.BROWN), level, null));
        assertSame(EntitySubPredicates.FOX.codec, fox.codec());
        // Decoding and then re-encoding gives back the same map; an unknown variant name such as
        // "blue" makes decode throw.
        assertEquals(Map.of("variant", "red"), EntitySubPredicates.FOX.codec.encode(EntitySubPredicates.FOX.codec.decode(Map.of("variant", "red"))));
        assertThrows(IllegalArgumentException.class, () -> decode("fox", "blue"));
    }

    @Test
    void villagerVariantIsARegistryName() {
        EntitySubPredicate desert = decode("villager", "desert");
        assertTrue(desert.test(new VillagerEntity(VillagerType.DESERT), level, null));
        assertFalse(desert.test(new VillagerEntity(VillagerType.PLAINS), level, null));
    }

    @Test
    void holderVariantMatchesAnyInTheSet() {
        // A list of names matches any one of them; a wolf fails even though the predicate came
        // from a list.
        EntitySubPredicate cats = decode("cat", List.of("black", "tabby"));
        assertTrue(cats.test(new Cat(CatVariant.BLACK), level, null));
        assertTrue(cats.test(new Cat(CatVariant.TABBY), level, null));
        assertFalse(cats.test(new Wolf(WolfVariant.PALE), level, null));
        // Decoding this name and variant is expected to fail with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> decode("painting", "mona_lisa"));
    }

    @Test
    void catFrogAndWolfHelpers() {
        assertTrue(EntitySubPredicates.cat(ResourceKey.create("black")).test(new Cat(CatVariant.BLACK), level, null));
        assertFalse(EntitySubPredicates.cat(ResourceKey.create("black")).test(new Cat(CatVariant.TABBY), level, null));
        assertFalse(EntitySubPredicates.frog(ResourceKey.create("cold")).test(new Frog(FrogVariant.TEMPERATE), level, null));
        assertTrue(EntitySubPredicates.wolf(HolderSet.direct(ResourceKey.create("pale"), ResourceKey.create("woods")))
                .test(new Wolf(WolfVariant.WOODS), level, null));
    }

    @Test
    void plainCodecsAreRegisteredUnderTheirNames() {
        MapCodec<?> player = Registries.ENTITY_SUB_PREDICATE_TYPE.get("player");
        assertSame(EntitySubPredicates.PLAYER, player);
        // lightningCodec, given the registry, returns the very LIGHTNING instance that is
        // registered.
        assertSame(EntitySubPredicates.LIGHTNING, EntitySubPredicates.lightningCodec(Registries.ENTITY_SUB_PREDICATE_TYPE));
    }

    @Test
    void registryIsFilledWithoutLoadingTheClassFirst() throws Exception {
        URL classes = Registry.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the platform loader, so unnamed classes are loaded again from the build
        // output rather than shared with this test; reading the static field then initialises that
        // copy of Registries on its own, and "villager" must already be found, so registration
        // cannot depend on another class loading first.
        try (URLClassLoader fresh = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            Field field = fresh.loadClass("unnamed.Registries").getField("ENTITY_SUB_PREDICATE_TYPE");
            field.setAccessible(true);
            Object registry = field.get(null);
            assertNotNull(registry.getClass().getMethod("get", String.class).invoke(registry, "villager"));
        }
    }
}
