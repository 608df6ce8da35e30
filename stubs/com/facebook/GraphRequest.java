// Stand-in for the Facebook SDK's GraphRequest: not the real SDK, no network. A "me" request answers,
// on the main thread, a JSON object built from the token's account: "id", "email", "name",
// "first_name" (the name's first word) and "last_name" (the rest). When the "fields" parameter is
// set, only "id" and the listed fields are returned.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Answers come from the token's fields with no network call, and executeAsync returns nothing,
 * whereas the SDK's executeAsync returns a GraphRequestAsyncTask.
 */
public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /** Answers the request on the main thread (posted, so it arrives after the caller returns). */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null);
        }
        JSONObject me = new JSONObject();
        try {
            String name = accessToken.getName() != null ? accessToken.getName().trim() : "";
            int space = name.indexOf(' ');
            me.put("id", accessToken.getUserId());
            me.put("email", accessToken.getEmail());
            me.put("name", name);
            me.put("first_name", space < 0 ? name : name.substring(0, space));
            me.put("last_name", space < 0 ? "" : name.substring(space + 1).trim());

            String fields = parameters.getString("fields");
            // Without "fields", every key built above is returned, whereas the Graph API answers
            // only id and name by default.
            if (fields != null && !fields.trim().isEmpty()) {
                JSONObject picked = new JSONObject();
                picked.put("id", me.opt("id"));
                for (String field : fields.split(",")) {
                    String key = field.trim();
                    if (me.has(key)) {
                        picked.put(key, me.get(key));
                    }
                }
                me = picked;
            }
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.REQUESTS)) {
            Log.d("GraphRequest", "me -> " + me);
        }
        return new GraphResponse(me);
    }
}
