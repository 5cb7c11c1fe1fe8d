/*
 * Stand-in for the Flutter app's host activity: it is its own ActivityPluginBinding and hands
 * onNewIntent and onActivityResult to the listeners that plugins added to it.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public class FlutterActivity extends Activity implements ActivityPluginBinding {
    private final List<PluginRegistry.NewIntentListener> newIntentListeners = new ArrayList<>();
    private final List<PluginRegistry.ActivityResultListener> activityResultListeners = new ArrayList<>();

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void addOnNewIntentListener(PluginRegistry.NewIntentListener listener) {
        newIntentListeners.add(listener);
    }

    @Override
    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    @Override
    public void removeOnNewIntentListener(PluginRegistry.NewIntentListener listener) {
        newIntentListeners.remove(listener);
    }

    @Override
    public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        activityResultListeners.remove(listener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (PluginRegistry.NewIntentListener listener : newIntentListeners) {
            listener.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (PluginRegistry.ActivityResultListener listener : activityResultListeners) {
            // Stops at the first listener that answers true; Flutter's engine calls every listener
            // and reports whether any of them did.
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }
}
