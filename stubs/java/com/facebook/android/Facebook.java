/*
 * Stand-in for the Facebook SDK's com.facebook.android.Facebook. No network: the signed-in
 * account is the run's setting, the system properties social.id, social.email and social.name.
 * With social.email set, authorize completes at once; without it the sign-in is refused
 * (onCancel). request("me") answers {"id","name","email"} from those properties, any other
 * request answers {}.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        if (System.getProperty("social.email") == null) {
            listener.onCancel();
            return;
        }
        accessToken = "token-" + appId + "-" + System.getProperty("social.id");
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws MalformedURLException, IOException {
        if (!"me".equals(graphPath)) {
            return "{}";
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", System.getProperty("social.id", ""));
            me.put("name", System.getProperty("social.name", ""));
            me.put("email", System.getProperty("social.email", ""));
            return me.toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
