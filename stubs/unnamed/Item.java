/*
 * Host stand-in (the game's items): an item with its tags, stacks of items, armour, hands and the
 * outcome of using an item on a mob.
 */
package unnamed;

import java.util.Set;

public class Item {
    private final String name;
    private final Set<String> tags;

    public Item(String name, String... tags) {
        this.name = name;
        this.tags = Set.of(tags);
    }

    @Override
    public String toString() {
        return name;
    }

    boolean isIn(String tag) {
        return tags.contains(tag);
    }
}

class ArmorItem extends Item {
    private final ArmorMaterials material;

    ArmorItem(String name, ArmorMaterials material) {
        super(name);
        this.material = material;
    }

    public ArmorMaterials getMaterial() {
        return material;
    }
}

enum ArmorMaterials {
    GOLD, IRON;

    public boolean is(ArmorMaterials other) {
        return this == other;
    }
}

class Items {
    public static final Item GOLD_INGOT = new Item("gold_ingot");
    public static final Item GOLD_NUGGET = new Item("gold_nugget");
    public static final Item CROSSBOW = new Item("crossbow");
}

class ItemTags {
    public static final String IGNORED_BY_BABIES = "ignored_by_babies";
    public static final String NEVER_PICKED_UP = "never_picked_up";
    public static final String SPECIAL_ITEMS = "special_items";
    public static final String GOLD_TOOLS = "gold_tools";
}

class ItemStack {
    /**
     * The empty stack holds a gold ingot with count zero, so getItem gives a gold ingot where the
     * game's empty stack gives air.
     */
    public static final ItemStack EMPTY = new ItemStack(Items.GOLD_INGOT, 0);
    private final Item item;
    private int count;

    ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return count <= 0;
    }

    public boolean is(Item other) {
        return !isEmpty() && item == other;
    }

    public boolean isIn(String tag) {
        return !isEmpty() && item.isIn(tag);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, count);
        count -= taken;
        return new ItemStack(item, taken);
    }

    /** Splits the stack as the player hands it over. */
    public ItemStack splitFor(int amount, Player player) {
        return split(amount);
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : count + " " + item;
    }
}

enum InteractionHand { MAIN_HAND, OFF_HAND }

enum InteractionResult { CONSUME, PASS }
