/*
 * Host stand-in (the game's brain framework): builds one-shot tasks from a trigger. A group of
 * memory accessors gates the trigger: it runs only when each accessor's memory condition holds,
 * and the accessors then read and write that entity's memories.
 */
package unnamed;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Builds one-shot tasks whose trigger runs only after every accessor in its group passes its
 * memory check, in group order, stopping at the first that fails. A built task keeps no per-entity
 * state: its accessors hold whichever brain was checked last.
 */
public class TaskBuilder<E extends LivingEntity> {
    public static <E extends LivingEntity> BehaviorTask<E> create(Function<TaskBuilder<E>, Trigger<E>> definition) {
        Trigger<E> body = definition.apply(new TaskBuilder<>());
        return new BehaviorTask<>() {
            @Override
            public boolean trigger(ServerLevel level, E entity, long time) {
                return body.trigger(level, entity, time);
            }
        };
    }

    public static <E extends LivingEntity> BehaviorTask<E> triggerIf(Predicate<E> predicate) {
        return create(context -> context.point((level, entity, time) -> predicate.test(entity)));
    }

    public static <E extends LivingEntity> Task<E> runIf(Predicate<E> predicate, Task<? super E> task) {
        return sequence(triggerIf(predicate), task);
    }

    /** Starts the second task only when the first one starts; then runs as the second. */
    public static <E extends LivingEntity> Task<E> sequence(Task<? super E> first, Task<? super E> second) {
        return new Task<>() {
            @Override
            public Behavior.Status getStatus() {
                return second.getStatus();
            }

            @Override
            public boolean tryStart(ServerLevel level, E entity, long time) {
                if (!first.tryStart(level, entity, time)) {
                    return false;
                }
                // The first task is stopped at once after it starts, so only the second stays
                // running; status, ticking and name all come from the second.
                first.doStop(level, entity, time);
                return second.tryStart(level, entity, time);
            }

            @Override
            public void tickOrStop(ServerLevel level, E entity, long time) {
                second.tickOrStop(level, entity, time);
            }

            @Override
            public void stop(ServerLevel level, E entity, long time) {
                second.stop(level, entity, time);
            }

            @Override
            public void doStop(ServerLevel level, E entity, long time) {
                second.doStop(level, entity, time);
            }

            @Override
            public String getName() {
                return second.getName();
            }
        };
    }

    public Trigger<E> point(Trigger<E> trigger) {
        return trigger;
    }

    public <T> Accessor<T> present(MemoryModuleType<T> type) {
        return new Accessor<>(type, MemoryStatus.VALUE_PRESENT);
    }

    public <T> Accessor<T> value(MemoryModuleType<T> type) {
        return present(type);
    }

    public <T> Accessor<T> registered(MemoryModuleType<T> type) {
        return new Accessor<>(type, MemoryStatus.REGISTERED);
    }

    public <T> Accessor<T> absent(MemoryModuleType<T> type) {
        return new Accessor<>(type, MemoryStatus.VALUE_ABSENT);
    }

    public <T> T get(Accessor<T> accessor) {
        return accessor.brain.getMemory(accessor.type).orElseThrow();
    }

    public <A> Group<E, Function<Accessor<A>, Trigger<E>>> group(Accessor<A> a) {
        return new Group<>(function -> function.apply(a), List.of(a));
    }

    public <A, B> Group<E, BiFunction<Accessor<A>, Accessor<B>, Trigger<E>>> group(Accessor<A> a, Accessor<B> b) {
        return new Group<>(function -> function.apply(a, b), List.of(a, b));
    }

    public <A, B, C> Group<E, Function3<Accessor<A>, Accessor<B>, Accessor<C>, Trigger<E>>> group(
            Accessor<A> a, Accessor<B> b, Accessor<C> c) {
        return new Group<>(function -> function.apply(a, b, c), List.of(a, b, c));
    }

    public <A, B, C, D> Group<E, Function4<Accessor<A>, Accessor<B>, Accessor<C>, Accessor<D>, Trigger<E>>> group(
            Accessor<A> a, Accessor<B> b, Accessor<C> c, Accessor<D> d) {
        return new Group<>(function -> function.apply(a, b, c, d), List.of(a, b, c, d));
    }

    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    public record Group<E extends LivingEntity, F>(Function<F, Trigger<E>> binder, List<Accessor<?>> accessors) {
        public Trigger<E> apply(TaskBuilder<E> context, F function) {
            Trigger<E> body = binder.apply(function);
            return (level, entity, time) -> {
                for (Accessor<?> accessor : accessors) {
                    // Accessors are shared by every entity running this task and rebound here,
                    // before the check, so get, set and erase in the body act on the current
                    // entity's brain.
                    accessor.brain = entity.getBrain();
                    if (!accessor.brain.checkMemory(accessor.type, accessor.status)) {
                        return false;
                    }
                }
                return body.trigger(level, entity, time);
            };
        }
    }

    /** Reads and writes one memory of the entity the task is running on. */
    public static final class Accessor<T> {
        private final MemoryModuleType<T> type;
        private final MemoryStatus status;
        private Brain<?> brain;

        private Accessor(MemoryModuleType<T> type, MemoryStatus status) {
            this.type = type;
            this.status = status;
        }

        public void set(T value) {
            brain.setMemory(type, value);
        }

        public void setWithExpiry(T value, long ticks) {
            brain.setMemoryWithExpiry(type, value, ticks);
        }

        public void erase() {
            brain.eraseMemory(type);
        }
    }
}
