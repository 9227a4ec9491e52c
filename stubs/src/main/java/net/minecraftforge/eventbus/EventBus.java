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

    private record Listener(EventPriority priority, boolean receiveCanceled, Consumer<Event> handler) {
    }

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
                    throw new IllegalArgumentException("Not an instance method taking one Event: " + method);
                }
                method.setAccessible(true);
                found.add(new Listener(sub.priority(), sub.receiveCanceled(), event -> {
                    if (params[0].isInstance(event)) {
                        invoke(method, target, event);
                    }
                }));
            }
        }
        targets.add(target);
        found.forEach(this::insert);
    }

    private static void invoke(Method method, Object target, Event event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re) {
                throw re;
            }
            if (e.getCause() instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The event type of a lambda or method reference cannot be read, so the consumer gets every event.
     * A wrong type fails on the compiler's cast in accept(Object), before the listener's code: in a hidden
     * lambda class (not in stack traces, so the top frame is this class) or in a bridge method (top frame
     * the consumer's class, then this class). Only such a ClassCastException is swallowed, and that event
     * class is skipped from then on; one thrown inside the listener's code is rethrown.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();
        targets.add(listener);
        insert(new Listener(EventPriority.NORMAL, false, event -> {
            if (rejected.contains(event.getClass())) {
                return;
            }
            try {
                ((Consumer<Event>) listener).accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                int i = trace.length > 0 && trace[0].getClassName().equals(listener.getClass().getName()) ? 1 : 0;
                if (trace.length <= i || !trace[i].getClassName().equals(EventBus.class.getName())) {
                    throw e;
                }
                rejected.add(event.getClass());
            }
        }));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (!event.isCanceled() || listener.receiveCanceled) {
                listener.handler.accept(event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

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
}
