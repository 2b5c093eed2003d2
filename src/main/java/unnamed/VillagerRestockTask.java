/*
 * Builds a task gated on an absent JOB_SITE memory that resets an untrained villager's profession to NONE
 * and restocks it.
 */
package unnamed;

public class VillagerRestockTask {

    public static Task<AbstractVillager> create() {
        return TaskBuilder.create(
                context -> context.group(
                        context.absent(MemoryModuleType.JOB_SITE)
                ).apply(context, jobSite -> (level, villager, time) -> {
                    VillagerData data = villager.getOffers();

                    // All four conditions must hold. A level-1 villager with some profession other
                    // than NONE or NITWIT and 0 XP qualifies, while any XP at all blocks the
                    // reset.
                    if (data.getProfession() != VillagerProfession.NONE
                            && data.getProfession() != VillagerProfession.NITWIT
                            && villager.getVillagerXp() == 0
                            && data.getLevel() <= 1) {
                        // withProfession builds new data from a fresh getOffers call, and the
                        // villager data is replaced before restocking.
                        villager.setVillagerData(villager.getOffers().withProfession(VillagerProfession.NONE));
                        villager.restock(level);
                        return true;
                    } else {
                        return false;
                    }
                }));
    }

}
