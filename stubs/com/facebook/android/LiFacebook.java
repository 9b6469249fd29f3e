// Stand-in for Facebook's SDK, login and Graph service (a sign-in service that can't be had here).
package com.facebook.android;

import android.app.Activity;
import android.content.*;
import android.os.Bundle;

import org.json.*;

import java.io.IOException;
import java.util.*;

public class LiFacebook {

    private static final Map<String, JSONArray> graph = new HashMap<>();
    private final String appId;
    private String accessToken;
    private LiDialogListener authorizeListener;
    public Activity mAuthActivity;

    public interface LiDialogListener {
        void onComplete(Bundle values);
        void onFacebookError(LiFacebookError e);
        void onError(LiDialogError e);
        void onCancel();
    }

    public LiFacebook(String appId) {
        this.appId = appId;
    }

    // Login answers access_token, or error, or a cancel.
    public void authorize(Activity activity, String[] permissions, LiDialogListener listener) {
        authorizeListener = listener;
        activity.startActivityForResult(new Intent("com.facebook.LOGIN").putExtra("app_id", appId).putExtra("permissions", permissions), 32665);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != 32665)
            return;
        if (resultCode != Activity.RESULT_OK || data == null)
            authorizeListener.onCancel();
        else if (data.hasExtra("error"))
            authorizeListener.onFacebookError(new LiFacebookError(data.getStringExtra("error")));
        else {
            accessToken = data.getStringExtra("access_token");
            authorizeListener.onComplete(data.getExtras());
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    /**
     * Only a non-null token counts here; the SDK also checks the token's expiry time.
     */
    public boolean isSessionValid() {
        return accessToken != null;
    }

    /**
     * Clears the token with no network call and always answers "true", where the SDK expires the
     * session on the server.
     */
    public String logout(Context context) throws IOException {
        accessToken = null;
        return "true";
    }

    public String request(String path) throws IOException {
        return request(path, new Bundle(), "GET");
    }

    /**
     * Served from a static in-memory map rather than the Graph API: GET lists what was posted,
     * POST appends, DELETE drops the path.
     */
    public String request(String path, Bundle params, String method) throws IOException {
        if (!isSessionValid())
            return "{\"error\":{\"message\":\"No valid session\"}}";
        path = path.replaceFirst("^/", "");
        synchronized (graph) {
            graph.putIfAbsent(path, new JSONArray());
            if (method.equals("GET"))
                return "{\"data\":" + graph.get(path) + "}";
            if (method.equals("DELETE")) {
                graph.remove(path);
                return path.equals("me/permissions") ? logout(null) : "true";
            }
            Map<String, Object> post = new HashMap<>();
            for (String key : params == null ? new Bundle().keySet() : params.keySet())
                post.put(key, params.get(key));
            graph.get(path).put(new JSONObject(post));
            return "{\"id\":\"" + path + "_" + graph.get(path).length() + "\"}";
        }
    }

    public void dialog(Context context, String action, LiDialogListener listener) {
        dialog(context, action, new Bundle(), listener);
    }

    // Posts as if the user pressed Share.
    public void dialog(Context context, String action, Bundle params, LiDialogListener listener) {
        try {
            String response = request(params.getString("to", "me") + "/" + action, params, "POST");
            Bundle values = new Bundle();
            values.putString("post_id", new JSONObject(response).getString("id"));
            listener.onComplete(values);
        } catch (Exception e) {
            listener.onFacebookError(new LiFacebookError(e.getMessage()));
        }
    }
}
