package com.example.third_auth;

import androidx.core.content.FileProvider;

/**
 * Dedicated FileProvider subclass for the third_auth plugin.
 */
public class ThirdAuthFileProvider extends FileProvider {
}
