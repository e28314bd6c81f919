package io.rong.eventbus;

/**
 * Stand-in for the event bus that ships inside the RongCloud IM kit (an EventBus 2 fork). It is
 * not the real library: it hands every call on to its own greenrobot EventBus 2.4.0 instance, which
 * finds subscribers by method name (onEvent, onEventMainThread, ...), as the app's subscribers
 * expect.
 */
public class EventBus {

    private static final EventBus defaultInstance = new EventBus();

    private final de.greenrobot.event.EventBus bus = new de.greenrobot.event.EventBus();

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
