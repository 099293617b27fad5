package me.welvelor.sdk.user;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.welvelor.sdk.Constants;
import me.welvelor.sdk.HekrSDK;
import me.welvelor.sdk.http.HekrRawCallback;
import me.welvelor.sdk.http.HttpResponse;
import me.welvelor.sdk.http.IHttpClient;
import me.welvelor.sdk.http.PostRequest;

/**
 * The signed-in user: the session (access token, refresh token, user id) that the cloud gives at
 * log-in, kept across starts, and its log-in, refresh and log-out.
 */
public class HekrUser {
    /**
     * One preference file holds the whole session; logout clears all of it.
     */
    private static final String PREFS = "hekr_user";
    private final SharedPreferences prefs;
    private final IHttpClient http;

    public HekrUser(Context context, IHttpClient http) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.http = http;
    }

    /**
     * Empty, never null, when no session is kept; logout tests for that.
     */
    public String getToken() {
        return prefs.getString("access_token", "");
    }

    public String getRefreshToken() {
        return prefs.getString("refresh_token", "");
    }

    public String getUserId() {
        return prefs.getString("user", "");
    }

    /**
     * Logs in with an account (phone number or e-mail) and password; on success the session is kept
     * and the callback gets the cloud's answer.
     */
    public void login(String userName, String password, HekrRawCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("username", userName);
        body.put("password", password);
        send("login", body, callback);
    }

    /**
     * Trades the refresh token for a new session.
     */
    public void refreshToken(HekrRawCallback callback) {
        Map<String, String> body = new HashMap<>();
        // Sends an empty string when no session is kept.
        body.put("refresh_token", getRefreshToken());
        send("token/refresh", body, callback);
    }

    /**
     * Keeps the session that a cloud answer (access_token, refresh_token, user) carries.
     */
    public void setSession(String answer) throws JSONException {
        // All three fields are read before anything is written, so an answer lacking one throws
        // and leaves the kept session as it was.
        JSONObject json = new JSONObject(answer);
        // apply() writes to disk later but updates the preferences at once, so the getters see the
        // new session straight away.
        prefs.edit().putString("access_token", json.getString("access_token"))
                .putString("refresh_token", json.getString("refresh_token"))
                .putString("user", json.getString("user")).apply();
    }

    /**
     * Ends the session here, and tells the cloud, which then refuses its tokens; the callback, if
     * any, hears of it.
     */
    public void logout(HekrRawCallback callback) {
        if (!getToken().isEmpty()) {
            // Both tokens are read here, before clear() below removes them.
            PostRequest request = new PostRequest(Constants.UrlUtil.BASE_UAA_URL + "logout",
                    new JSONObject(Collections.singletonMap("refresh_token", getRefreshToken())), new HttpResponse() {
                @Override
                public void onSuccess(int code, Map<String, String> headers, byte[] answer) {
                }

                @Override
                public void onError(int code, Map<String, String> headers, byte[] answer) {
                }
            });
            request.setHeaders(Collections.singletonMap("Authorization", "Bearer " + getToken()));
            http.add(request);
        }
        // Cleared at once, without waiting for the cloud's answer.
        prefs.edit().clear().apply();
        if (callback != null) {
            // Reports 200 with an empty body whether or not the cloud was told or reached.
            callback.onSuccess(200, new byte[0]);
        }
    }

    /**
     * Adds pid and clientType to the fields; an answer taken as success that does not hold a full
     * session goes to onError with its code.
     */
    private void send(String path, Map<String, String> fields, final HekrRawCallback callback) {
        JSONObject body = new JSONObject(fields);
        try {
            body.put("pid", HekrSDK.getPid());
            body.put("clientType", "ANDROID");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        PostRequest request = new PostRequest(Constants.UrlUtil.BASE_UAA_URL + path, body, new HttpResponse() {
            @Override
            public void onSuccess(int code, Map<String, String> headers, byte[] answer) {
                try {
                    // Stored before the callback runs, so the callback can already use getToken().
                    setSession(new String(answer, "UTF-8"));
                } catch (Exception e) {
                    callback.onError(code, answer);
                    return;
                }
                callback.onSuccess(code, answer);
            }

            @Override
            public void onError(int code, Map<String, String> headers, byte[] answer) {
                callback.onError(code, answer);
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        request.setHeaders(headers);
        http.add(request);
    }
}
