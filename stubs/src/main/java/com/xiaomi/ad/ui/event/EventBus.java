// Stand-in for the ad-server module's event bus, which the SDK reaches by reflection.
package com.xiaomi.ad.ui.event;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Delivers each posted AdEvent JSON to every registered subscriber's onEvent(String).
 */
public class EventBus {
    private static final EventBus sDefault = new EventBus();

    private final Set<Object> mSubscribers =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber, Class<?> eventClass) {
        mSubscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(String event) {
        Object[] subscribers;
        synchronized (mSubscribers) {
            subscribers = mSubscribers.toArray();
        }
        for (Object subscriber : subscribers) {
            try {
                subscriber.getClass().getMethod("onEvent", String.class).invoke(subscriber, event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
