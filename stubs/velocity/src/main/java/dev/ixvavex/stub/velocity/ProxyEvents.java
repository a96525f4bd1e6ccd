// Stand-in for the Velocity proxy's event bus: posts each event to the @Subscribe methods whose one
// parameter accepts it, in registration order, on the caller's thread.
package dev.ixvavex.stub.velocity;

import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

final class ProxyEvents implements EventManager {

    private final List<Object[]> handlers = new CopyOnWriteArrayList<>();
    private final Logger logger;

    ProxyEvents(Logger logger) {
        this.logger = logger;
    }

    /** Subscribes every public @Subscribe method of the listener that takes one parameter. */
    void register(Object listener) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Object[] {listener, method});
            }
        }
    }

    /** Posts the event to each handler that takes it and returns it; a failing handler is logged. */
    <E> E fire(E event) {
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(handler[0], event);
            } catch (InvocationTargetException failed) {
                logger.error("Could not pass " + event + " to " + method, failed.getCause());
            } catch (IllegalAccessException failed) {
                throw new IllegalStateException(failed);
            }
        }
        return event;
    }

    @Override
    public void fireAndForget(Object event) {
        fire(event);
    }
}
