/*
 * Stand-in for the Douyin Open SDK's BaseResp: the Douyin app's answer, with its error code.
 */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
