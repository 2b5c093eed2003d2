/*
 * A TaskList preset that passes SHUFFLED order, RUN_ONE mode and an empty set to the TaskList
 * constructor, keeping the caller's memory requirements and the list of tasks paired with
 * integers.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;

public class ShuffledTaskList<E extends LivingEntity> extends TaskList<E> {
    public ShuffledTaskList(List<Pair<? extends Task<? super E>, Integer>> tasks) {
        // The one-argument form has no memory requirements.
        this(ImmutableMap.of(), tasks);
    }

    public ShuffledTaskList(Map<MemoryModuleType<?>, MemoryStatus> memories, List<Pair<? extends Task<? super E>, Integer>> tasks) {
        super(memories, ImmutableSet.of(), TaskList.Order.SHUFFLED, TaskList.RunMode.RUN_ONE, tasks);
    }
}
