// Stand-in for the loader (Forge): an event bus calling its listeners by event type in priority order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** Sorted by priority, registration order within one priority. */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<Object> targets = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        List<Listener> found = new ArrayList<>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
                if (sub == null) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (Modifier.isStatic(method.getModifiers()) || params.length != 1
                        || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but is not"
                            + " an instance method taking one Event");
                }
                method.setAccessible(true);
                found.add(new MethodListener(sub.priority(), sub.receiveCanceled(), target, method, params[0]));
            }
        }
        targets.add(target);
        found.forEach(this::insert);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        targets.add(listener);
        insert(new ConsumerListener(listener));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled() && !listener.receiveCanceled) {
                continue;
            }
            listener.invoke(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    /** Removes every listener. */
    public void clear() {
        listeners.clear();
        targets.clear();
    }

    /** The registered objects and consumers, in registration order. */
    public List<Object> listeners() {
        return List.copyOf(targets);
    }

    private synchronized void insert(Listener listener) {
        int index = listeners.size();
        while (index > 0 && listeners.get(index - 1).priority.ordinal() > listener.priority.ordinal()) {
            index--;
        }
        listeners.add(index, listener);
    }

    private abstract static class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;

        Listener(EventPriority priority, boolean receiveCanceled) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
        }

        abstract void invoke(Event event);
    }

    private static final class MethodListener extends Listener {
        private final Object target;
        private final Method method;
        private final Class<?> eventType;

        MethodListener(EventPriority priority, boolean receiveCanceled, Object target, Method method, Class<?> eventType) {
            super(priority, receiveCanceled);
            this.target = target;
            this.method = method;
            this.eventType = eventType;
        }

        @Override
        void invoke(Event event) {
            if (!eventType.isInstance(event)) {
                return;
            }
            try {
                method.invoke(target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) {
                    throw re;
                }
                if (cause instanceof Error err) {
                    throw err;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The event type of a lambda or method reference cannot be read, so the consumer is called
     * with every event. An event of the wrong type fails on the cast the compiler puts into the
     * consumer's accept(Object) before the listener's code. That cast lives in a hidden lambda
     * class (not shown in stack traces, so the top frame is this class) or in a bridge method of
     * the consumer's class (the top frame is that class and the next one is this class). Only such
     * a ClassCastException is swallowed, and the event class is remembered so the consumer is not
     * called with it again; one thrown inside the listener's code has a deeper top frame and is
     * rethrown.
     */
    private static final class ConsumerListener extends Listener {
        private final Consumer<Event> consumer;
        private final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();

        @SuppressWarnings("unchecked")
        ConsumerListener(Consumer<? extends Event> consumer) {
            super(EventPriority.NORMAL, false);
            this.consumer = (Consumer<Event>) consumer;
        }

        @Override
        void invoke(Event event) {
            if (rejected.contains(event.getClass())) {
                return;
            }
            try {
                consumer.accept(event);
            } catch (ClassCastException e) {
                if (!thrownByConsumerCast(e)) {
                    throw e;
                }
                rejected.add(event.getClass());
            }
        }

        private boolean thrownByConsumerCast(ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            String bus = ConsumerListener.class.getName();
            if (trace.length > 0 && trace[0].getClassName().equals(bus)) {
                return true;
            }
            return trace.length > 1 && trace[0].getClassName().equals(consumer.getClass().getName())
                    && trace[1].getClassName().equals(bus);
        }
    }
}
