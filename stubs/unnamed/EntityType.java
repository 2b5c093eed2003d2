/*
 * Host stand-in (the game's entity types): a type by name, with the item that stands for it.
 */
package unnamed;

public final class EntityType<T> {
    public static final EntityType<Player> PLAYER = new EntityType<>("player");
    public static final EntityType<Piglin> PIGLIN = new EntityType<>("piglin");
    public static final EntityType<Hoglin> HOGLIN = new EntityType<>("hoglin");
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = new EntityType<>("zombified_piglin");
    public static final EntityType<Mob> ZOGLIN = new EntityType<>("zoglin");
    public static final EntityType<AbstractVillager> VILLAGER = new EntityType<>("villager");
    private final String name;
    private final Item item;

    public EntityType(String name) {
        this.name = name;
        this.item = new Item(name + "_spawn_egg");
    }

    public Item getItem() {
        return item;
    }

    @Override
    public String toString() {
        return name;
    }
}
