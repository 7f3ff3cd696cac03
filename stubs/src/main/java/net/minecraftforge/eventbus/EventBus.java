// Stand-in for Forge's event bus (Forge is not available here): dispatches posted events to registered static @SubscribeEvent methods.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
    private record Listener(Method method, Class<?> eventType, SubscribeEvent info) {
    }

    private final Set<Class<?>> registered = new HashSet<>();
    private volatile List<Listener> listeners = List.of();

    public synchronized void register(Object target) {
        // Forge also accepts an object and registers its instance listeners; this stub throws for
        // anything that is not a Class.
        if (!(target instanceof Class<?> cls)) {
            throw new IllegalArgumentException("This stand-in only registers Class objects (static listeners): " + target);
        }
        if (!registered.add(cls)) {
            return;
        }
        List<Listener> next = new ArrayList<>(listeners);
        for (Method method : cls.getMethods()) {
            SubscribeEvent info = method.getAnnotation(SubscribeEvent.class);
            Class<?>[] params = method.getParameterTypes();
            if (info != null && Modifier.isStatic(method.getModifiers()) && params.length == 1
                    && Event.class.isAssignableFrom(params[0])) {
                method.setAccessible(true);
                next.add(new Listener(method, params[0], info));
            }
        }
        next.sort(Comparator.comparing((Listener l) -> l.info().priority()));
        listeners = List.copyOf(next);
    }

    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (!listener.eventType().isInstance(event) || (event.isCanceled() && !listener.info().receiveCanceled())) {
                continue;
            }
            try {
                listener.method().invoke(null, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (cause instanceof Error error) {
                    throw error;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }
}
