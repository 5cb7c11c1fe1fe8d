/*
 * Stand-in for the Douyin Open SDK's API, a sign-in service that no registry serves. authorize
 * starts the Douyin app (com.ss.android.ugc.aweme) with the client key and the scope, and answers
 * false without it. The app's reply to the entry activity carries "douyin_type" 2 (an
 * authorization) with errorCode, errorMsg and authCode.
 */
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;

public class DouYinOpenApi {
    private final Activity activity;
    private final DouYinOpenConfig config;

    public DouYinOpenApi(Activity activity, DouYinOpenConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public boolean authorize(Authorization.Request request) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.ss.android.ugc.aweme");
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent.putExtra("clientKey", config.clientKey).putExtra("scope", request.scope));
        return true;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent.getIntExtra("douyin_type", 0) != 2) {
            handler.onErrorIntent(intent);
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        response.errorCode = intent.getIntExtra("errorCode", 0);
        response.errorMsg = intent.getStringExtra("errorMsg");
        response.authCode = intent.getStringExtra("authCode");
        handler.onResp(response);
        return true;
    }
}
