/*
 * Immutable event that carries a point total to LocalEventBus subscribers.
 */
package com.zalvavik.whitelabel.broadcast.events;

public class PointsUpdateEvent {

    public final int points;

    public PointsUpdateEvent(int points) {
        this.points = points;
    }
}
