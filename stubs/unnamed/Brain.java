/*
 * Host stand-in (the game's brain framework): keeps memories with expiry, the tasks of each
 * activity and which activities are active, and on each tick starts and ticks those tasks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();
    private final Map<Activity, List<Task<? super E>>> tasks = new HashMap<>();
    private final Map<Activity, Integer> priorities = new HashMap<>();
    private final Map<Activity, MemoryModuleType<?>> requirements = new HashMap<>();
    private final Set<Activity> active = new LinkedHashSet<>();
    private Set<Activity> coreActivities = Set.of();
    private Activity defaultActivity = Activity.IDLE;

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getMemory(MemoryModuleType<T> type) {
        // An unknown memory type gives empty here, unlike the game's brain, which throws for a
        // memory type it was not built with.
        return Optional.ofNullable((T) memories.get(type));
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    public <T> boolean isMemoryValue(MemoryModuleType<T> type, T value) {
        return getMemory(type).filter(value::equals).isPresent();
    }

    /** A null value erases the memory. */
    public <T> void setMemory(MemoryModuleType<T> type, T value) {
        eraseMemory(type);
        if (value != null) {
            memories.put(type, value);
        }
    }

    public <T> void setMemoryWithExpiry(MemoryModuleType<T> type, T value, long ticks) {
        setMemory(type, value);
        expiries.put(type, ticks);
    }

    public void eraseMemory(MemoryModuleType<?> type) {
        memories.remove(type);
        expiries.remove(type);
    }

    /** Every memory type counts as registered. */
    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        return status == MemoryStatus.REGISTERED || hasMemoryValue(type) == (status == MemoryStatus.VALUE_PRESENT);
    }

    public void addActivity(Activity activity, int priority, List<? extends Task<? super E>> list) {
        tasks.put(activity, new ArrayList<>(list));
        // One priority covers the whole activity and is used only to order activities in tick; the
        // game gives each task its own priority, counting up from this one.
        priorities.put(activity, priority);
    }

    /** The activity can be active only while the memory has a value. */
    public void addActivityWithMemory(Activity activity, int priority, List<? extends Task<? super E>> list, MemoryModuleType<?> memory) {
        addActivity(activity, priority, list);
        requirements.put(activity, memory);
    }

    public void setCoreActivities(Set<Activity> activities) {
        coreActivities = activities;
        active.addAll(activities);
    }

    public void setDefaultActivity(Activity activity) {
        defaultActivity = activity;
    }

    public void useDefaultActivity() {
        setActivity(defaultActivity);
    }

    public Optional<Activity> getActiveNonCoreActivity() {
        return active.stream().filter(activity -> !coreActivities.contains(activity)).findFirst();
    }

    public void setActiveActivityToFirstValid(List<Activity> activities) {
        activities.stream().filter(this::canBeActive).findFirst().ifPresent(this::setActivity);
    }

    public boolean isActive(Activity activity) {
        return active.contains(activity);
    }

    public void removeActivity(Activity activity) {
        active.remove(activity);
    }

    /** Makes the activity the only non-core one, unless its memory is missing. */
    public void setActivity(Activity activity) {
        if (canBeActive(activity)) {
            active.retainAll(coreActivities);
            active.add(activity);
        }
    }

    public void updateActivity(Activity activity, long time) {
        setActivity(activity);
    }

    private boolean canBeActive(Activity activity) {
        MemoryModuleType<?> memory = requirements.get(activity);
        return memory == null || hasMemoryValue(memory);
    }

    /** Forgets expired memories, starts the stopped tasks of the active activities and ticks or stops the running ones. */
    public void tick(ServerLevel level, E entity) {
        // No sensors run here, so memories change only through explicit calls; the game's brain
        // also ticks its sensors on each tick.
        new ArrayList<>(expiries.keySet()).forEach(type -> {
            long left = expiries.get(type) - 1;
            if (left <= 0) {
                eraseMemory(type);
            } else {
                expiries.put(type, left);
            }
        });
        long time = level.getGameTime();
        List<Activity> order = new ArrayList<>(tasks.keySet());
        order.sort((a, b) -> priorities.get(a) - priorities.get(b));
        for (Activity activity : order) {
            for (Task<? super E> task : tasks.get(activity)) {
                if (active.contains(activity) && task.getStatus() == Behavior.Status.STOPPED) {
                    task.tryStart(level, entity, time);
                }
            }
        }
        for (Activity activity : order) {
            for (Task<? super E> task : tasks.get(activity)) {
                if (task.getStatus() == Behavior.Status.RUNNING) {
                    if (active.contains(activity)) {
                        task.tickOrStop(level, entity, time);
                    } else {
                        task.doStop(level, entity, time);
                    }
                }
            }
        }
    }
}
