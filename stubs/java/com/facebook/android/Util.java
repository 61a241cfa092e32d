/*
 * Stand-in for the Facebook SDK's com.facebook.android.Util: parses an API answer, turning an
 * "error" answer into a FacebookError.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    private Util() {
    }

    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            throw new FacebookError(json.optJSONObject("error") != null
                    ? json.getJSONObject("error").optString("message") : json.getString("error"));
        }
        return json;
    }
}
