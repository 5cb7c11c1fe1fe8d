/*
 * Stand-in for the WeChat OpenSDK's WXMediaMessage: a shared message and its media object.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public interface IMediaObject {
        void toBundle(Bundle bundle);
    }
}
