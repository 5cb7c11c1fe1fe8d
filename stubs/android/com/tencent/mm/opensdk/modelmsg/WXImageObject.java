/*
 * Stand-in for the WeChat OpenSDK's WXImageObject: a shared image, as bytes or as a path.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putByteArray("imageData", imageData);
        bundle.putString("imagePath", imagePath);
    }
}
