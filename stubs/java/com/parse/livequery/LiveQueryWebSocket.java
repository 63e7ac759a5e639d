// Small stand-in written for this project: the web socket side of the ParseLiveQueryClient
// stand-in. Sends "connect", then one "subscribe" per query (queued until the server answers
// "connected"; "unsubscribe" ends one), and turns create/enter/update/leave/delete messages into
// SubscriptionHandling events. Reconnects (and subscribes again) with a growing delay after the socket fails.
package com.parse.livequery;

import android.util.Log;

import com.parse.LiveQueryBridge;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the LiveQuery client over one OkHttp web socket. subscribe stores a numbered subscribe
 * message and sends it at once only after the server has answered "connected"; otherwise it opens
 * the socket. onOpen then sends "connect", and the "connected" reply sends every stored message.
 * Object messages go by requestId to their SubscriptionHandling on the socket's thread. When the
 * current socket closes or fails, it is cleared and connect is scheduled after a delay that
 * doubles from 1 s up to 30 s and resets on "connected".
 */
final class LiveQueryWebSocket extends WebSocketListener implements ParseLiveQueryClient {
    private static final String TAG = "ParseLiveQuery";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final ScheduledExecutorService RETRY = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });

    private final String url, applicationId, clientKey;
    private final Map<Integer, SubscriptionHandling<?>> subscriptions = new LinkedHashMap<>();
    private final Map<Integer, String> subscribeMessages = new LinkedHashMap<>();
    private WebSocket socket;
    private boolean connected;
    private int nextRequestId = 1;
    private long retryDelayMs = 1000;

    LiveQueryWebSocket(String url, String applicationId, String clientKey) {
        this.url = url;
        this.applicationId = applicationId;
        this.clientKey = clientKey;
    }

    @Override
    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        int requestId = nextRequestId++;
        SubscriptionHandling<T> handling = new SubscriptionHandling<>(query);
        try {
            String message = new JSONObject().put("op", "subscribe").put("requestId", requestId)
                    .put("query", LiveQueryBridge.queryJson(query)).toString();
            subscriptions.put(requestId, handling);
            subscribeMessages.put(requestId, message);
            if (connected) socket.send(message);
            else connect();
        } catch (JSONException e) {
            Log.e(TAG, "cannot encode query", e);
        }
        return handling;
    }

    @Override
    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        java.util.Iterator<Map.Entry<Integer, SubscriptionHandling<?>>> entries = subscriptions.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, SubscriptionHandling<?>> entry = entries.next();
            if (entry.getValue().getQuery() != query) continue;
            entries.remove();
            subscribeMessages.remove(entry.getKey());
            if (connected) socket.send("{\"op\":\"unsubscribe\",\"requestId\":" + entry.getKey() + "}");
        }
    }

    private synchronized void connect() {
        if (socket == null) socket = HTTP.newWebSocket(new Request.Builder().url(url).build(), this);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        try {
            JSONObject connect = new JSONObject().put("op", "connect").put("applicationId", applicationId);
            if (clientKey != null) connect.put("clientKey", clientKey);
            webSocket.send(connect.toString());
        } catch (JSONException e) {
            Log.e(TAG, "cannot encode connect", e);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            JSONObject message = new JSONObject(text);
            String op = message.optString("op");
            if (op.equals("connected")) {
                synchronized (this) {
                    // A socket already replaced after a retry must not mark the client connected
                    // or resend the subscriptions.
                    if (webSocket != socket) return;
                    connected = true;
                    retryDelayMs = 1000;
                    for (String subscribe : subscribeMessages.values()) webSocket.send(subscribe);
                }
            } else if (op.equals("error")) {
                Log.w(TAG, "server error: " + text);
            } else if (message.has("object")) {
                SubscriptionHandling<?> handling;
                synchronized (this) {
                    handling = subscriptions.get(message.optInt("requestId", -1));
                }
                if (handling != null) deliver(handling, op, message.getJSONObject("object"));
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.w(TAG, "bad message: " + text, e);
        }
    }

    private static <T extends ParseObject> void deliver(SubscriptionHandling<T> handling, String op, JSONObject json) {
        SubscriptionHandling.Event event = SubscriptionHandling.Event.valueOf(op.toUpperCase(Locale.ROOT));
        handling.dispatch(event, LiveQueryBridge.decode(json, handling.getQuery()));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
        retry(webSocket);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.w(TAG, "socket failed: " + t);
        retry(webSocket);
    }

    private synchronized void retry(WebSocket webSocket) {
        if (webSocket != socket) return;
        socket = null;
        connected = false;
        long delay = retryDelayMs;
        retryDelayMs = Math.min(retryDelayMs * 2, 30_000);
        RETRY.schedule(this::connect, delay, TimeUnit.MILLISECONDS);
    }
}
