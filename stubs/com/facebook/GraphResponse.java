// Stand-in for the Facebook SDK's GraphResponse: not the real SDK. The answer of the stand-in
// GraphRequest: the account object, or an error when there was no token.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookException getError() {
        return error;
    }
}
