/*
 * Stand-in for the WeChat OpenSDK's WXTextObject: shared text.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("text", text);
    }
}
