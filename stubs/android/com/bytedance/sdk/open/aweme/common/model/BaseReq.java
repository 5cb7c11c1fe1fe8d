/*
 * Stand-in for the Douyin Open SDK's BaseReq.
 */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}
