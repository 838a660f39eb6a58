// Stand-in for Kochava's Tracker (com.kochava.base): no Kochava service here, so it records nothing.
package com.kochava.base;

public final class Tracker {
    private Tracker() {
    }

    /**
     * Both overloads drop the event, while the real Kochava tracker queues and sends it.
     */
    public static void sendEvent(Event event) {
    }

    public static void sendEvent(String eventName, String eventData) {
    }

    public static final class Event {
        public Event(String eventName) {
        }

        public Event(int standardEventType) {
        }

        public Event setName(String name) {
            return this;
        }

        public Event setOrderId(String orderId) {
            return this;
        }

        public Event setPrice(double price) {
            return this;
        }

        public Event setContentType(String contentType) {
            return this;
        }
    }
}
