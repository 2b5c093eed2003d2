/*
 * Each brain task is started directly through tryStart against a LevelFixture villager, with the
 * game time taken from level.getGameTime() after ticking or passed as a literal. Assertions then
 * look at memories, activities, block state, position and the POI manager's claimed set. tick
 * advances the level, and runUntilActs retries tasks that act only on some runs. The last two
 * tests check how ShuffledTaskList and a BehaviorTask from TaskBuilder report their status.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import org.junit.jupiter.api.Test;

class TasksTest extends LevelFixture {
    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }

    /** Runs a task that acts on about 1 run in 20 until it acts. */
    void runUntilActs(Task<LivingEntity> task) {
        // The 1000-try cap ends the loop for a task that never acts, leaving the caller's
        // assertion to fail; the game time read stays the same, since nothing ticks between tries.
        for (int i = 0; i < 1000 && !task.tryStart(level, villager, level.getGameTime()); i++) {
        }
    }

    @Test
    void claimPoiTaskClaimsThenThrottlesAndBlacklists() {
        BlockPos site = new BlockPos(10, 64, 0);
        level.getPoiManager().add(site, PoiTypes.JOB_SITE);
        brain.setMemory(MemoryModuleType.POTENTIAL_JOB_SITE, new GlobalPos(site));
        Task<Villager> task = ClaimPoiTask.create(0.7F);
        // After 19 ticks the task still refuses; after 20 it can start, though only while no
        // WALK_TARGET is set.
        tick(19);
        assertFalse(task.tryStart(level, villager, level.getGameTime()));
        tick(1);
        brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(HOME, 1.0F, 1));
        assertFalse(task.tryStart(level, villager, level.getGameTime()));
        brain.eraseMemory(MemoryModuleType.WALK_TARGET);
        assertTrue(task.tryStart(level, villager, level.getGameTime()));
        // A successful start points the walk target at the site and claims it; an immediate retry
        // is refused.
        assertEquals(site, brain.getMemory(MemoryModuleType.WALK_TARGET).orElseThrow().getTarget().getPosition());
        assertTrue(level.getPoiManager().claimed.contains(site));
        brain.eraseMemory(MemoryModuleType.WALK_TARGET);
        assertFalse(task.tryStart(level, villager, level.getGameTime()));

        // With the claims cleared and 40 ticks passed, the task starts again but claims nothing
        // this time.
        level.getPoiManager().claimed.clear();
        tick(40);
        assertTrue(task.tryStart(level, villager, level.getGameTime()));
        assertTrue(level.getPoiManager().claimed.isEmpty());

        // Standing one block from the site at (9, 64, 0), the task refuses after another 40 ticks.
        villager.moveTo(new BlockPos(9, 64, 0));
        tick(40);
        assertFalse(task.tryStart(level, villager, level.getGameTime()));
    }

    @Test
    void expireMemoryTaskCountsRunsNearHomeThenClears() {
        brain.setMemory(MemoryModuleType.HOME, new GlobalPos(HOME));
        brain.setMemory(MemoryModuleType.LAST_WORKED_AT_POI, 1000L);
        // Both runs happen at 1299, 299 ticks after the last work, so the second run clears HOME
        // and LAST_WORKED_AT_POI by counting runs rather than by age; it also replaces REST with
        // IDLE.
        brain.setActivity(Activity.REST);
        Task<LivingEntity> task = ExpireMemoryTask.create(0, 4);
        assertTrue(task.tryStart(level, villager, 1299));
        assertTrue(brain.hasMemoryValue(MemoryModuleType.HOME));
        assertTrue(task.tryStart(level, villager, 1299));
        assertFalse(brain.hasMemoryValue(MemoryModuleType.HOME));
        assertFalse(brain.hasMemoryValue(MemoryModuleType.LAST_WORKED_AT_POI));
        assertEquals(Activity.IDLE, brain.getActiveNonCoreActivity().orElseThrow());
    }

    @Test
    void expireMemoryTaskExpiresAtThreeHundredTicks() {
        brain.setMemory(MemoryModuleType.HOME, new GlobalPos(HOME));
        brain.setMemory(MemoryModuleType.LAST_WORKED_AT_POI, 1000L);
        Task<LivingEntity> task = ExpireMemoryTask.create(15, 4);
        // 1299 is 299 ticks after the last work and keeps HOME; 1300 reaches 300 and clears it,
        // after which a run at 1301 is refused.
        task.tryStart(level, villager, 1299);
        assertTrue(brain.hasMemoryValue(MemoryModuleType.HOME));
        task.tryStart(level, villager, 1300);
        assertFalse(brain.hasMemoryValue(MemoryModuleType.HOME));
        assertFalse(task.tryStart(level, villager, 1301));
    }

    @Test
    void forgetTargetTaskHidesOutsideAVillage() {
        Task<LivingEntity> task = ForgetTargetTask.create();
        // The task refuses without LAST_WORKED_AT_POI; inside the 16-block village it starts
        // without HIDE, and 50 blocks out it sets HIDE.
        assertFalse(task.tryStart(level, villager, 0));
        brain.setMemory(MemoryModuleType.LAST_WORKED_AT_POI, 0L);
        level.villages.add(new Village(level, HOME, 16, false, false));
        assertTrue(task.tryStart(level, villager, 0));
        assertFalse(brain.isActive(Activity.HIDE));
        villager.moveTo(new BlockPos(50, 64, 0));
        assertTrue(task.tryStart(level, villager, 0));
        assertTrue(brain.isActive(Activity.HIDE));
    }

    @Test
    void interactDoorTaskOpensOnlyANearWoodenDoor() {
        BlockPos door = new BlockPos(2, 64, 0);
        level.setBlock(door, new BlockState(new DoorBlock()));
        brain.setMemory(MemoryModuleType.MEETING_POINT, new GlobalPos(door));
        // The door is 4 blocks away from (6, 64, 0), and 200 tries never open it; from HOME, 2
        // blocks away, it opens.
        villager.moveTo(new BlockPos(6, 64, 0));
        Task<LivingEntity> task = InteractDoorTask.create();
        for (int i = 0; i < 200; i++) {
            task.tryStart(level, villager, 0);
        }
        assertFalse(level.getBlockState(door).open);
        villager.moveTo(HOME);
        runUntilActs(task);
        assertTrue(level.getBlockState(door).open);
    }

    @Test
    void memorySetBehaviorStartsCooldownOnADeadHoglin() {
        Hoglin hoglin = level.spawn(new Hoglin(), HOME);
        brain.setMemory(MemoryModuleType.FIGHT_TARGET, hoglin);
        Task<LivingEntity> task = MemorySetBehavior.createMemorySetBehavior();
        // Against a live hoglin the task starts but sets no cooldown; once the hoglin's health is
        // 0 it sets HUNTED_RECENTLY, and a third run is refused.
        assertTrue(task.tryStart(level, villager, 0));
        assertFalse(brain.hasMemoryValue(MemoryModuleType.HUNTED_RECENTLY));
        hoglin.health = 0;
        assertTrue(task.tryStart(level, villager, 0));
        assertTrue(brain.hasMemoryValue(MemoryModuleType.HUNTED_RECENTLY));
        assertFalse(task.tryStart(level, villager, 0));
    }

    @Test
    void pathToTargetTaskWalksToTheTargetAndFinishes() {
        // PathToTargetTask is registered as a CORE task so that level.tick runs it.
        brain.addActivity(Activity.CORE, 0, List.<Task<? super Villager>>of(new PathToTargetTask()));
        brain.setCoreActivities(java.util.Set.of(Activity.CORE));
        BlockPos target = new BlockPos(5, 64, 0);
        brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, 1.0F, 0));
        level.tick();
        // One tick sets a PATH to the target; 10 more ticks bring the villager 5 blocks to it and
        // clear both PATH and WALK_TARGET.
        assertEquals(target, brain.getMemory(MemoryModuleType.PATH).orElseThrow().getTarget());
        tick(10);
        assertEquals(target, villager.blockPosition());
        assertFalse(brain.hasMemoryValue(MemoryModuleType.PATH));
        assertFalse(brain.hasMemoryValue(MemoryModuleType.WALK_TARGET));

        Hoglin hoglin = level.spawn(new Hoglin(), HOME);
        // The hoglin stands at HOME, so following it leaves the villager where it is.
        brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(hoglin, false), 1.0F, 0));
        tick(10);
        assertEquals(HOME, villager.blockPosition());
    }

    @Test
    void pathToTargetTaskMarksUnreachableAndFallsBack() {
        BlockPos target = new BlockPos(5, 64, 0);
        level.unreachable.add(target);
        brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, 1.0F, 0));
        // The task runs at time 7, so CANT_REACH_WALK_TARGET_SINCE records 7 for the unreachable
        // block.
        tick(7);
        assertTrue(new PathToTargetTask().tryStart(level, villager, 7));
        assertEquals(7L, brain.getMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE).orElseThrow());

        brain.eraseMemory(MemoryModuleType.PATH);
        // For a target 100 blocks off, the path only reaches (10, 64, 0), ten blocks toward it.
        brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new BlockPos(100, 64, 0), 1.0F, 0));
        assertTrue(new PathToTargetTask().tryStart(level, villager, 8));
        assertEquals(new BlockPos(10, 64, 0), brain.getMemory(MemoryModuleType.PATH).orElseThrow().getTarget());

        brain.eraseMemory(MemoryModuleType.PATH);
        // A walk target at the villager's own block is refused, and both WALK_TARGET and the
        // cant-reach memory are cleared.
        brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(HOME, 1.0F, 0));
        assertFalse(new PathToTargetTask().tryStart(level, villager, 9));
        assertFalse(brain.hasMemoryValue(MemoryModuleType.WALK_TARGET));
        assertFalse(brain.hasMemoryValue(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE));
    }

    @Test
    void randomStrollTaskFallsBackToTheDefaultActivityOutsideAVillage() {
        // No village is added, so strolling falls back to the level's defaultActivity, here WORK.
        brain.setActivity(Activity.IDLE);
        level.defaultActivity = Activity.WORK;
        runUntilActs(RandomStrollTask.create());
        assertEquals(Activity.WORK, brain.getActiveNonCoreActivity().orElseThrow());
    }

    @Test
    void switchActivityTaskRestsByDayAndWorksByNight() {
        level.villages.add(new Village(level, HOME, 16, false, false));
        Task<LivingEntity> task = SwitchActivityTask.create();
        // At the start the task picks REST; after 12000 ticks it picks WORK.
        runUntilActs(task);
        assertEquals(Activity.REST, brain.getActiveNonCoreActivity().orElseThrow());
        tick(12000);
        runUntilActs(task);
        assertEquals(Activity.WORK, brain.getActiveNonCoreActivity().orElseThrow());
    }

    @Test
    void timedFlagBehaviorPanicsOnlyForASpecialItem() {
        Task<LivingEntity> task = TimedFlagBehavior.createTimedFlagBehavior(5);
        brain.setMemory(MemoryModuleType.NEAREST_WANTED_ITEM, new ItemEntity(new ItemStack(Items.GOLD_INGOT, 1)));
        // A gold ingot does not trigger panic; a SPECIAL_ITEMS stack sets PANICKING for 5 ticks,
        // so it is still there after 4 ticks and gone after 5.
        assertFalse(task.tryStart(level, villager, 0));
        brain.setMemory(MemoryModuleType.NEAREST_WANTED_ITEM, new ItemEntity(new ItemStack(new Item("apple", ItemTags.SPECIAL_ITEMS), 1)));
        assertTrue(task.tryStart(level, villager, 0));
        tick(4);
        assertTrue(brain.hasMemoryValue(MemoryModuleType.PANICKING));
        tick(1);
        assertFalse(brain.hasMemoryValue(MemoryModuleType.PANICKING));
    }

    @Test
    void villagerRestockTaskResetsOnlyAnUntrainedVillager() {
        AbstractVillager trader = level.spawn(new AbstractVillager(new VillagerData(VillagerProfession.FARMER, 1)), HOME);
        trader.getBrain().setMemory(MemoryModuleType.JOB_SITE, new GlobalPos(HOME));
        Task<AbstractVillager> task = VillagerRestockTask.create();
        // A remembered JOB_SITE blocks the reset, and so does any xp; with neither, the profession
        // becomes NONE and restockedAt is 0.
        assertFalse(task.tryStart(level, trader, 0));
        trader.getBrain().eraseMemory(MemoryModuleType.JOB_SITE);
        trader.xp = 1;
        assertFalse(task.tryStart(level, trader, 0));
        trader.xp = 0;
        assertTrue(task.tryStart(level, trader, 0));
        assertEquals(VillagerProfession.NONE, trader.getOffers().getProfession());
        assertEquals(0, trader.restockedAt);
    }

    @Test
    void walkToNearestOfTypeTaskRetargetsToTheNearestInRange() {
        // The hoglin at x = 1 is the current target; the player at x = 3 is inside range 4, and
        // the one at x = 9 is outside it.
        Hoglin hoglin = level.spawn(new Hoglin(), new BlockPos(1, 64, 0));
        Player near = level.spawn(new Player(), new BlockPos(3, 64, 0));
        Player far = level.spawn(new Player(), new BlockPos(9, 64, 0));
        brain.setMemory(MemoryModuleType.ATTACK_TARGET, hoglin);
        brain.setMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES, new NearestVisibleEntities(List.of(hoglin, near, far)));
        Task<LivingEntity> task = WalkToNearestOfTypeTask.walkToNearestWithinRange(EntityType.PLAYER, 4);
        assertTrue(task.tryStart(level, villager, 0));
        assertTrue(brain.isMemoryValue(MemoryModuleType.ATTACK_TARGET, near));
        assertEquals(near, ((EntityTracker) brain.getMemory(MemoryModuleType.LOOK_TARGET).orElseThrow()).getEntity());

        // With only the far player visible the task refuses and ATTACK_TARGET stays on the near
        // player.
        brain.setMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES, new NearestVisibleEntities(List.of(hoglin, far)));
        assertFalse(task.tryStart(level, villager, 0));
        assertTrue(brain.isMemoryValue(MemoryModuleType.ATTACK_TARGET, near));
    }

    @Test
    void walkToNearestTaskSkipsTheTargetAlreadyAttacked() {
        Player first = level.spawn(new Player(), new BlockPos(1, 64, 0));
        Player second = level.spawn(new Player(), new BlockPos(2, 64, 0));
        brain.setMemory(MemoryModuleType.ATTACK_TARGET, first);
        brain.setMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES, new NearestVisibleEntities(List.of(first, second)));
        // The first player is already the attack target, so the second, 2 blocks away, becomes the
        // LOOK_TARGET; with range 1.0 that second player is out of reach and the task refuses.
        assertTrue(WalkToNearestTask.walkToNearest(8.0F).tryStart(level, villager, 0));
        assertEquals(second, ((EntityTracker) brain.getMemory(MemoryModuleType.LOOK_TARGET).orElseThrow()).getEntity());
        assertFalse(WalkToNearestTask.walkToNearestWithBase(Items.CROSSBOW, 8.0F).tryStart(level, villager, 0));
        assertFalse(WalkToNearestTask.walkToNearestOfType(EntityType.PLAYER, 1.0F).tryStart(level, villager, 0));
    }

    @Test
    void shuffledTaskListRunsOneOfItsTasks() {
        NoOpTask first = new NoOpTask();
        NoOpTask second = new NoOpTask();
        // With equal weights of 1, either task may be chosen, but exactly one ends up RUNNING.
        ShuffledTaskList<LivingEntity> list = new ShuffledTaskList<>(List.of(Pair.of(first, 1), Pair.of(second, 1)));
        assertTrue(list.tryStart(level, villager, 0));
        assertEquals(1, (first.getStatus() == Behavior.Status.RUNNING ? 1 : 0) + (second.getStatus() == Behavior.Status.RUNNING ? 1 : 0));
    }

    @Test
    void behaviorTaskRunsOnlyAfterASuccessfulTrigger() {
        // The task reports STOPPED when its predicate fails, RUNNING once it succeeds, and STOPPED
        // again after stop.
        BehaviorTask<LivingEntity> task = TaskBuilder.triggerIf(LivingEntity::isBaby);
        assertFalse(task.tryStart(level, villager, 0));
        assertEquals(Behavior.Status.STOPPED, task.getStatus());
        villager.baby = true;
        assertTrue(task.tryStart(level, villager, 0));
        assertEquals(Behavior.Status.RUNNING, task.getStatus());
        task.stop(level, villager, 0);
        assertEquals(Behavior.Status.STOPPED, task.getStatus());
    }
}
