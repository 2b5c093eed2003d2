/*
 * Host stand-in (the game's villager mob that BrainConfig drives): a Piglin-like mob with a brain
 * of its own type, an inventory of a few stacks and the flags BrainConfig sets. The last reaction
 * it played is kept for the host to show.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Villager extends Piglin {
    public static final int INVENTORY_SIZE = 8;
    public final List<ItemStack> inventory = new ArrayList<>();
    public boolean cautious;
    public boolean frightened;
    public boolean aggressive;
    public boolean avoiding;
    public ReactionType reaction;

    public Villager() {
        super(EntityType.PIGLIN);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Villager> getBrain() {
        return (Brain<Villager>) super.getBrain();
    }

    public boolean isCautious() {
        return cautious;
    }

    public boolean isFrightened() {
        return frightened;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void setAvoiding(boolean avoiding) {
        this.avoiding = avoiding;
    }

    public void playReaction(ReactionType reaction) {
        this.reaction = reaction;
    }

    /** Plays the pick-up animation; the caller moves the items. */
    public void take(ItemEntity item, int count) {
    }

    public boolean canAddToInventory(ItemStack stack) {
        return inventory.size() < INVENTORY_SIZE;
    }

    /** Gives back the stack it stored, or EMPTY when the inventory is full. */
    public ItemStack addToInventory(ItemStack stack) {
        if (!canAddToInventory(stack)) {
            return ItemStack.EMPTY;
        }
        inventory.add(stack);
        return stack;
    }

    public boolean canReplaceHeldItem(ItemStack stack) {
        return getMainHandItem().isEmpty();
    }

    public void holdInOffHand(ItemStack stack) {
        setItemInHand(InteractionHand.OFF_HAND, stack);
    }

    public void holdInMainHand(ItemStack stack) {
        setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    public ItemStack prepareToThrow(ItemStack stack) {
        return stack;
    }

    public void swing(InteractionHand hand) {
    }

    /** Drops the stack at its feet. */
    public void dropStack(ItemStack stack) {
        level.spawn(new ItemEntity(stack), pos);
    }
}

/** A trading villager, with the data of its trade. */
class AbstractVillager extends Creature {
    private VillagerData data;
    public int xp;
    public long restockedAt = -1;

    AbstractVillager(VillagerData data) {
        super(EntityType.VILLAGER);
        this.data = data;
    }

    public VillagerData getOffers() {
        return data;
    }

    public void setVillagerData(VillagerData data) {
        this.data = data;
    }

    public int getVillagerXp() {
        return xp;
    }

    public void restock(ServerLevel level) {
        restockedAt = level.getGameTime();
    }
}

class VillagerEntity extends AbstractVillager {
    private final VillagerType villagerType;

    VillagerEntity(VillagerType villagerType) {
        super(new VillagerData(VillagerProfession.NONE, 1));
        this.villagerType = villagerType;
    }

    public VillagerType getVillagerType() {
        return villagerType;
    }
}

enum VillagerProfession { NONE, NITWIT, FARMER }

enum VillagerType { PLAINS, DESERT, SNOW }

record VillagerData(VillagerProfession getProfession, int getLevel) {
    public VillagerData withProfession(VillagerProfession profession) {
        return new VillagerData(profession, getLevel);
    }
}

interface ReactionType {
}

enum ReactionTypes implements ReactionType { FIGHT, FLEE, PANIC, AVOID, HUNT, IDLE }
