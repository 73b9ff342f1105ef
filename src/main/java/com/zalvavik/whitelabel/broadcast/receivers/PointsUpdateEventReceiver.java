/*
 * Connects the event bus to a topic list screen by passing each received points value to that
 * fragment's setPoints.
 */
package com.zalvavik.whitelabel.broadcast.receivers;

import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.ui.TopicListFragment;

public class PointsUpdateEventReceiver implements LocalEventBus.Receiver {

    private final TopicListFragment fragment;

    public PointsUpdateEventReceiver(TopicListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Object event) {
        // The cast holds only while this receiver is subscribed for PointsUpdateEvent alone; any
        // other event type throws ClassCastException.
        fragment.setPoints(((PointsUpdateEvent) event).points);
    }
}
