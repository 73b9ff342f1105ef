/*
 * In-process publish/subscribe hub with one shared instance. It maps each receiver to one event
 * class, and publish calls every receiver registered for the event's exact runtime class.
 */
package com.zalvavik.whitelabel.broadcast.local;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LocalEventBus {

    public interface Receiver {
        void onEvent(Object event);
    }

    private static final LocalEventBus instance = new LocalEventBus();
    /**
     * Keyed by receiver, so subscribing the same receiver again replaces its class instead of
     * adding one. Subclasses of a registered class never match.
     */
    private final Map<Receiver, Class<?>> receivers = new HashMap<>();

    public static LocalEventBus getInstance(Context context) {
        return instance;
    }

    public void subscribe(Class<?> eventClass, Receiver receiver) {
        receivers.put(receiver, eventClass);
    }

    public void unsubscribe(Receiver receiver) {
        receivers.remove(receiver);
    }

    public void publish(Object event) {
        for (Map.Entry<Receiver, Class<?>> entry : receivers.entrySet()) {
            if (entry.getValue() == event.getClass()) entry.getKey().onEvent(event);
        }
    }
}
