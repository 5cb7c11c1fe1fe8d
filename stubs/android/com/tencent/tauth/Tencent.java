/*
 * Stand-in for the QQ SDK's Tencent, a sign-in service that no registry serves. login starts QQ's
 * login (package com.tencent.mobileqq) for result 11101. QQ's reply carries "response", the JSON
 * of the login with openid and access_token, or "errorCode", "errorMessage" and "errorDetail";
 * RESULT_CANCELED is a cancel. No QQ server can be reached here, so request answers a JSON object
 * made from the URL's query parameters.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    private static volatile boolean loggedIn;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.mobileqq.LOGIN").setPackage("com.tencent.mobileqq")
                .putExtra("appId", appId).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("errorCode")) {
            listener.onError(new UiError(data.getIntExtra("errorCode", -1), data.getStringExtra("errorMessage"),
                    data.getStringExtra("errorDetail")));
        } else {
            try {
                JSONObject response = new JSONObject(data.getStringExtra("response"));
                loggedIn = true;
                listener.onComplete(response);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        }
        return true;
    }

    /** True once a login has completed in this process. */
    public boolean isSessionValid() {
        return loggedIn;
    }

    public JSONObject request(String url, Bundle params, String method) throws JSONException {
        Uri uri = Uri.parse(url);
        JSONObject response = new JSONObject();
        for (String name : uri.getQueryParameterNames()) {
            response.put(name, uri.getQueryParameter(name));
        }
        return response;
    }
}
