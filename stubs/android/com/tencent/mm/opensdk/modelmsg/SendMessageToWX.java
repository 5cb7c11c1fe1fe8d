/*
 * Stand-in for the WeChat OpenSDK's SendMessageToWX: a message shared into a WeChat scene.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public int scene;
        public WXMediaMessage message;

        /**
         * WeChat's SDK gives an int command type here; this stub gives the string "share".
         */
        @Override
        public String getType() {
            return "share";
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("scene", scene);
            bundle.putString("title", message.title);
            bundle.putString("description", message.description);
            bundle.putByteArray("thumbData", message.thumbData);
            if (message.mediaObject != null) {
                message.mediaObject.toBundle(bundle);
            }
        }
    }
}
