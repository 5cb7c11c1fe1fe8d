/*
 * Stand-in for the Douyin Open SDK's DouYinOpenConfig: the app's client key.
 */
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
