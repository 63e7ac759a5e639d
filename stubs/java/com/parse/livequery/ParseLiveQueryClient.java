// Small stand-in written for this project for the Parse LiveQuery Android client: only the members
// the app uses. It speaks the parse-server LiveQuery protocol over an okhttp3 web socket.
package com.parse.livequery;

import com.parse.LiveQueryBridge;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public interface ParseLiveQueryClient {

    /** Subscribes to the query's matches; may be called before the socket is connected. */
    <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query);

    /** Ends the subscriptions made with this query; no more events reach their callbacks. */
    <T extends ParseObject> void unsubscribe(ParseQuery<T> query);

    class Factory {
        private Factory() {}

        /** A client for ws(s)://host:port/path of the server URL Parse was initialised with. */
        public static ParseLiveQueryClient getClient() {
            String server = LiveQueryBridge.serverUrl();
            if (server == null) throw new IllegalStateException("Parse.initialize has not been called");
            String url = server.replaceFirst("^http", "ws").replaceFirst("/+$", "");
            return new LiveQueryWebSocket(url, LiveQueryBridge.applicationId(), LiveQueryBridge.clientKey());
        }
    }
}
