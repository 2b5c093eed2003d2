/*
 * Host stand-in (the game's living entities): type, health, brain, hands and armour, and the
 * mobs built on it (Mob with navigation, Creature, Piglin, Hoglin, Player).
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class LivingEntity extends BlockGetter {
    private final EntityType<?> type;
    private final Brain<?> brain = new Brain<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    public final List<ItemStack> armor = new ArrayList<>();
    /**
     * Every entity starts at 20 whatever its type, while the game starts each at its type's
     * maximum, such as 40 for a hoglin.
     */
    public float health = 20.0F;
    public boolean baby;

    public LivingEntity(EntityType<?> type) {
        this.type = type;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Brain<?> getBrain() {
        return brain;
    }

    public boolean isAlive() {
        // Only health counts here; the game also treats a removed entity as not alive, but discard
        // leaves health as it was.
        return health > 0.0F;
    }

    public boolean isDeadOrDying() {
        return !isAlive();
    }

    public boolean isBaby() {
        return baby;
    }

    public boolean isAdult() {
        return !isBaby();
    }

    public boolean hasTarget(LivingEntity other) {
        return getBrain().isMemoryValue(MemoryModuleType.ATTACK_TARGET, other);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public boolean isHoldingMatching(Predicate<ItemStack> predicate) {
        return predicate.test(getMainHandItem()) || predicate.test(getOffhandItem());
    }

    public boolean isHolding(Item item) {
        return isHoldingMatching(stack -> stack.is(item));
    }

    public Iterable<ItemStack> getArmorSlots() {
        return armor;
    }

    /** Lets the brain run one tick on this entity. */
    @SuppressWarnings("unchecked")
    public void tickBrain() {
        ((Brain<LivingEntity>) brain).tick(level, this);
    }
}

class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);

    Mob(EntityType<?> type) {
        super(type);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }
}

class Creature extends Mob {
    Creature(EntityType<?> type) {
        super(type);
    }
}

class Piglin extends Creature {
    public boolean hunter = true;

    Piglin(EntityType<?> type) {
        super(type);
    }

    public boolean canHunt() {
        return hunter;
    }
}

class Hoglin extends Creature {
    public boolean huntable = true;

    Hoglin() {
        super(EntityType.HOGLIN);
    }

    public boolean canBeHunted() {
        return huntable;
    }
}

class Player extends LivingEntity {
    Player() {
        super(EntityType.PLAYER);
    }
}

/** An item stack lying in the world. */
class ItemEntity extends BlockGetter {
    private ItemStack item;

    ItemEntity(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
