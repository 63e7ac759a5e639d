// Small stand-in helper written for this project (not part of the Parse SDK): lets the project's
// LiveQuery stand-in in com.parse.livequery reach the package-private Parse SDK pieces it needs.
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveQueryBridge {
    private LiveQueryBridge() {}

    /** The server URL given to Parse.initialize, e.g. "http://127.0.0.1:1337/parse/". */
    public static String serverUrl() {
        return ParseRESTCommand.server == null ? null : ParseRESTCommand.server.toString();
    }

    public static String applicationId() { return ParsePlugins.get().applicationId(); }

    public static String clientKey() { return ParsePlugins.get().clientKey(); }

    /** {"className":..,"where":..} with the where encoded as the REST API does (pointers too). */
    public static JSONObject queryJson(ParseQuery<?> query) throws JSONException {
        ParseQuery.State<?> state = query.getBuilder().build();
        JSONObject rest = state.toJSON(PointerEncoder.get());
        return new JSONObject().put("className", state.className())
                .put("where", rest.optJSONObject("where") != null ? rest.getJSONObject("where") : new JSONObject());
    }

    /** Decodes an object JSON sent by the server into a ParseObject of the query's class. */
    public static <T extends ParseObject> T decode(JSONObject json, ParseQuery<T> query) {
        ParseQuery.State<T> state = query.getBuilder().build();
        return ParseObject.fromJSON(json, state.className(), ParseDecoder.get(), state.selectedKeys());
    }
}
