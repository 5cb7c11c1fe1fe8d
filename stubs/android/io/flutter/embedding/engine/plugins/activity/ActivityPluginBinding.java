/*
 * Stand-in for the Flutter embedding's ActivityPluginBinding, called members only.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
    Activity getActivity();

    void addOnNewIntentListener(PluginRegistry.NewIntentListener listener);

    void addActivityResultListener(PluginRegistry.ActivityResultListener listener);

    void removeOnNewIntentListener(PluginRegistry.NewIntentListener listener);

    void removeActivityResultListener(PluginRegistry.ActivityResultListener listener);
}
