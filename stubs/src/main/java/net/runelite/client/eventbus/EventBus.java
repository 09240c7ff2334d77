// Stand-in for the RuneLite client: hands each posted event to the registered @Subscribe methods taking its class.
package net.runelite.client.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

@Singleton
public class EventBus {
    private final List<Object> subscribers = new ArrayList<>();

    public synchronized void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * A subscriber's exception leaves post wrapped by reflection, whereas RuneLite's bus logs it
     * and continues.
     */
    public synchronized void post(Object event) throws ReflectiveOperationException {
        for (Object subscriber : new ArrayList<>(subscribers)) {
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0] == event.getClass())
                    method.invoke(subscriber, event);
            }
        }
    }
}
