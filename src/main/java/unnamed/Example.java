/*
 * The host's part, as the game would do it: builds a level with a village, a job site, a door and
 * a villager, runs the villager's brain and the tasks, hands items over and tests sub-predicates,
 * printing what came back.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class Example {
    public static void main(String[] args) {
        ServerLevel level = new ServerLevel(42L);
        BlockPos home = new BlockPos(0, 64, 0);
        // The village is centred on the spawn point; ForgetTargetTask and SwitchActivityTask
        // behave differently inside and outside it, as TasksTest shows.
        level.villages.add(new Village(level, home, 32, false, false));
        level.getPoiManager().add(new BlockPos(10, 64, 0), PoiTypes.JOB_SITE);
        level.setBlock(new BlockPos(1, 64, 1), new BlockState(new DoorBlock()));
        // Bartering draws from this table, so any barter made through the offhand can only yield a
        // crossbow.
        level.setLootTable(BuiltInLootTables.BARTERING, new LootTable(List.of(new ItemStack(Items.CROSSBOW, 1))));
        Villager villager = level.spawn(new Villager(), home);
        Brain<Villager> brain = villager.getBrain();

        // initBrain has to run before the brain is ticked or asked for activities; afterwards CORE
        // is active and IDLE is the non-core activity.
        BrainConfig.initBrain(villager, brain);
        System.out.println("activities after initBrain: " + Activity.CORE + " " + brain.isActive(Activity.CORE)
                + ", non-core " + brain.getActiveNonCoreActivity().orElse(null));

        Hoglin hoglin = level.spawn(new Hoglin(), new BlockPos(5, 64, 0));
        // Both ANGRY_AT and FIGHT_TARGET are erased before the second run, so that run shows which
        // activity the villager settles in with no target left in memory.
        BrainConfig.setAttackTarget(villager, hoglin);
        run(level, villager, 3, "with a target");
        brain.eraseMemory(MemoryModuleType.ANGRY_AT);
        brain.eraseMemory(MemoryModuleType.FIGHT_TARGET);
        run(level, villager, 3, "without a target");

        ItemStack gold = new ItemStack(Items.GOLD_INGOT, 1);
        ItemStack dirt = new ItemStack(new Item("dirt"), 1);
        System.out.println("wantsToPickUp gold " + BrainConfig.wantsToPickUp(villager, gold) + ", dirt " + BrainConfig.wantsToPickUp(villager, dirt)
                + "; canPickUpItem gold " + BrainConfig.canPickUpItem(villager, gold) + ", dirt " + BrainConfig.canPickUpItem(villager, dirt));
        // A stack of three ingots on the ground: BrainConfigTest shows one going into the
        // inventory and two staying on the ground entity.
        BrainConfig.handlePickup(villager, level.spawn(new ItemEntity(new ItemStack(Items.GOLD_INGOT, 3)), home));
        BrainConfig.handlePickup(villager, level.spawn(new ItemEntity(dirt), home));
        System.out.println("after pickups: offhand " + villager.getOffhandItem() + ", inventory " + villager.inventory);
        // An offhand ingot is bartered at the INTERACTING_PLAYER when one is in memory, and none
        // is set here; a nugget would be stored in the inventory instead.
        villager.holdInOffHand(gold);
        BrainConfig.handleOffhandDrop(villager, true);
        villager.holdInOffHand(new ItemStack(Items.GOLD_NUGGET, 2));
        // dropExcessOffhand drops only while PANICKING holds, so the flag is set first, with an
        // expiry of 10 ticks.
        brain.setMemoryWithExpiry(MemoryModuleType.PANICKING, true, 10);
        BrainConfig.dropExcessOffhand(villager);
        // Every item entity within 8 blocks of the villager's box is listed, which catches what
        // the drops above left nearby.
        System.out.println("dropped: " + level.getEntitiesOfClass(ItemEntity.class, villager.getBoundingBox().inflate(8)).stream().map(ItemEntity::getItem).toList());

        // PANICKING is cleared again so that the gold offer below meets a villager that is not
        // panicking.
        brain.eraseMemory(MemoryModuleType.PANICKING);
        Player rich = level.spawn(new Player(), new BlockPos(2, 64, 0));
        rich.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLD_INGOT, 5));
        Player poor = level.spawn(new Player(), new BlockPos(2, 64, 0));
        // tryUseItemOn moves one ingot from the player's hand into the villager's empty offhand
        // and returns CONSUME; the empty-handed player gets PASS.
        System.out.println("tryUseItemOn gold " + BrainConfig.tryUseItemOn(villager, rich, InteractionHand.MAIN_HAND)
                + ", nothing " + BrainConfig.tryUseItemOn(villager, poor, InteractionHand.MAIN_HAND));

        List<Villager> group = List.of(level.spawn(new Villager(), new BlockPos(3, 64, 3)), level.spawn(new Villager(), new BlockPos(-3, 64, 3)));
        // Members need initBrain first: in its test, alertNearbyGroup leaves a villager that never
        // got a brain setup calm.
        group.forEach(member -> BrainConfig.initBrain(member, member.getBrain()));
        BrainConfig.alertNearbyGroup(rich, true);
        group.forEach(member -> System.out.println("group member angry at player: "
                + member.getBrain().isMemoryValue(MemoryModuleType.ANGRY_AT, rich.getUUID())));

        // No initBrain here, so nothing is scheduled on this villager and each task below is
        // started by hand.
        Villager worker = level.spawn(new Villager(), home);
        Brain<Villager> memories = worker.getBrain();
        memories.setMemory(MemoryModuleType.POTENTIAL_JOB_SITE, new GlobalPos(new BlockPos(10, 64, 0)));
        // ClaimPoiTask refuses until 20 ticks have passed; in its test, 19 ticks still give false.
        for (int i = 0; i < 20; i++) {
            level.tick();
        }
        // On success the walk target becomes the job site at (10, 64, 0) and that site joins the
        // claimed set.
        System.out.println("ClaimPoiTask: " + ClaimPoiTask.create(0.5F).tryStart(level, worker, level.getGameTime())
                + ", walk target " + memories.getMemory(MemoryModuleType.WALK_TARGET).get().getTarget().getPosition()
                + ", claimed " + level.getPoiManager().claimed);
        PathToTargetTask walk = new PathToTargetTask();
        // PathToTargetTask turns the WALK_TARGET into a PATH memory; orElse(null) prints null when
        // no path was made.
        System.out.println("PathToTargetTask: " + walk.tryStart(level, worker, level.getGameTime()) + ", path " + memories.getMemory(MemoryModuleType.PATH).orElse(null));
        memories.setMemory(MemoryModuleType.HOME, new GlobalPos(home));
        // With the last work at tick 0, 300 more ticks bring the game time to 320, past the 300
        // ticks after which ExpireMemoryTask clears HOME.
        memories.setMemory(MemoryModuleType.LAST_WORKED_AT_POI, 0L);
        for (int i = 0; i < 300; i++) {
            level.tick();
        }
        System.out.println("ExpireMemoryTask: " + ExpireMemoryTask.create(15, 4).tryStart(level, worker, level.getGameTime())
                + ", home " + memories.getMemory(MemoryModuleType.HOME).orElse(null));
        // ExpireMemoryTask also cleared this memory, and ForgetTargetTask refuses without it, so
        // it is set again before the worker moves far outside the village.
        memories.setMemory(MemoryModuleType.LAST_WORKED_AT_POI, 0L);
        worker.moveTo(new BlockPos(100, 64, 100));
        System.out.println("ForgetTargetTask: " + ForgetTargetTask.create().tryStart(level, worker, 0) + ", hide " + memories.isActive(Activity.HIDE));
        worker.moveTo(home);
        // The meeting point is the door's own block, one diagonal step from home; the task opens
        // only a nearby door, and only on some runs, so the loop counts attempts.
        memories.setMemory(MemoryModuleType.MEETING_POINT, new GlobalPos(new BlockPos(1, 64, 1)));
        Task<LivingEntity> door = InteractDoorTask.create();
        int tries = 0;
        while (!level.getBlockState(new BlockPos(1, 64, 1)).open) {
            tries++;
            door.tryStart(level, worker, 0);
        }
        System.out.println("InteractDoorTask opened the door after " + tries + " runs");
        // A dead fight target is what makes MemorySetBehavior set HUNTED_RECENTLY; a live one
        // leaves it unset.
        hoglin.health = 0;
        memories.setMemory(MemoryModuleType.FIGHT_TARGET, hoglin);
        System.out.println("MemorySetBehavior: " + MemorySetBehavior.createMemorySetBehavior().tryStart(level, worker, 0)
                + ", hunted recently " + memories.hasMemoryValue(MemoryModuleType.HUNTED_RECENTLY));
        // Only an item tagged SPECIAL_ITEMS makes TimedFlagBehavior set PANICKING, and the flag
        // lasts the number of ticks given to it.
        memories.setMemory(MemoryModuleType.NEAREST_WANTED_ITEM, new ItemEntity(new ItemStack(new Item("golden_apple", ItemTags.SPECIAL_ITEMS), 1)));
        System.out.println("TimedFlagBehavior: " + TimedFlagBehavior.createTimedFlagBehavior(119).tryStart(level, worker, 0)
                + ", panicking " + memories.hasMemoryValue(MemoryModuleType.PANICKING));
        // Both tasks act only on some runs, so runs() reports how many tries each one took.
        System.out.println("RandomStrollTask and SwitchActivityTask: " + runs(RandomStrollTask.create(), level, worker)
                + " " + runs(SwitchActivityTask.create(), level, worker) + ", active " + memories.getActiveNonCoreActivity().orElse(null));
        AbstractVillager trader = level.spawn(new AbstractVillager(new VillagerData(VillagerProfession.FARMER, 1)), home);
        // With no JOB_SITE and no xp, the trader's profession is reset to NONE.
        System.out.println("VillagerRestockTask: " + VillagerRestockTask.create().tryStart(level, trader, 0) + ", profession " + trader.getOffers().getProfession());
        Player other = level.spawn(new Player(), new BlockPos(2, 64, 2));
        // The player at (2, 64, 2) is about 2.83 blocks from home, inside range 4, so
        // ATTACK_TARGET moves from the hoglin to that player.
        memories.setMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES, new NearestVisibleEntities(List.of(hoglin, other)));
        memories.setMemory(MemoryModuleType.ATTACK_TARGET, hoglin);
        System.out.println("WalkToNearestOfTypeTask: " + WalkToNearestOfTypeTask.walkToNearestWithinRange(EntityType.PLAYER, 4).tryStart(level, worker, 0)
                + ", attack target is the player " + memories.isMemoryValue(MemoryModuleType.ATTACK_TARGET, other));
        // The hoglin at (5, 64, 0) is 5 blocks away, within 8, and is no longer the attack target,
        // so the task may make it the LOOK_TARGET.
        System.out.println("WalkToNearestTask: " + WalkToNearestTask.walkToNearestOfType(EntityType.HOGLIN, 8).tryStart(level, worker, 0)
                + ", looks at the hoglin " + (((EntityTracker) memories.getMemory(MemoryModuleType.LOOK_TARGET).get()).getEntity() == hoglin));

        // Looking the codec up by name and using EntitySubPredicates.FOX directly decode the same
        // map into predicates that answer alike.
        EntitySubPredicate fox = Registries.ENTITY_SUB_PREDICATE_TYPE.get("fox").decode(Map.of("variant", "red"));
        EntitySubPredicate red = EntitySubPredicates.FOX.codec.decode(Map.of("variant", "red"));
        System.out.println("fox predicate by name: red fox " + fox.test(new Fox(Fox.Type.RED), level, null) + ", snow fox " + fox.test(new Fox(Fox.Type.SNOW), level, null)
                + ", same as FOX " + red.test(new Fox(Fox.Type.RED), level, null));
        // The cat and frog helpers take a single variant key and the wolf helper a set of keys;
        // TEMPERATE is not cold, so the frog check prints false.
        System.out.println("cat black " + EntitySubPredicates.cat(ResourceKey.create("black")).test(new Cat(CatVariant.BLACK), level, null)
                + ", frog cold on temperate " + EntitySubPredicates.frog(ResourceKey.create("cold")).test(new Frog(FrogVariant.TEMPERATE), level, null)
                + ", wolf pale " + EntitySubPredicates.wolf(HolderSet.direct(ResourceKey.create("pale"))).test(new Wolf(WolfVariant.PALE), level, null));
    }

    /**
     * updateActivities follows each tick, so activity changes driven by memories written during
     * the tick show up before the next tick.
     */
    private static void run(ServerLevel level, Villager villager, int ticks, String label) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
            BrainConfig.updateActivities(villager);
        }
        System.out.println(label + ": activity " + villager.getBrain().getActiveNonCoreActivity().orElse(null)
                + ", pose " + BrainConfig.getPose(villager).orElse(null));
    }

    /**
     * The count includes the call that succeeds: a task that acts on its third try returns 3.
     * Nothing ticks inside the loop, so every try sees the same game time.
     */
    private static int runs(Task<LivingEntity> task, ServerLevel level, LivingEntity entity) {
        int runs = 1;
        while (!task.tryStart(level, entity, level.getGameTime())) {
            runs++;
        }
        return runs;
    }
}
