// Stand-in for the Facebook SDK's GraphResponse: not the real SDK. The answer of the stand-in
// GraphRequest: the account object, or none when there was no token.
package com.facebook;

import org.json.JSONObject;

/**
 * Carries no error, unlike the SDK's response.
 */
public final class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
