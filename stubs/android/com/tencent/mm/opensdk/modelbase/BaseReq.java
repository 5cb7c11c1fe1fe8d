/*
 * Stand-in for the WeChat OpenSDK's BaseReq, which no registry serves: a request to the WeChat app,
 * carried to it as intent extras ("wx_type" names the request, see toBundle of each kind).
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract String getType();

    public void toBundle(Bundle bundle) {
        bundle.putString("wx_type", getType());
        bundle.putString("transaction", transaction);
    }
}
