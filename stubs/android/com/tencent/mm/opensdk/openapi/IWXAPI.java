/*
 * Stand-in for the WeChat OpenSDK's API, a sign-in and sharing service that no registry serves.
 * The WeChat app counts as installed when package com.tencent.mm is, and its support API is that
 * package's version code (0 without it). Requests start that app with their fields as extras.
 * The app's reply to the entry activity carries "wx_type": "auth" with errCode, errStr, code,
 * state, lang and country, or "launch" with messageAction, messageExt, lang and country.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class IWXAPI {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Context context;
    private final String appId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        return appId != null;
    }

    public boolean isWXAppInstalled() {
        return wechat() != null;
    }

    public int getWXAppSupportAPI() {
        PackageInfo wechat = wechat();
        return wechat == null ? 0 : (int) wechat.getLongVersionCode();
    }

    public boolean openWXApp() {
        return start(new Bundle());
    }

    public boolean sendReq(BaseReq req) {
        Bundle extras = new Bundle();
        req.toBundle(extras);
        extras.putString("appId", appId);
        return start(extras);
    }

    /** Reads the WeChat app's reply; false for an intent that holds none. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        String type = intent.getStringExtra("wx_type");
        if ("auth".equals(type)) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra("errCode", 0);
            resp.errStr = intent.getStringExtra("errStr");
            resp.code = intent.getStringExtra("code");
            resp.state = intent.getStringExtra("state");
            resp.lang = intent.getStringExtra("lang");
            resp.country = intent.getStringExtra("country");
            handler.onResp(resp);
            return true;
        } else if ("launch".equals(type)) {
            LaunchFromWX.Req req = new LaunchFromWX.Req();
            req.messageAction = intent.getStringExtra("messageAction");
            req.messageExt = intent.getStringExtra("messageExt");
            req.lang = intent.getStringExtra("lang");
            req.country = intent.getStringExtra("country");
            handler.onReq(req);
            return true;
        }
        return false;
    }

    private PackageInfo wechat() {
        try {
            return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private Intent launchIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
    }

    private boolean start(Bundle extras) {
        Intent intent = launchIntent();
        if (intent == null) {
            return false;
        }
        context.startActivity(intent.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
