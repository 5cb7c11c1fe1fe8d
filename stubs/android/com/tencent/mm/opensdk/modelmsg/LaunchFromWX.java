/*
 * Stand-in for the WeChat OpenSDK's LaunchFromWX: the WeChat app asking to open this app.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class LaunchFromWX {
    public static class Req extends BaseReq {
        public String messageAction;
        public String messageExt;
        public String lang;
        public String country;

        @Override
        public String getType() {
            return "launch";
        }
    }
}
