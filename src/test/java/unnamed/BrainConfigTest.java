/*
 * Each test checks one BrainConfig entry point against a fresh LevelFixture level: it sets
 * memories or flags, spawns entities, calls initBrain-driven logic, pickup, offhand, targeting or
 * alert helpers, then asserts on memories, the active activity, pose, inventory or dropped items.
 * setUp gives every villager CORE plus IDLE before the test body runs. Where a test ticks the
 * level, the brain's scheduled tasks see the memories set beforehand, and updateActivities
 * afterwards turns the resulting memories into an activity.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BrainConfigTest extends LevelFixture {
    @BeforeEach
    void setUp() {
        // JUnit runs the superclass's @BeforeEach before this one, so villager and brain already
        // exist when initBrain is called.
        BrainConfig.initBrain(villager, brain);
    }

    List<ItemStack> dropped() {
        // A 64-block inflation catches items thrown well away from the villager, such as the
        // nuggets in the pickup test, whose entity starts at (9, 64, 9).
        return level.getEntitiesOfClass(ItemEntity.class, villager.getBoundingBox().inflate(64)).stream().map(ItemEntity::getItem).toList();
    }

    @Test
    void initBrainStartsInIdleWithCore() {
        assertTrue(brain.isActive(Activity.CORE));
        assertEquals(Activity.IDLE, brain.getActiveNonCoreActivity().orElseThrow());
    }

    @Test
    void updateActivitiesFollowsFightAvoidAndIdle() {
        Hoglin hoglin = level.spawn(new Hoglin(), new BlockPos(4, 64, 0));
        brain.setMemory(MemoryModuleType.FIGHT_TARGET, hoglin);
        // With both a fight target and an avoid target set, FIGHT wins, and it also sets the
        // aggressive flag and the FIGHT reaction.
        brain.setMemory(MemoryModuleType.AVOID_TARGET, hoglin);
        BrainConfig.updateActivities(villager);
        assertEquals(Activity.FIGHT, brain.getActiveNonCoreActivity().orElseThrow());
        assertTrue(villager.aggressive);
        assertEquals(ReactionTypes.FIGHT, villager.reaction);

        brain.eraseMemory(MemoryModuleType.FIGHT_TARGET);
        // Once FIGHT_TARGET is gone, AVOIDING together with the remaining AVOID_TARGET gives
        // AVOID.
        brain.setMemory(MemoryModuleType.AVOIDING, true);
        BrainConfig.updateActivities(villager);
        assertEquals(Activity.AVOID, brain.getActiveNonCoreActivity().orElseThrow());
        assertEquals(ReactionTypes.AVOID, villager.reaction);
        assertTrue(villager.avoiding);

        // Dropping AVOID_TARGET returns the villager to IDLE, and updateActivities also clears the
        // AVOIDING memory and the avoiding flag.
        brain.eraseMemory(MemoryModuleType.AVOID_TARGET);
        BrainConfig.updateActivities(villager);
        assertEquals(Activity.IDLE, brain.getActiveNonCoreActivity().orElseThrow());
        assertFalse(brain.hasMemoryValue(MemoryModuleType.AVOIDING));
        assertFalse(villager.avoiding);
    }

    @Test
    void idleVillagerWalksAwayFromANearAvoidSource() {
        // The hoglin is 3 blocks east at x = 3; after one tick the idle brain's walk target has a
        // negative x, away from it.
        brain.setMemory(MemoryModuleType.AVOID_SOURCE, level.spawn(new Hoglin(), new BlockPos(3, 64, 0)));
        level.tick();
        assertTrue(brain.getMemory(MemoryModuleType.WALK_TARGET).orElseThrow().getTarget().getPosition().x() < 0);
    }

    @Test
    void poseRules() {
        brain.setMemory(MemoryModuleType.NEAREST_PLAYER_HOLDING_WANTED_ITEM, level.spawn(new Player(), HOME));
        assertEquals(ReactionTypes.HUNT, BrainConfig.getPose(villager).orElseThrow());
        // Being frightened and panicking, applied by updateActivities, makes the pose FLEE instead
        // of HUNT.
        villager.frightened = true;
        brain.setMemoryWithExpiry(MemoryModuleType.PANICKING, true, 10);
        BrainConfig.updateActivities(villager);
        assertEquals(ReactionTypes.FLEE, BrainConfig.getPose(villager).orElseThrow());
    }

    @Test
    void ridingBabyDismountsWithoutRideTarget() {
        // Both rider and mount are babies and no ride target is remembered, so updateActivities
        // makes the villager dismount.
        villager.baby = true;
        Hoglin mount = level.spawn(new Hoglin(), HOME);
        mount.baby = true;
        villager.startRiding(mount);
        BrainConfig.updateActivities(villager);
        assertFalse(villager.isPassenger());
    }

    @Test
    void handlePickupRoutesEachKindOfStack() {
        ItemEntity ground = level.spawn(new ItemEntity(new ItemStack(Items.GOLD_INGOT, 3)), HOME);
        assertTrue(BrainConfig.wantsToPickUp(villager, ground.getItem()));
        BrainConfig.handlePickup(villager, ground);
        // Of the three ingots, one is taken into inventory slot 0 and two stay on the ground
        // entity.
        assertEquals(1, villager.inventory.get(0).getCount());
        assertEquals(2, ground.getItem().getCount());

        BrainConfig.handlePickup(villager, level.spawn(new ItemEntity(new ItemStack(new Item("apple", ItemTags.SPECIAL_ITEMS), 1)), HOME));
        // A SPECIAL_ITEMS stack goes to the offhand and starts PANICKING.
        assertTrue(villager.getOffhandItem().isIn(ItemTags.SPECIAL_ITEMS));
        assertTrue(brain.hasMemoryValue(MemoryModuleType.PANICKING));

        Item sword = new Item("golden_sword", ItemTags.GOLD_TOOLS);
        BrainConfig.handlePickup(villager, level.spawn(new ItemEntity(new ItemStack(sword, 1)), HOME));
        // A GOLD_TOOLS item sets RECENTLY_HUNTED and is not stored, so the inventory still holds
        // only the ingot; a second sword is then refused.
        assertTrue(brain.hasMemoryValue(MemoryModuleType.RECENTLY_HUNTED));
        assertEquals(1, villager.inventory.size());
        assertFalse(BrainConfig.wantsToPickUp(villager, new ItemStack(sword, 1)));

        // Fill the inventory to INVENTORY_SIZE so the nuggets cannot be stored; all 4 must come
        // back out as dropped items.
        while (villager.inventory.size() < Villager.INVENTORY_SIZE) {
            villager.addToInventory(new ItemStack(Items.CROSSBOW, 1));
        }
        BrainConfig.handlePickup(villager, level.spawn(new ItemEntity(new ItemStack(Items.GOLD_NUGGET, 4)), new BlockPos(9, 64, 9)));
        assertEquals(4, dropped().stream().filter(stack -> stack.is(Items.GOLD_NUGGET)).mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void wantsToPickUpRefusals() {
        assertFalse(BrainConfig.wantsToPickUp(villager, new ItemStack(new Item("stone", ItemTags.NEVER_PICKED_UP), 1)));
        // A SPECIAL_ITEMS offhand blocks picking up gold, and so does having been hurt by a player
        // while a fight target is set.
        villager.holdInOffHand(new ItemStack(new Item("apple", ItemTags.SPECIAL_ITEMS), 1));
        assertFalse(BrainConfig.wantsToPickUp(villager, new ItemStack(Items.GOLD_INGOT, 1)));
        villager.holdInOffHand(ItemStack.EMPTY);
        brain.setMemory(MemoryModuleType.HURT_BY_PLAYER, true);
        brain.setMemory(MemoryModuleType.FIGHT_TARGET, level.spawn(new Hoglin(), HOME));
        assertFalse(BrainConfig.wantsToPickUp(villager, new ItemStack(Items.GOLD_INGOT, 1)));
    }

    @Test
    void handleOffhandDropBartersAtThePlayerOrStores() {
        level.setLootTable(BuiltInLootTables.BARTERING, new LootTable(List.of(new ItemStack(Items.CROSSBOW, 1))));
        Player player = level.spawn(new Player(), new BlockPos(5, 64, 5));
        brain.setMemory(MemoryModuleType.INTERACTING_PLAYER, player);
        villager.holdInOffHand(new ItemStack(Items.GOLD_INGOT, 1));
        // With an INTERACTING_PLAYER, the ingot is consumed and loot from the table is thrown one
        // block above the player, who stands at (5, 64, 5), so it lands at (5, 65, 5).
        BrainConfig.handleOffhandDrop(villager, true);
        assertTrue(villager.getOffhandItem().isEmpty());
        ItemEntity loot = level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(1)).get(0);
        assertTrue(loot.getItem().is(Items.CROSSBOW));
        assertEquals(new BlockPos(5, 65, 5), loot.blockPosition());

        villager.holdInOffHand(new ItemStack(Items.GOLD_NUGGET, 1));
        // A nugget is not bartered; it goes into inventory slot 0.
        BrainConfig.handleOffhandDrop(villager, true);
        assertTrue(villager.inventory.get(0).is(Items.GOLD_NUGGET));
    }

    @Test
    void dropExcessOffhandOnlyWhilePanicking() {
        villager.holdInOffHand(new ItemStack(Items.GOLD_NUGGET, 1));
        // Without PANICKING the offhand is kept; with it, exactly one item entity is dropped.
        BrainConfig.dropExcessOffhand(villager);
        assertFalse(villager.getOffhandItem().isEmpty());
        brain.setMemory(MemoryModuleType.PANICKING, true);
        BrainConfig.dropExcessOffhand(villager);
        assertTrue(villager.getOffhandItem().isEmpty());
        assertEquals(1, dropped().size());
    }

    @Test
    void tryUseItemOnTakesOneGoldOnce() {
        Player player = level.spawn(new Player(), HOME);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLD_INGOT, 5));
        assertEquals(InteractionResult.CONSUME, BrainConfig.tryUseItemOn(villager, player, InteractionHand.MAIN_HAND));
        assertEquals(4, player.getMainHandItem().getCount());
        assertTrue(villager.getOffhandItem().is(Items.GOLD_INGOT));
        // The second offer passes because the offhand is already full, and an empty-handed player
        // also gets PASS.
        assertEquals(InteractionResult.PASS, BrainConfig.tryUseItemOn(villager, player, InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.PASS, BrainConfig.tryUseItemOn(villager, level.spawn(new Player(), HOME), InteractionHand.MAIN_HAND));
    }

    @Test
    void setAttackTargetSharesWithTheGroup() {
        Villager member = level.spawn(new Villager(), new BlockPos(2, 64, 0));
        brain.setMemory(MemoryModuleType.NEARBY_GROUP, List.of(member));
        Player player = level.spawn(new Player(), new BlockPos(3, 64, 0));
        // Targeting a player marks HURT_BY_PLAYER and spreads ANGRY_AT with the player's UUID to
        // each villager in NEARBY_GROUP.
        BrainConfig.setAttackTarget(villager, player);
        assertTrue(brain.hasMemoryValue(MemoryModuleType.HURT_BY_PLAYER));
        assertTrue(brain.isMemoryValue(MemoryModuleType.ANGRY_AT, player.getUUID()));
        assertTrue(member.getBrain().isMemoryValue(MemoryModuleType.ANGRY_AT, player.getUUID()));

        // Targeting a member of its own group leaves the existing ANGRY_AT on the player
        // unchanged.
        BrainConfig.setAttackTarget(villager, member);
        assertTrue(brain.isMemoryValue(MemoryModuleType.ANGRY_AT, player.getUUID()));
    }

    @Test
    void setAttackTargetBabyRetreatsAndOutnumberedAdultFlees() {
        Hoglin hoglin = level.spawn(new Hoglin(), new BlockPos(3, 64, 0));
        villager.baby = true;
        // A baby only records a RETREAT_TARGET and gets no ANGRY_AT.
        BrainConfig.setAttackTarget(villager, hoglin);
        assertTrue(brain.isMemoryValue(MemoryModuleType.RETREAT_TARGET, hoglin));
        assertFalse(brain.hasMemoryValue(MemoryModuleType.ANGRY_AT));

        villager.baby = false;
        Villager ally = level.spawn(new Villager(), new BlockPos(1, 64, 0));
        ally.getBrain().setMemory(MemoryModuleType.FIGHT_TARGET, hoglin);
        brain.setMemory(MemoryModuleType.NEARBY_ALLIES, List.of(ally));
        // With HOSTILE_COUNT at 2 and one ally, the adult sets HUNTED_RECENTLY and the ally drops
        // its fight target in favour of retreating from the hoglin.
        brain.setMemory(MemoryModuleType.HOSTILE_COUNT, 2);
        BrainConfig.setAttackTarget(villager, hoglin);
        assertTrue(brain.hasMemoryValue(MemoryModuleType.HUNTED_RECENTLY));
        assertFalse(ally.getBrain().hasMemoryValue(MemoryModuleType.FIGHT_TARGET));
        assertTrue(ally.getBrain().isMemoryValue(MemoryModuleType.RETREAT_TARGET, hoglin));
    }

    @Test
    void alertNearbyGroupAngersIdleVillagersInRange() {
        Player player = level.spawn(new Player(), new BlockPos(3, 64, 0));
        Villager far = level.spawn(new Villager(), new BlockPos(40, 64, 0));
        BrainConfig.initBrain(far, far.getBrain());
        Villager busy = level.spawn(new Villager(), new BlockPos(2, 64, 0));
        // Only the initialised villager at home is angered: the one 40 blocks off is out of range,
        // and the one at x = 2 never had initBrain.
        BrainConfig.alertNearbyGroup(player, true);
        assertTrue(brain.isMemoryValue(MemoryModuleType.ANGRY_AT, player.getUUID()));
        assertFalse(far.getBrain().hasMemoryValue(MemoryModuleType.ANGRY_AT));
        assertFalse(busy.getBrain().hasMemoryValue(MemoryModuleType.ANGRY_AT));

        Player remembered = level.spawn(new Player(), new BlockPos(1, 64, 1));
        brain.setMemory(MemoryModuleType.NEAREST_PLAYER, remembered);
        // With false as the second argument and the universal anger rule on, anger goes to the
        // remembered NEAREST_PLAYER and UNIVERSAL_ANGER is set.
        level.getGameRules().set(DimensionTypes.UNIVERSAL_ANGER_RULE, true);
        BrainConfig.alertNearbyGroup(player, false);
        assertTrue(brain.isMemoryValue(MemoryModuleType.ANGRY_AT, remembered.getUUID()));
        assertTrue(brain.hasMemoryValue(MemoryModuleType.UNIVERSAL_ANGER));
    }

    @Test
    void isHuntableNeedsGoldArmor() {
        Player player = new Player();
        player.armor.add(new ItemStack(new ArmorItem("iron_helmet", ArmorMaterials.IRON), 1));
        assertFalse(BrainConfig.isHuntable(player));
        // One gold piece among the worn armour is enough; an iron helmet alone is not.
        player.armor.add(new ItemStack(new ArmorItem("golden_helmet", ArmorMaterials.GOLD), 1));
        assertTrue(BrainConfig.isHuntable(player));
    }

    @Test
    void brainTickRunsSeekThenFight() {
        Hoglin hoglin = level.spawn(new Hoglin(), new BlockPos(3, 64, 0));
        brain.setMemory(MemoryModuleType.NEAREST_HOSTILE, hoglin);
        // The tick lets the brain turn NEAREST_HOSTILE into FIGHT_TARGET, and only the later
        // updateActivities switches to FIGHT.
        level.tick();
        BrainConfig.updateActivities(villager);
        assertTrue(brain.isMemoryValue(MemoryModuleType.FIGHT_TARGET, hoglin));
        assertEquals(Activity.FIGHT, brain.getActiveNonCoreActivity().orElseThrow());
    }
}
