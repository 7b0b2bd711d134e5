// Stand-in for NeoForge's event bus: typed listeners called in registration order.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    /**
     * A listener, with the event type it takes when known. NeoForge reads a lambda's parameter
     * type from its bytecode; a plain JVM cannot, so a lambda's type is learnt from the events it
     * accepts and the ones its own cast refuses.
     */
    private static final class Listener {
        final Class<?> type;
        final Consumer<Object> consumer;
        final Set<Class<?>> refused = new HashSet<>();

        Listener(Class<?> type, Consumer<Object> consumer) {
            this.type = type;
            this.consumer = consumer;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, (Consumer<Object>) (Consumer<?>) listener));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    public void register(Class<?> subscriber) {
        for (Method m : subscriber.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("Bad @SubscribeEvent method " + m);
            m.setAccessible(true);
            listeners.add(new Listener(m.getParameterTypes()[0], e -> {
                try {
                    m.invoke(null, e);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause() instanceof RuntimeException r ? r : new RuntimeException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }));
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        // Every listener runs here even after an event is cancelled, while NeoForge skips
        // listeners that don't accept cancelled events.
        for (Listener l : new ArrayList<>(listeners)) {
            if (l.type != null) {
                if (l.type.isInstance(event)) l.consumer.accept(event);
            } else if (!l.refused.contains(event.getClass())) {
                try {
                    l.consumer.accept(event);
                } catch (ClassCastException e) {
                    // The lambda's own parameter cast fails before its body runs: its top frame is here.
                    StackTraceElement top = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
                    if (top == null || !top.getClassName().equals(EventBus.class.getName())) throw e;
                    l.refused.add(event.getClass());
                }
            }
        }
        return event;
    }
}
