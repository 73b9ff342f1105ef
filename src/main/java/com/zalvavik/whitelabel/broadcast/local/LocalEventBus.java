package com.zalvavik.whitelabel.broadcast.local;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalEventBus {

    public interface Receiver {
        void onEvent(Object event);
    }

    private static LocalEventBus instance;
    private final Context context;
    private final Map<Class<?>, List<Receiver>> receivers = new HashMap<>();

    private LocalEventBus(Context context) {
        this.context = context;
    }

    public static LocalEventBus getInstance(Context context) {
        if (instance == null || instance.context != context) instance = new LocalEventBus(context);
        return instance;
    }

    public void subscribe(Class<?> eventClass, Receiver receiver) {
        if (!receivers.containsKey(eventClass)) receivers.put(eventClass, new ArrayList<Receiver>());
        receivers.get(eventClass).add(receiver);
    }

    public void unsubscribe(Receiver receiver) {
        for (List<Receiver> list : receivers.values()) list.remove(receiver);
    }

    public void publish(Object event) {
        if (receivers.containsKey(event.getClass())) {
            for (Receiver receiver : new ArrayList<>(receivers.get(event.getClass()))) receiver.onEvent(event);
        }
    }
}
