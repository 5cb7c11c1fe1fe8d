/*
 * FileProvider subclass; getShareFilePath looks up its declared authority to share images.
 */
package com.example.third_auth;

import androidx.core.content.FileProvider;

final public class WechatFileProvider extends FileProvider {
}
