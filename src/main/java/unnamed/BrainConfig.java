/*
 * Builds and drives a villager brain. initBrain registers an always-on CORE activity, an IDLE
 * default, and five activities tied to a memory: PANIC, FIGHT, AVOID, RETREAT and PLAY.
 * updateActivities then picks the first valid one in a fixed priority each time it is called. The
 * static helpers read and write brain memories such as ANGRY_AT, RETREAT_TARGET, PANICKING and
 * HUNTED_RECENTLY, and these memories are the state shared by the registered tasks and by the
 * callbacks for item pickup, player interaction and being attacked. Targets spread to nearby
 * allies through the NEARBY_GROUP and NEARBY_ALLIES memories, and item handling sends each stack
 * to the offhand, the inventory or a thrown drop.
 */
package unnamed;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class BrainConfig {
    /**
     * Expiry in ticks for the ANGRY_AT and UNIVERSAL_ANGER memories that setRetaliationTarget
     * writes.
     */
    private static final int ANGER_MEMORY_TICKS = 600;
    /**
     * Shared by the core timed-flag task and setPanicking, so both keep PANICKING set for the
     * same 119 ticks.
     */
    private static final int PANIC_TICKS = 119;
    /**
     * alertNearbyGroup grows the player's bounding box by this amount on every side to find
     * villagers to alert.
     */
    private static final int ALERT_RADIUS = 16;
    /**
     * The only item isWantedItem matches; wanted items go to the offhand or become bartering loot
     * instead of going into the inventory.
     */
    public static final Item GOLD_ITEM = Items.GOLD_INGOT;
    /**
     * markRecentlyHunted sets RECENTLY_HUNTED with this expiry.
     */
    private static final int RECENTLY_HUNTED_TICKS = 200;
    private static final int HUNT_DISTANCE = 200;
    private static final int ANGER_DURATION = 300;
    /**
     * Sampled on each use, so a HUNTED_RECENTLY cooldown lasts anywhere from 30 to 120 ticks;
     * MemorySetBehavior in the same package samples it too.
     */
    protected static final IntProvider HUNT_COOLDOWN = UniformInt.of(30, 120);
    /**
     * Expiry of the RETREAT_TARGET that setAttackTarget gives a baby.
     */
    private static final int TARGET_REMEMBER_TICKS = 100;
    /**
     * Expiry of HURT_BY_PLAYER. While it holds, canPickUpItem refuses everything, and
     * wantsToPickUp refuses as long as a FIGHT_TARGET is also present.
     */
    private static final int RECENT_HURT_TICKS = 400;
    private static final int GROUP_RADIUS = 8;
    /**
     * Interval range of the ticker that throttles the baby riding task in
     * createRideBehavior.
     */
    private static final IntProvider RIDE_INTERVAL = UniformInt.of(10, 40);
    private static final IntProvider RIDE_DURATION = UniformInt.of(10, 30);
    /**
     * Expiry range, 5 to 20 ticks, of the RETREAT_TARGET that retreatFrom writes.
     */
    private static final IntProvider RETREAT_DURATION = UniformInt.of(5, 20);
    private static final int FLEE_TIME = 20;
    private static final int MEMORY_TIMEOUT = 200;
    private static final int NEAR_TARGET_RANGE = 12;
    private static final int HUNT_ATTACK_RANGE = 8;
    private static final int ATTACK_SEARCH_RANGE = 14;
    private static final int WORK_RANGE = 8;
    private static final int SCARE_LEVEL = 5;
    private static final float CHARGE_CHANCE = 0.75F;
    /**
     * hasNearThreat treats a NEAREST_THREAT as close only when it is within this distance.
     */
    private static final int THREAT_DISTANCE = 6;
    private static final IntProvider THREAT_RETREAT_DURATION = UniformInt.of(5, 7);
    private static final IntProvider HOSTILE_RETREAT_DURATION = UniformInt.of(5, 7);
    /**
     * Used as a probability: isWithinRange passes a hoglin when the seeded nextFloat is below 0.1.
     */
    private static final float HOGLIN_CHANCE = 0.1F;
    private static final float WALK_SPEED = 1.0F;
    private static final float RUN_SPEED = 1.0F;
    private static final float ATTACK_SPEED = 0.8F;
    private static final float RETREAT_SPEED = 1.0F;
    private static final float AVOID_SPEED = 1.0F;
    private static final float HUNT_SPEED = 0.6F;
    public static final int ATTACK_RANGE = 8;
    private static final float CHASE_SPEED = 0.6F;
    public static final int FOLLOW_RANGE_SHORT = 4;

    /**
     * Registers every activity, then makes CORE always active and IDLE the default.
     * useDefaultActivity comes after setDefaultActivity so the brain starts in IDLE. The villager
     * argument is needed only by the fight activity, whose first predicate keeps a reference to
     * it.
     */
    protected static Brain<?> initBrain(Villager villager, Brain<Villager> brain) {
        addCoreActivity(brain);
        addIdleActivities(brain);
        addPanicActivity(brain);
        addFightActivity(villager, brain);
        addAvoidActivity(brain);
        addRetreatActivity(brain);
        addPlayActivity(brain);
        brain.setCoreActivities(ImmutableSet.of(Activity.CORE));
        brain.setDefaultActivity(Activity.IDLE);
        brain.useDefaultActivity();
        return brain;
    }

    /**
     * Same effect as setRetreatCooldown, except that the caller supplies the RandomSource.
     */
    protected static void applyCooldown(Villager villager, RandomSource random) {
        int cooldown = HUNT_COOLDOWN.sample(random);
        villager.getBrain().setMemoryWithExpiry(MemoryModuleType.HUNTED_RECENTLY, true, cooldown);
    }

    private static void addCoreActivity(Brain<Villager> brain) {
        // CORE runs at priority 0 next to whichever non-core activity is active. Its timed-flag
        // task sets PANICKING for 119 ticks when the nearest wanted item is special. Its stay-near
        // task uses isWithinRange, which can only ever accept hoglins.
        brain.addActivity(Activity.CORE, 0, ImmutableList.of(
                new LookTask(45, 90),
                new InteractTask(),
                StrollTask.create(),
                createBabyRetreatBehavior(),
                createThreatRetreatBehavior(),
                SwimTask.create(),
                TimedFlagBehavior.createTimedFlagBehavior(PANIC_TICKS),
                StayNearTask.create(ANGER_DURATION, BrainConfig::isWithinRange),
                ContinueTask.create()
        ));
    }

    private static void addIdleActivities(Brain<Villager> brain) {
        // The shuffled lists come from factory calls that build new instances, so idle and retreat
        // never share task state.
        brain.addActivity(Activity.IDLE, 10, ImmutableList.of(
                WalkToNearestTask.walkToNearestMatching(BrainConfig::isWearingGoldArmor, ATTACK_SEARCH_RANGE),
                SeekTask.create(Piglin::isAdult, BrainConfig::findTarget),
                TaskBuilder.runIf(
                        Villager::canHunt,
                        LookTasks.create()
                ),
                createAvoidSourceBehavior(),
                createRideBehavior(),
                createWeightedTargetBehaviors(),
                createWeightedIdleBehaviors(),
                WalkToNearestOfTypeTask.walkToNearestWithinRange(EntityType.PLAYER, FOLLOW_RANGE_SHORT)
        ));
    }

    private static void addFightActivity(Villager villager, Brain<Villager> brain) {
        // FIGHT is tied to FIGHT_TARGET. The first predicate is true once the given target is no
        // longer the exact entity findTarget would pick. The crossbow check gates the
        // random-chance task, and MemorySetBehavior starts the hunt cooldown when a hoglin target
        // dies.
        brain.addActivityWithMemory(Activity.FIGHT, 10, ImmutableList.of(
                CheckTask.create(target -> !isFoundTarget(villager, target)),
                TaskBuilder.runIf(
                        BrainConfig::isHoldingCrossbow,
                        RandomChance.create(SCARE_LEVEL, CHARGE_CHANCE)
                ),
                LookAroundTask.create(RUN_SPEED),
                CooldownTask.create(FLEE_TIME),
                new NoOpTask(),
                MemorySetBehavior.createMemorySetBehavior(),
                MemoryCheckTask.create(BrainConfig::hasNearThreat, MemoryModuleType.FIGHT_TARGET)
        ), MemoryModuleType.FIGHT_TARGET);
    }

    private static void addAvoidActivity(Brain<Villager> brain) {
        // AVOID is tied to AVOID_TARGET. The two runIf predicates are complements, so a cautious
        // villager always gets the range 4, speed 0.6 walk and any other villager gets range 2,
        // speed 1.0. When neither walk applies, one of three equally weighted fallbacks runs.
        brain.addActivityWithMemory(Activity.AVOID, 10, ImmutableList.of(
                createAvoidSourceBehavior(),
                WalkToNearestTask.walkToNearestMatching(BrainConfig::isWearingGoldArmor, ATTACK_SEARCH_RANGE),
                SeekTask.create(Piglin::isAdult, BrainConfig::findTarget),
                TaskBuilder.runIf(
                        other -> !other.isCautious(),
                        WalkTowardsTask.create(MemoryModuleType.AVOID_TARGET, 2, AVOID_SPEED)
                ),
                TaskBuilder.runIf(
                        Villager::isCautious,
                        WalkTowardsTask.create(MemoryModuleType.AVOID_TARGET, FOLLOW_RANGE_SHORT, HUNT_SPEED)
                ),
                new ShuffledTaskList<>(
                        ImmutableList.of(
                                Pair.of(
                                        WalkToNearestTask.walkToNearestOfType(EntityType.PIGLIN, WORK_RANGE),
                                        1
                                ),
                                Pair.of(
                                        WorkTask.create(HUNT_SPEED, 2, 1),
                                        1
                                ),
                                Pair.of(
                                        new RandomWaitTask(10, 20),
                                        1
                                )
                        )
                )
        ), MemoryModuleType.AVOID_TARGET);
    }

    private static void addPanicActivity(Brain<Villager> brain) {
        // PANIC is tied to PANICKING, the memory setPanicking sets after a special item is
        // taken. PANIC is also the first activity updateActivities tries.
        brain.addActivityWithMemory(Activity.PANIC, 10, ImmutableList.of(
                MeleeAttackTask.create(BrainConfig::cannotUseOffhand, RUN_SPEED, true, 9),
                PanicTask.create(9),
                DelayedTask.create(MEMORY_TIMEOUT, MEMORY_TIMEOUT)
        ), MemoryModuleType.PANICKING);
    }

    private static void addRetreatActivity(Brain<Villager> brain) {
        // RETREAT is tied to RETREAT_TARGET. shouldRetreat decides the last task's check. The
        // walk-away task uses the 12-block NEAR_TARGET_RANGE that isNearTarget also uses.
        brain.addActivityWithMemory(Activity.RETREAT, 10, ImmutableList.of(
                WalkTasks.walkAway(MemoryModuleType.RETREAT_TARGET, RETREAT_SPEED, NEAR_TARGET_RANGE, true),
                createWeightedTargetBehaviors(),
                createWeightedIdleBehaviors(),
                MemoryCheckTask.create(BrainConfig::shouldRetreat, MemoryModuleType.RETREAT_TARGET)
        ), MemoryModuleType.RETREAT_TARGET);
    }

    private static void addPlayActivity(Brain<Villager> brain) {
        // PLAY is tied to RIDE_TARGET. The sequence triggers only while the villager is a
        // passenger. It then picks one of three walks or a trigger that always succeeds, each with
        // weight 1, so each has a 1 in 4 chance.
        brain.addActivityWithMemory(Activity.PLAY, 10, ImmutableList.of(
                FleeTask.create(ATTACK_SPEED),
                WalkToNearestTask.walkToNearestMatching(BrainConfig::isWearingGoldArmor, 8.0F),
                TaskBuilder.sequence(
                        TaskBuilder.triggerIf(BlockGetter::isPassenger),
                        WeightedRandomTask.create(
                                ImmutableList.<Pair<? extends Task<? super Villager>, Integer>>builder()
                                        .addAll(createWeightedBehaviors())
                                        .add(Pair.of(TaskBuilder.triggerIf(
                                                other -> true
                                        ), 1))
                                        .build()
                        )
                ),
                MeetTask.create(8, BrainConfig::canTargetEntity)
        ), MemoryModuleType.RIDE_TARGET);
    }

    /**
     * Three walk options, each weight 1 and each with an 8-block range, shared by the play
     * sequence and createWeightedTargetBehaviors.
     */
    private static ImmutableList<Pair<BehaviorTask<LivingEntity>, Integer>> createWeightedBehaviors() {
        return ImmutableList.of(
                Pair.of(
                        WalkToNearestTask.walkToNearestOfType(EntityType.PLAYER, 8.0F),
                        1
                ),
                Pair.of(
                        WalkToNearestTask.walkToNearestOfType(EntityType.PIGLIN, 8.0F),
                        1
                ),
                Pair.of(
                        WalkToNearestTask.walkToNearest(8.0F),
                        1
                )
        );
    }

    /**
     * Adds a 30 to 60 tick wait at weight 1, so each of the four options is chosen with equal
     * weight.
     */
    private static ShuffledTaskList<LivingEntity> createWeightedTargetBehaviors() {
        return new ShuffledTaskList<>(
                ImmutableList.<Pair<? extends Task<LivingEntity>, Integer>>builder()
                        .addAll(createWeightedBehaviors())
                        .add(Pair.of(new RandomWaitTask(30, 60), 1))
                        .build()
        );
    }

    private static ShuffledTaskList<Villager> createWeightedIdleBehaviors() {
        // Weights 2, 2, 2 and 1 sum to 7, so the wait is picked about 1 time in 7. The heading
        // task runs only when no player holding a wanted item is remembered.
        return new ShuffledTaskList<>(
                ImmutableList.of(
                        Pair.of(WorkTask.createDefault(CHASE_SPEED), 2),
                        Pair.of(
                                EntityFindTask.create(EntityType.PIGLIN, 8, MemoryModuleType.INTERACTION_TARGET, CHASE_SPEED, 2),
                                2
                        ),
                        Pair.of(
                                TaskBuilder.runIf(
                                        BrainConfig::seesNoWantedItemHolder,
                                        HeadingTask.create(HUNT_SPEED, 3)
                                ),
                                2
                        ),
                        Pair.of(new RandomWaitTask(30, 60), 1)
                )
        );
    }

    private static Task<Creature> createAvoidSourceBehavior() {
        return WalkTasks.walkAway(MemoryModuleType.AVOID_SOURCE, RUN_SPEED, 8, false);
    }

    private static Task<Villager> createBabyRetreatBehavior() {
        return MemoryTasks.create(Villager::isBaby, MemoryModuleType.NEAREST_HOSTILE, MemoryModuleType.RETREAT_TARGET, HOSTILE_RETREAT_DURATION);
    }

    private static Task<Villager> createThreatRetreatBehavior() {
        // Gated by hasNearThreat, so it acts only while NEAREST_THREAT is remembered and within
        // 6 blocks.
        return MemoryTasks.create(BrainConfig::hasNearThreat, MemoryModuleType.NEAREST_THREAT, MemoryModuleType.RETREAT_TARGET, THREAT_RETREAT_DURATION);
    }

    /**
     * Called repeatedly to re-evaluate the brain. Activities are tried in the listed order, so
     * PANIC is tested before FIGHT and IDLE comes last. After the switch, flags and memories are
     * brought back in line with the brain.
     */
    protected static void updateActivities(Villager villager) {
        Brain<Villager> brain = villager.getBrain();
        // Captured before the switch; null when only CORE is active. A reaction plays only if the
        // reference changes.
        Activity previous = brain.getActiveNonCoreActivity().orElse(null);
        brain.setActiveActivityToFirstValid(ImmutableList.of(
                Activity.PANIC,
                Activity.FIGHT,
                Activity.RETREAT,
                Activity.AVOID,
                Activity.PLAY,
                Activity.IDLE
        ));
        Activity current = brain.getActiveNonCoreActivity().orElse(null);
        if (previous != current) {
            getPose(villager).ifPresent(villager::playReaction);
        }
        villager.setAggressive(brain.hasMemoryValue(MemoryModuleType.FIGHT_TARGET));
        // Dismounts when RIDE_TARGET is gone but the villager is still a baby riding a baby
        // villager or a baby hoglin.
        if (!brain.hasMemoryValue(MemoryModuleType.RIDE_TARGET) && isRidingMount(villager)) {
            villager.stopRiding();
        }
        // AVOIDING never outlives AVOID_TARGET. It is erased before setAvoiding reads it, so the
        // flag and the memory agree after every call.
        if (!brain.hasMemoryValue(MemoryModuleType.AVOID_TARGET)) {
            brain.eraseMemory(MemoryModuleType.AVOIDING);
        }
        villager.setAvoiding(brain.hasMemoryValue(MemoryModuleType.AVOIDING));
    }

    /**
     * False for any villager that is not a baby. A null vehicle fails both instanceof checks, so a
     * baby riding nothing also gives false.
     */
    private static boolean isRidingMount(Villager villager) {
        if (!villager.isBaby()) {
            return false;
        }
        BlockGetter vehicle = villager.getVehicle();
        return vehicle instanceof Villager && ((Villager) vehicle).isBaby() || vehicle instanceof Hoglin && ((Hoglin) vehicle).isBaby();
    }

    /**
     * Stops walking first, then takes the item and routes the taken stack in order. A special item
     * goes to the offhand. A gold tool, when the villager is not hiding, only marks
     * RECENTLY_HUNTED and returns without storing the stack. Any other stack goes to
     * addToInventory: the method returns when that call's result differs from ItemStack.EMPTY, and
     * otherwise throws the stack.
     */
    protected static void handlePickup(Villager villager, ItemEntity itemEntity) {
        resetPathAndMemory(villager);
        ItemStack stack;
        // This item is taken as a whole stack, everything else one at a time
        if (itemEntity.getItem().is(Items.GOLD_NUGGET)) {
            villager.take(itemEntity, itemEntity.getItem().getCount());
            stack = itemEntity.getItem();
            itemEntity.discard();
        } else {
            // Only one item is taken; takeItemFromStack splits it off and leaves the rest of the
            // ground stack in place.
            villager.take(itemEntity, 1);
            stack = takeItemFromStack(itemEntity);
        }
        if (isSpecialItem(stack)) {
            // Clears ITEM_PICKUP_DELAY, equips the stack and sets PANICKING for 119 ticks.
            villager.getBrain().eraseMemory(MemoryModuleType.ITEM_PICKUP_DELAY);
            equipHeldItem(villager, stack);
            setPanicking(villager);
            return;
        }
        if (isGoldTool(stack) && !isHiding(villager)) {
            markRecentlyHunted(villager);
            return;
        }
        boolean canHold = !villager.addToInventory(stack).equals(ItemStack.EMPTY);
        if (canHold) {
            return;
        }
        throwItem(villager, stack);
    }

    /**
     * The previous offhand stack is dropped into the world instead of being overwritten by the new
     * one.
     */
    private static void equipHeldItem(Villager villager, ItemStack stack) {
        if (hasOffhandItem(villager)) {
            villager.dropStack(villager.getItemInHand(InteractionHand.OFF_HAND));
        }
        villager.holdInOffHand(stack);
    }

    /**
     * split(1) removes one item and returns it. If the ground entity is now empty it is discarded;
     * otherwise the smaller stack is written back. Example: a stack of 5 leaves 4 on the ground
     * and returns 1.
     */
    private static ItemStack takeItemFromStack(ItemEntity itemEntity) {
        ItemStack stack = itemEntity.getItem();
        ItemStack taken = stack.split(1);
        if (stack.isEmpty()) {
            itemEntity.discard();
        } else {
            itemEntity.setItem(stack);
        }
        return taken;
    }

    /**
     * Empties the offhand first, so the slot is empty on every path. For adults, a wanted item
     * turns into bartering loot when dropIfWanted is true; when it is false the item is cleared
     * and stored nowhere. An item that is not wanted goes to addToInventory and is thrown when
     * that call returns an empty stack. For non-adults, an empty result from addToInventory makes
     * the main-hand item be thrown if special or dropped otherwise, and the former offhand stack
     * then takes its place in the main hand.
     */
    protected static void handleOffhandDrop(Villager villager, boolean dropIfWanted) {
        ItemStack offhand = villager.getItemInHand(InteractionHand.OFF_HAND);
        villager.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        if (villager.isAdult()) {
            boolean wanted = isWantedItem(offhand);
            if (dropIfWanted && wanted) {
                // Loot lands at the interacting player if one is remembered, otherwise at a random
                // spot near the villager.
                dropItems(villager, rollLootTable(villager));
            } else if (!wanted) {
                boolean canHold = !villager.addToInventory(offhand).isEmpty();
                if (!canHold) {
                    throwItem(villager, offhand);
                }
            }
        } else {
            boolean canHold = !villager.addToInventory(offhand).isEmpty();
            if (!canHold) {
                ItemStack dropped = villager.getMainHandItem();
                if (isSpecialItem(dropped)) {
                    throwItem(villager, dropped);
                } else {
                    dropItems(villager, Collections.singletonList(dropped));
                }
                villager.holdInMainHand(offhand);
            }
        }
    }

    /**
     * Acts only while PANICKING is set. It drops the offhand stack and then empties the slot.
     */
    protected static void dropExcessOffhand(Villager villager) {
        if (isPanicking(villager) && !villager.getOffhandItem().isEmpty()) {
            villager.dropStack(villager.getOffhandItem());
            villager.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        }
    }

    /**
     * Whatever prepareToThrow returns is spawned near the villager and never at a player.
     */
    private static void throwItem(Villager villager, ItemStack stack) {
        ItemStack thrown = villager.prepareToThrow(stack);
        dropItemsHere(villager, Collections.singletonList(thrown));
    }

    /**
     * Aims at the remembered INTERACTING_PLAYER's position when present, otherwise at a random
     * spot nearby.
     */
    private static void dropItems(Villager villager, List<ItemStack> items) {
        Optional<Player> player = villager.getBrain().getMemory(MemoryModuleType.INTERACTING_PLAYER);
        if (player.isPresent()) {
            dropItemsAt(villager, player.get(), items);
        } else {
            dropItemsHere(villager, items);
        }
    }

    private static void dropItemsHere(Villager villager, List<ItemStack> items) {
        spawnItems(villager, items, findDropPosition(villager));
    }

    private static void dropItemsAt(Villager villager, Player player, List<ItemStack> items) {
        spawnItems(villager, items, player.position());
    }

    /**
     * An empty list causes no swing. Each item is thrown toward the position raised by one block,
     * so a target at y=64 gives y=65.
     */
    private static void spawnItems(Villager villager, List<ItemStack> items, Holder position) {
        if (!items.isEmpty()) {
            villager.swing(InteractionHand.OFF_HAND);
            for (ItemStack item : items) {
                BehaviorUtils.throwItem(villager, item, position.add(0.0, 1.0, 0.0));
            }
        }
    }

    /**
     * Rolls the bartering table with this villager as THIS_ENTITY. The ServerLevel cast and
     * getServer() require this to run on the server side.
     */
    private static List<ItemStack> rollLootTable(Villager villager) {
        LootTable table = villager.level().getServer()
                .getLootData()
                .getLootTable(BuiltInLootTables.BARTERING);
        return table.getRandomItems(
                new LootParams.Builder((ServerLevel) villager.level())
                        .withParameter(LootContextParams.THIS_ENTITY, villager)
                        .create(LootParamSets.BARTER)
        );
    }

    /**
     * Any target that is not a hoglin fails. The random source is seeded with the game time, so
     * every call in the same tick draws the same first float and gets the same answer; about 1
     * tick in 10 passes.
     */
    private static boolean isWithinRange(LivingEntity entity, LivingEntity target) {
        if (target.getType() != EntityType.HOGLIN) {
            return false;
        }
        return RandomSource.create(entity.level().getGameTime()).nextFloat() < HOGLIN_CHANCE;
    }

    /**
     * Checks run in order and the first match decides. First come the baby-ignored tag, the
     * never-picked tag, and being hurt by a player while fighting. Next, a gold ingot is accepted
     * only if the offhand holds no special item. Nuggets and gold tools need inventory room, and
     * tools are also refused while hiding. Special items need both a free offhand and room.
     * Anything else depends on canReplaceHeldItem.
     */
    protected static boolean wantsToPickUp(Villager villager, ItemStack stack) {
        if (villager.isBaby() && stack.isIn(ItemTags.IGNORED_BY_BABIES)) {
            return false;
        }
        if (stack.isIn(ItemTags.NEVER_PICKED_UP)) {
            return false;
        }
        if (isRecentlyHurt(villager) && villager.getBrain().hasMemoryValue(MemoryModuleType.FIGHT_TARGET)) {
            return false;
        }
        if (isWantedItem(stack)) {
            return cannotUseOffhand(villager);
        }
        boolean canAccept = villager.canAddToInventory(stack);
        if (stack.is(Items.GOLD_NUGGET)) {
            return canAccept;
        }
        if (isGoldTool(stack)) {
            return !isHiding(villager) && canAccept;
        }
        if (isSpecialItem(stack)) {
            return cannotUseOffhand(villager) && canAccept;
        }
        return villager.canReplaceHeldItem(stack);
    }

    protected static boolean isSpecialItem(ItemStack stack) {
        return stack.isIn(ItemTags.SPECIAL_ITEMS);
    }

    /**
     * Entities that are not mobs are rejected. For a mob, any one of these makes it true: it is
     * not a baby, it is not alive, either side has HURT_BY, or it is a Villager with no vehicle.
     */
    private static boolean canTargetEntity(Villager villager, BlockGetter target) {
        if (target instanceof Mob mob) {
            return !mob.isBaby() || !mob.isAlive()
                    || wasHurt(villager)
                    || wasHurt(mob)
                    || mob instanceof Villager && mob.getVehicle() == null;
        }
        return false;
    }

    /**
     * Compares by reference with findTarget's pick; an empty pick gives false.
     */
    private static boolean isFoundTarget(Villager villager, LivingEntity target) {
        return findTarget(villager).filter(candidate -> candidate == target).isPresent();
    }

    /**
     * True only when NEAREST_THREAT is remembered and within 6 blocks. findTarget then returns
     * empty.
     */
    private static boolean hasNearThreat(Villager villager) {
        Brain<Villager> brain = villager.getBrain();
        if (brain.hasMemoryValue(MemoryModuleType.NEAREST_THREAT)) {
            LivingEntity threat = brain.getMemory(MemoryModuleType.NEAREST_THREAT).get();
            return villager.closerThan(threat, THREAT_DISTANCE);
        }
        return false;
    }

    /**
     * Priority: nothing while a threat is within 6 blocks. Otherwise the ANGRY_AT entity, resolved
     * from its stored UUID, if it can be attacked. Otherwise the nearest player under
     * UNIVERSAL_ANGER, then NEAREST_HOSTILE, then a visible player that can be attacked even
     * without sight.
     */
    private static Optional<? extends LivingEntity> findTarget(Villager villager) {
        Brain<Villager> brain = villager.getBrain();
        if (hasNearThreat(villager)) {
            return Optional.empty();
        }
        Optional<LivingEntity> memoryTarget = BehaviorUtils.getEntityFromMemory(villager, MemoryModuleType.ANGRY_AT);
        if (memoryTarget.isPresent() && Sensing.canAttack(villager, memoryTarget.get())) {
            return memoryTarget;
        }
        if (brain.hasMemoryValue(MemoryModuleType.UNIVERSAL_ANGER)) {
            Optional<Player> player = brain.getMemory(MemoryModuleType.NEAREST_PLAYER);
            if (player.isPresent()) {
                return player;
            }
        }
        Optional<Mob> mob = brain.getMemory(MemoryModuleType.NEAREST_HOSTILE);
        if (mob.isPresent()) {
            return mob;
        }
        Optional<Player> other = brain.getMemory(MemoryModuleType.NEAREST_VISIBLE_PLAYER);
        if (other.isPresent() && Sensing.canAttackIgnoringSight(villager, other.get())) {
            return other;
        }
        return Optional.empty();
    }

    /**
     * Finds villagers within 16 blocks of the player. It keeps those passing isAdult, which tests
     * only for an active IDLE activity, and, when requireSight is set, only those that can see the
     * player. Under the universal anger rule each one prefers its own remembered nearest player;
     * otherwise each is angered at this player directly.
     */
    public static void alertNearbyGroup(Player player, boolean requireSight) {
        List<Villager> villagers = player.level().getEntitiesOfClass(
                Villager.class,
                player.getBoundingBox().inflate(ALERT_RADIUS)
        );
        villagers.stream()
                .filter(BrainConfig::isAdult)
                .filter(v -> !requireSight || BehaviorUtils.canSee(v, player))
                .forEach(v -> {
                    if (v.level().getGameRules().getBoolean(DimensionTypes.UNIVERSAL_ANGER_RULE)) {
                        updateTargetWithPriority(v, player);
                    } else {
                        setRetaliationTarget(v, player);
                    }
                });
    }

    /**
     * On success one item is split off the player's stack, equipped in the offhand, PANICKING is
     * set and walking stops, and the result is CONSUME. PASS leaves the player's stack untouched.
     */
    public static InteractionResult tryUseItemOn(Villager villager, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (canPickUpItem(villager, stack)) {
            ItemStack used = stack.splitFor(1, player);
            equipHeldItem(villager, used);
            setPanicking(villager);
            resetPathAndMemory(villager);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    protected static boolean canPickUpItem(Villager villager, ItemStack stack) {
        // PANICKING is set by every successful handover, so a second ingot is refused for 119
        // ticks after the first.
        return !isRecentlyHurt(villager) && !isPanicking(villager) && villager.isAdult() && isWantedItem(stack);
    }

    /**
     * Does nothing if the target is a Villager. Otherwise the offhand is released without loot and
     * the avoid and panic memories are cleared. Babies then store the target as RETREAT_TARGET and
     * alert the group. Adults facing a hoglin while outnumbered flee it and spread it to allies.
     * Every other case goes to setAttackTargetForGroup.
     */
    protected static void setAttackTarget(Villager villager, LivingEntity target) {
        if (target instanceof Villager) {
            return;
        }
        if (hasOffhandItem(villager)) {
            handleOffhandDrop(villager, false);
        }
        Brain<Villager> brain = villager.getBrain();
        brain.eraseMemory(MemoryModuleType.AVOID_TARGET);
        brain.eraseMemory(MemoryModuleType.AVOIDING);
        brain.eraseMemory(MemoryModuleType.PANICKING);
        if (target instanceof Player) {
            // HURT_BY_PLAYER lasts 400 ticks and blocks gold handovers for that time.
            brain.setMemoryWithExpiry(MemoryModuleType.HURT_BY_PLAYER, true, RECENT_HURT_TICKS);
        }
        // A target of a different type clears the current RETREAT_TARGET, so moving from a hoglin
        // to a player drops the hoglin.
        getAttackTarget(villager).ifPresent(current -> {
            if (current.getType() != target.getType()) {
                brain.eraseMemory(MemoryModuleType.RETREAT_TARGET);
            }
        });
        if (villager.isBaby()) {
            brain.setMemoryWithExpiry(MemoryModuleType.RETREAT_TARGET, target, TARGET_REMEMBER_TICKS);
            if (Sensing.canAttack(villager, target)) {
                shareTargetWithGroup(villager, target);
            }
            return;
        }
        if (target.getType() == EntityType.HOGLIN && isOutnumbered(villager)) {
            retreatFrom(villager, target);
            shareTargetAll(villager, target);
            return;
        }
        setAttackTargetForGroup(villager, target);
    }

    /**
     * Stops while RETREAT is active, when the target can't be attacked, or when
     * isOtherTargetMuchFarther returns true with 4.0. A player under the universal anger rule
     * makes every group member target its own remembered player. Any other target sets ANGRY_AT
     * and is shared by nearness.
     */
    protected static void setAttackTargetForGroup(Piglin piglin, LivingEntity target) {
        if (piglin.getBrain().isActive(Activity.RETREAT)) {
            return;
        }
        if (!Sensing.canAttack(piglin, target)) {
            return;
        }
        if (BehaviorUtils.isOtherTargetMuchFarther(piglin, target, 4.0)) {
            return;
        }
        if (target.getType() == EntityType.PLAYER && piglin.level().getGameRules().getBoolean(DimensionTypes.UNIVERSAL_ANGER_RULE)) {
            updateTargetWithPriority(piglin, target);
            broadcastTarget(piglin);
        } else {
            setRetaliationTarget(piglin, target);
            shareTargetWithGroup(piglin, target);
        }
    }

    /**
     * Empty only when no non-core activity is active; updateActivities plays the result whenever
     * the activity changes.
     */
    public static Optional<ReactionType> getPose(Villager villager) {
        return villager.getBrain().getActiveNonCoreActivity().map(activity -> getPoseFor(villager, activity));
    }

    /**
     * The first matching rule wins. FIGHT overrides being frightened, and being frightened
     * overrides PANIC and AVOID. A RETREAT with its target 12 or more blocks away falls through to
     * the later checks, and IDLE is returned only when nothing matched.
     */
    private static ReactionType getPoseFor(Villager villager, Activity activity) {
        if (activity == Activity.FIGHT) {
            return ReactionTypes.FIGHT;
        }
        if (villager.isFrightened()) {
            return ReactionTypes.FLEE;
        }
        if (activity == Activity.RETREAT && isNearTarget(villager)) {
            return ReactionTypes.FLEE;
        }
        if (activity == Activity.PANIC) {
            return ReactionTypes.PANIC;
        }
        if (activity == Activity.AVOID) {
            return ReactionTypes.AVOID;
        }
        if (seesWantedItemHolder(villager)) {
            return ReactionTypes.HUNT;
        }
        if (isAvoiding(villager)) {
            return ReactionTypes.FLEE;
        }
        return ReactionTypes.IDLE;
    }

    private static boolean isNearTarget(Villager villager) {
        Brain<Villager> brain = villager.getBrain();
        if (!brain.hasMemoryValue(MemoryModuleType.RETREAT_TARGET)) {
            return false;
        }
        return brain.getMemory(MemoryModuleType.RETREAT_TARGET).get().closerThan(villager, NEAR_TARGET_RANGE);
    }

    /**
     * Falls back to an empty list when the memory is absent, so callers can iterate without a
     * check.
     */
    protected static List<Piglin> getNearbyEntities(Villager villager) {
        return villager.getBrain()
                .getMemory(MemoryModuleType.NEARBY_ALLIES)
                .orElse(ImmutableList.of());
    }

    private static List<Piglin> getNearbyGroupMembers(Piglin piglin) {
        return piglin.getBrain()
                .getMemory(MemoryModuleType.NEARBY_GROUP)
                .orElse(ImmutableList.of());
    }

    /**
     * True if any armor slot holds an ArmorItem of the gold material. Empty slots fail the
     * instanceof test.
     */
    public static boolean isHuntable(LivingEntity entity) {
        for (ItemStack stack : entity.getArmorSlots()) {
            Item item = stack.getItem();
            if (item instanceof ArmorItem && ((ArmorItem) item).getMaterial().is(ArmorMaterials.GOLD)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears WALK_TARGET and stops navigation so the current path ends at once.
     */
    private static void resetPathAndMemory(Villager villager) {
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        villager.getNavigation().stop();
    }

    private static Task<LivingEntity> createRideBehavior() {
        // One ticker is built per call and captured by the predicate, so every entity running this
        // task instance shares its countdown.
        RandomIntervals.Ticker ticker = new RandomIntervals.Ticker(RIDE_INTERVAL);
        return MemoryTasks.create(
                entity -> entity.isBaby() && ticker.tickDownAndCheck(entity.level().random),
                MemoryModuleType.RIDE_CANDIDATE,
                MemoryModuleType.RIDE_TARGET,
                RIDE_DURATION
        );
    }

    /**
     * Each NEARBY_GROUP member keeps whichever is nearer, its current ANGRY_AT or this target. A
     * hoglin is shared only with members that canHunt and only if the hoglin canBeHunted. The cast
     * relies on any HOGLIN-typed entity being a Hoglin.
     */
    protected static void shareTargetWithGroup(Piglin piglin, LivingEntity target) {
        getNearbyGroupMembers(piglin).forEach(member -> {
            if (target.getType() == EntityType.HOGLIN) {
                if (member.canHunt() && ((Hoglin) target).canBeHunted()) {
                    updateHuntingTarget(member, target);
                }
                return;
            }
            updateHuntingTarget(member, target);
        });
    }

    private static Optional<LivingEntity> getCurrentTarget(Piglin piglin) {
        return BehaviorUtils.getEntityFromMemory(piglin, MemoryModuleType.ANGRY_AT);
    }

    /**
     * Leaves the piglin alone when its current ANGRY_AT entity is already the nearer one;
     * otherwise setRetaliationTarget re-checks that the chosen target can be attacked.
     */
    private static void updateHuntingTarget(Piglin piglin, LivingEntity target) {
        Optional<LivingEntity> current = getCurrentTarget(piglin);
        LivingEntity chosen = BehaviorUtils.getNearerTarget(piglin, current, target);
        if (current.isPresent() && current.get() == chosen) {
            return;
        }
        setRetaliationTarget(piglin, chosen);
    }

    /**
     * Each member turns on its own remembered nearest player rather than this piglin's target;
     * members that remember none are skipped.
     */
    protected static void broadcastTarget(Piglin piglin) {
        getNearbyGroupMembers(piglin).forEach(member -> {
            getRememberedTarget(member).ifPresent(target -> setRetaliationTarget(member, target));
        });
    }

    /**
     * Stores the target's UUID in ANGRY_AT for 600 ticks. Hunting a hoglin starts the
     * HUNTED_RECENTLY cooldown at once. A player under the universal anger rule also sets
     * UNIVERSAL_ANGER, which makes findTarget pick the nearest player.
     */
    protected static void setRetaliationTarget(Piglin piglin, LivingEntity target) {
        if (!Sensing.canAttack(piglin, target)) {
            return;
        }
        piglin.getBrain().eraseMemory(MemoryModuleType.UNREACHABLE_SINCE);
        piglin.getBrain().setMemoryWithExpiry(MemoryModuleType.ANGRY_AT, target.getUUID(), ANGER_MEMORY_TICKS);
        if (target.getType() == EntityType.HOGLIN && piglin.canHunt()) {
            setRetreatCooldown(piglin);
        }
        if (target.getType() == EntityType.PLAYER && piglin.level().getGameRules().getBoolean(DimensionTypes.UNIVERSAL_ANGER_RULE)) {
            piglin.getBrain().setMemoryWithExpiry(MemoryModuleType.UNIVERSAL_ANGER, true, ANGER_MEMORY_TICKS);
        }
    }

    /**
     * The remembered nearest player wins over the given target. Example: alerted by player A while
     * NEAREST_PLAYER holds B, the piglin gets angry at B.
     */
    private static void updateTargetWithPriority(Piglin piglin, LivingEntity target) {
        Optional<Player> player = getRememberedTarget(piglin);
        if (player.isPresent()) {
            setRetaliationTarget(piglin, player.get());
        } else {
            setRetaliationTarget(piglin, target);
        }
    }

    protected static void setRetreatCooldown(Piglin piglin) {
        piglin.getBrain().setMemoryWithExpiry(MemoryModuleType.HUNTED_RECENTLY, true, HUNT_COOLDOWN.sample(piglin.level().random));
    }

    /**
     * Erasing FIGHT_TARGET makes FIGHT invalid at the next updateActivities. The new
     * RETREAT_TARGET, lasting 5 to 20 ticks, lets RETREAT be chosen instead, and the hunt cooldown
     * starts.
     */
    private static void retreatFrom(Villager villager, LivingEntity target) {
        Brain<Villager> brain = villager.getBrain();
        brain.eraseMemory(MemoryModuleType.ANGRY_AT);
        brain.eraseMemory(MemoryModuleType.FIGHT_TARGET);
        brain.eraseMemory(MemoryModuleType.WALK_TARGET);
        brain.setMemoryWithExpiry(MemoryModuleType.RETREAT_TARGET, target, RETREAT_DURATION.sample(villager.level().random));
        setRetreatCooldown(villager);
    }

    /**
     * Only the NEARBY_ALLIES entries that are Villager instances are updated.
     */
    private static void shareTargetAll(Villager villager, LivingEntity target) {
        getNearbyEntities(villager).stream()
                .filter(entity -> entity instanceof Villager)
                .forEach(entity -> recalculateTarget((Villager) entity, target));
    }

    /**
     * Keeps the nearest of the shared target, the ally's RETREAT_TARGET and its FIGHT_TARGET, so
     * an ally already facing something closer keeps that target.
     */
    private static void recalculateTarget(Villager villager, LivingEntity target) {
        Brain<Villager> brain = villager.getBrain();
        LivingEntity chosen = target;
        chosen = BehaviorUtils.getNearerTarget(villager, brain.getMemory(MemoryModuleType.RETREAT_TARGET), chosen);
        chosen = BehaviorUtils.getNearerTarget(villager, brain.getMemory(MemoryModuleType.FIGHT_TARGET), chosen);
        retreatFrom(villager, chosen);
    }

    /**
     * True when there is no RETREAT_TARGET. For a hoglin, true unless outnumbered. For a zombified
     * piglin or zoglin, true unless it is the NEAREST_THREAT. False for every other type.
     */
    private static boolean shouldRetreat(Villager villager) {
        Brain<Villager> brain = villager.getBrain();
        if (!brain.hasMemoryValue(MemoryModuleType.RETREAT_TARGET)) {
            return true;
        }
        LivingEntity target = brain.getMemory(MemoryModuleType.RETREAT_TARGET).get();
        EntityType<?> type = target.getType();
        if (type == EntityType.HOGLIN) {
            return isNotOutnumbered(villager);
        }
        if (isHuntableType(type)) {
            return !brain.isMemoryValue(MemoryModuleType.NEAREST_THREAT, target);
        }
        return false;
    }

    private static boolean isNotOutnumbered(Villager villager) {
        return !isOutnumbered(villager);
    }

    // True when the hostile count exceeds the ally count plus this one
    private static boolean isOutnumbered(Villager villager) {
        // Example: ALLY_COUNT 2 gives 3, so a HOSTILE_COUNT of 4 is true and 3 is not. Missing
        // counts read as 0, so one hostile with no allies gives false.
        int alliesWithSelf = villager.getBrain()
                .getMemory(MemoryModuleType.ALLY_COUNT)
                .orElse(0) + 1;
        int hostiles = villager.getBrain()
                .getMemory(MemoryModuleType.HOSTILE_COUNT)
                .orElse(0);
        return hostiles > alliesWithSelf;
    }

    private static void markRecentlyHunted(Villager villager) {
        // While RECENTLY_HUNTED holds, for 200 ticks, isHiding is true and gold tools are refused.
        villager.getBrain().setMemoryWithExpiry(MemoryModuleType.RECENTLY_HUNTED, true, RECENTLY_HUNTED_TICKS);
    }

    /**
     * Falls back to the villager's own position when BlockFinder finds no spot.
     */
    private static Holder findDropPosition(Villager villager) {
        Holder position = BlockFinder.findRandomPosition(villager, 4, 2);
        return position == null ? villager.position() : position;
    }

    private static boolean isHiding(Villager villager) {
        return villager.getBrain().hasMemoryValue(MemoryModuleType.RECENTLY_HUNTED);
    }

    private static boolean isPanicking(Villager villager) {
        return villager.getBrain().hasMemoryValue(MemoryModuleType.PANICKING);
    }

    private static boolean isAvoiding(Villager villager) {
        return villager.getBrain().hasMemoryValue(MemoryModuleType.AVOID_SOURCE);
    }

    private static boolean hasOffhandItem(Villager villager) {
        return !villager.getOffhandItem().isEmpty();
    }

    /**
     * Only a special item in the offhand makes this false.
     */
    private static boolean cannotUseOffhand(Villager villager) {
        return villager.getOffhandItem().isEmpty() || !isSpecialItem(villager.getOffhandItem());
    }

    public static boolean isWearingGoldArmor(LivingEntity entity) {
        // Requires both the PLAYER type and a held item with the special tag.
        return entity.getType() == EntityType.PLAYER && entity.isHoldingMatching(BrainConfig::isSpecialItem);
    }

    private static boolean isRecentlyHurt(Villager villager) {
        return villager.getBrain().hasMemoryValue(MemoryModuleType.HURT_BY_PLAYER);
    }

    private static boolean isHoldingCrossbow(LivingEntity entity) {
        // Checks for a held crossbow; used to gate the random-chance task in FIGHT.
        return entity.isHolding(Items.CROSSBOW);
    }

    private static boolean isGoldTool(ItemStack stack) {
        return stack.isIn(ItemTags.GOLD_TOOLS);
    }

    private static boolean isWantedItem(ItemStack stack) {
        return stack.is(GOLD_ITEM);
    }

    private static void setPanicking(LivingEntity entity) {
        entity.getBrain().setMemoryWithExpiry(MemoryModuleType.PANICKING, true, PANIC_TICKS);
    }

    private static boolean wasHurt(LivingEntity entity) {
        return entity.getBrain().hasMemoryValue(MemoryModuleType.HURT_BY);
    }

    protected static boolean isAdult(Piglin piglin) {
        // Tests only whether IDLE is the active activity.
        return piglin.getBrain().isActive(Activity.IDLE);
    }

    private static boolean seesWantedItemHolder(LivingEntity entity) {
        return entity.getBrain().hasMemoryValue(MemoryModuleType.NEAREST_PLAYER_HOLDING_WANTED_ITEM);
    }

    private static boolean seesNoWantedItemHolder(LivingEntity entity) {
        return !seesWantedItemHolder(entity);
    }

    public static boolean isHuntableType(EntityType<?> type) {
        // Only these two types count; shouldRetreat uses this for non-hoglin targets.
        return type == EntityType.ZOMBIFIED_PIGLIN || type == EntityType.ZOGLIN;
    }

    public static Optional<LivingEntity> getAttackTarget(Villager villager) {
        if (villager.getBrain().hasMemoryValue(MemoryModuleType.RETREAT_TARGET)) {
            return villager.getBrain().getMemory(MemoryModuleType.RETREAT_TARGET);
        }
        return Optional.empty();
    }

    public static Optional<Player> getRememberedTarget(Piglin piglin) {
        if (piglin.getBrain().hasMemoryValue(MemoryModuleType.NEAREST_PLAYER)) {
            return piglin.getBrain().getMemory(MemoryModuleType.NEAREST_PLAYER);
        }
        return Optional.empty();
    }
}
