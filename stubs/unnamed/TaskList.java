/*
 * Host stand-in (the game's brain framework): a task made of weighted tasks. SHUFFLED orders them
 * by weighted random draws on each start; RUN_ONE starts the first one in that order that starts.
 * It runs while any of them runs.
 */
package unnamed;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs weighted subtasks, on each start drawing them in weighted random order and starting the
 * first that starts, and runs while any subtask runs; unlike the game's gate behavior, it ignores
 * erasedOnStop, order and runMode, and finish never clears memories.
 */
public class TaskList<E extends LivingEntity> extends Behavior<E> {
    public enum Order { SHUFFLED }

    public enum RunMode { RUN_ONE }

    private final List<Pair<? extends Task<? super E>, Integer>> tasks;

    public TaskList(Map<MemoryModuleType<?>, MemoryStatus> memories, Set<MemoryModuleType<?>> erasedOnStop,
                    Order order, RunMode runMode, List<Pair<? extends Task<? super E>, Integer>> tasks) {
        super(memories, Integer.MAX_VALUE, Integer.MAX_VALUE);
        this.tasks = tasks;
    }

    @Override
    protected void start(ServerLevel level, E entity, long time) {
        List<Pair<? extends Task<? super E>, Integer>> left = new ArrayList<>(tasks);
        while (!left.isEmpty()) {
            int draw = level.getRandom().nextInt(left.stream().mapToInt(Pair::getSecond).sum());
            int index = 0;
            while (draw >= left.get(index).getSecond()) {
                draw -= left.get(index++).getSecond();
            }
            Task<? super E> task = left.remove(index).getFirst();
            if (task.getStatus() == Status.STOPPED && task.tryStart(level, entity, time)) {
                return;
            }
        }
    }

    @Override
    protected boolean canStillUse(ServerLevel level, E entity, long time) {
        return tasks.stream().anyMatch(pair -> pair.getFirst().getStatus() == Status.RUNNING);
    }

    @Override
    protected void tick(ServerLevel level, E entity, long time) {
        running().forEach(task -> task.tickOrStop(level, entity, time));
    }

    @Override
    protected void finish(ServerLevel level, E entity, long time) {
        running().forEach(task -> task.doStop(level, entity, time));
    }

    private List<Task<? super E>> running() {
        List<Task<? super E>> running = new ArrayList<>();
        tasks.stream().filter(pair -> pair.getFirst().getStatus() == Status.RUNNING).forEach(pair -> running.add(pair.getFirst()));
        return running;
    }
}
