// Small stand-in written for this project for the Parse LiveQuery Android client's
// SubscriptionHandling: only the members the app uses. Events come from ParseLiveQueryClient.
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

public class SubscriptionHandling<T extends ParseObject> {

    public enum Event { CREATE, ENTER, UPDATE, LEAVE, DELETE }

    public interface HandleEventsCallback<T extends ParseObject> {
        void onEvents(ParseQuery<T> query, Event event, T object);
    }

    private final ParseQuery<T> query;
    private final java.util.List<HandleEventsCallback<T>> callbacks =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    SubscriptionHandling(ParseQuery<T> query) { this.query = query; }

    ParseQuery<T> getQuery() { return query; }

    /** Registers a callback for every event of this subscription; called on a background thread. */
    public SubscriptionHandling<T> handleEvents(HandleEventsCallback<T> callback) {
        callbacks.add(callback);
        return this;
    }

    void dispatch(Event event, T object) {
        for (HandleEventsCallback<T> callback : callbacks) callback.onEvents(query, event, object);
    }
}
