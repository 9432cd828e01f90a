/*
 * Stand-in for the Alipay verification SDK's event bus BusProvider: getInstance().post(event)
 * hands the event to every subscriber registered at that time, on the calling thread.
 */
package com.alipay.mobile.android.verify.bridge;

import java.util.ArrayList;
import java.util.List;

public class BusProvider {

    /** Receives the events posted on the bus. */
    public interface Subscriber {
        void onEvent(Object event);
    }

    private static final BusProvider INSTANCE = new BusProvider();

    private final List<Subscriber> subscribers = new ArrayList<>();

    public static BusProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Subscriber> current;
        synchronized (this) {
            current = new ArrayList<>(subscribers);
        }
        for (Subscriber subscriber : current) {
            subscriber.onEvent(event);
        }
    }
}
