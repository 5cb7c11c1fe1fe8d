package com.example.third_auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The entry that the WeChat and Douyin apps call back, through the activity-aliases
 * {@code <package>.wxapi.WXEntryActivity} and {@code <package>.douyinapi.DouYinEntryActivity}. It
 * hands the callback intent to the app's launch activity, single top, and finishes; the plugin
 * reads it back with {@link #extraCallback(Intent)}.
 */
public class ThirdAuthActivity extends Activity {
    private static final String KEY_CALLBACK = "third_auth_callback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.putExtra(KEY_CALLBACK, getIntent());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        }
        finish();
    }

    /** The callback intent that the launch intent carries, or null for an intent without one. */
    public static Intent extraCallback(Intent intent) {
        return intent == null ? null : intent.getParcelableExtra(KEY_CALLBACK);
    }
}
