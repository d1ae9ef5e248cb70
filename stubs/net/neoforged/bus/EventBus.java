// Stand-in for NeoForge's event bus implementation, written from this mod's calls.
package net.neoforged.bus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * A working event bus. Listeners are kept sorted by priority, then by the order they were added. A cancelled
 * event is not passed on to the listeners after the one that cancelled it.
 */
public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, long order, Class<?> type, Consumer<Event> call) {
    }

    private static final Comparator<Listener> ORDER =
            Comparator.comparing(Listener::priority).thenComparingLong(Listener::order);

    private final String name;
    private volatile List<Listener> listeners = List.of();
    private long counter;

    public EventBus() {
        this("bus");
    }

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        if (target instanceof Class<?> type) {
            scan(type, null);
        } else {
            scan(target.getClass(), target);
        }
    }

    /** Static methods for a class, instance methods for an object, own methods before inherited ones. */
    private void scan(Class<?> type, Object instance) {
        Set<String> seen = new HashSet<>();
        int found = 0;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                if (annotation == null) continue;
                boolean isStatic = Modifier.isStatic(method.getModifiers());
                if (isStatic != (instance == null)) continue;
                String signature = method.getName() + List.of(method.getParameterTypes());
                if (!seen.add(signature)) continue;
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method
                            + " must take exactly one Event parameter");
                }
                method.setAccessible(true);
                // Only the priority is read from the annotation; receiveCanceled is ignored here,
                // unlike NeoForge, where it lets a listener still get cancelled events.
                add(annotation.priority(), params[0], event -> invoke(method, instance, event));
                found++;
            }
        }
        if (found == 0) {
            throw new IllegalArgumentException(type + " has no " + (instance == null ? "static" : "non-static")
                    + " @SubscribeEvent methods");
        }
    }

    private static void invoke(Method method, Object instance, Event event) {
        try {
            method.invoke(instance, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    @Override
    public <T extends Event> void addListener(EventConsumer<T> listener) {
        addListener(EventPriority.NORMAL, (Consumer<T>) listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, EventConsumer<T> listener) {
        addListener(priority, (Consumer<T>) listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        // Here only serializable lambdas and classes that implement Consumer with an Event type
        // argument give a type; NeoForge also reads the event type of plain lambdas.
        Class<?> type = eventType(listener);
        if (type == null) {
            // The type could not be read: the listener sees every event and those its own cast refuses are skipped.
            add(priority, Event.class, event -> {
                try {
                    ((Consumer<Event>) (Consumer<?>) listener).accept(event);
                } catch (ClassCastException e) {
                    // Skipped only when the cast at the listener's entry refused the event (the lambda's own
                    // frame is hidden, so the top frame is this bus); a cast failing inside the listener is rethrown.
                    StackTraceElement[] trace = e.getStackTrace();
                    if (trace.length == 0 || !(trace[0].getClassName().equals(EventBus.class.getName())
                            || trace[0].getClassName().equals(listener.getClass().getName()))) throw e;
                }
            });
        } else {
            add(priority, type, (Consumer<Event>) (Consumer<?>) listener);
        }
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        addListener(EventPriority.NORMAL, eventType, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> listener) {
        add(priority, eventType, (Consumer<Event>) (Consumer<?>) listener);
    }

    private synchronized void add(EventPriority priority, Class<?> type, Consumer<Event> call) {
        List<Listener> next = new ArrayList<>(listeners);
        next.add(new Listener(priority, counter++, type, call));
        next.sort(ORDER);
        listeners = List.copyOf(next);
    }

    /**
     * The event type of a listener: from a serializable lambda's instantiated method type, else from the
     * Consumer type argument of a class that implements it; null when neither says.
     */
    private static Class<?> eventType(Consumer<?> listener) {
        Class<?> type = listener.getClass();
        try {
            Method replace = type.getDeclaredMethod("writeReplace");
            replace.setAccessible(true);
            if (replace.invoke(listener) instanceof SerializedLambda lambda) {
                String descriptor = lambda.getInstantiatedMethodType();
                String name = descriptor.substring(descriptor.indexOf("(L") + 2, descriptor.indexOf(';'))
                        .replace('/', '.');
                return Class.forName(name, false, type.getClassLoader());
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Not a serializable lambda.
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Type generic : c.getGenericInterfaces()) {
                if (generic instanceof ParameterizedType parameterized && parameterized.getRawType() == Consumer.class
                        && parameterized.getActualTypeArguments()[0] instanceof Class<?> argument
                        && Event.class.isAssignableFrom(argument)) {
                    return argument;
                }
            }
        }
        return null;
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener listener : listeners) {
            if (!listener.type().isInstance(event)) continue;
            // A cancelled event reaches no later listener of a matching type, even one meant to
            // receive cancelled events, which NeoForge would still call.
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) break;
            listener.call().accept(event);
        }
        return event;
    }

    @Override
    public String toString() {
        return "EventBus[" + name + ", " + listeners.size() + " listeners]";
    }
}
