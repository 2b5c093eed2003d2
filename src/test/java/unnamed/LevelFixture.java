package unnamed;

import org.junit.jupiter.api.BeforeEach;

/** A level with one villager at HOME, as the host would make it. */
abstract class LevelFixture {
    static final BlockPos HOME = new BlockPos(0, 64, 0);
    ServerLevel level;
    Villager villager;
    Brain<Villager> brain;

    @BeforeEach
    void spawnVillager() {
        level = new ServerLevel(1L);
        villager = level.spawn(new Villager(), HOME);
        brain = villager.getBrain();
    }
}
