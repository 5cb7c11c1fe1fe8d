/*
 * Drives the third_auth channel through Engine.call and checks both what the plugin starts and
 * what it sends back to Dart. Apps are put in place with install, so answers can depend on which
 * packages exist and on their version codes. Outgoing requests are read from the application's
 * started-activity queue or from the host's started-for-result queue. Replies return either as
 * activity results fed in with receiveResult or through an entry alias by way of reply. Each
 * outcome is read from the latest message in engine.toDart.
 */
package com.example.third_auth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.example.host.Engine;
import com.example.host.HostRunner;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class ThirdAuthPluginTest {
    /**
     * At this version code all four Wechat checks answer true. The tests use 570425345 as a
     * version that supports the API but not the state API.
     */
    private static final long WECHAT_API = 671089664;
    private Engine engine;

    @Before
    public void attach() {
        engine = new Engine();
    }

    /**
     * Turns alternating keys and values into the argument map. An odd count throws
     * ArrayIndexOutOfBoundsException on the missing value, and a repeated key keeps its last
     * value.
     */
    private Engine.Reply call(String method, Object... keyValues) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        return engine.call("third_auth", method, arguments);
    }

    /** Installs an app with a launch activity that also takes shared text. */
    private void install(String packageName, long versionCode) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The tests call install again with the same package name to change the version code that
        // the plugin sees.
        info.setLongVersionCode(versionCode);
        ShadowPackageManager packageManager = shadowOf(engine.application.getPackageManager());
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, main);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(launcher, send);
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity, and null once none are left.
        return shadowOf(engine.application).getNextStartedActivity();
    }

    /** Plays an app's reply into the entry alias, whose launch intent then reaches the host. */
    private Map<?, ?> reply(String alias, Intent reply) {
        ComponentName entry = new ComponentName(engine.application, engine.application.getPackageName() + alias);
        // Checks that the alias targets ThirdAuthActivity, so the reply really enters through that
        // manifest entry.
        assertEquals(ThirdAuthActivity.class.getName(),
                engine.application.getPackageManager().resolveActivity(new Intent().setComponent(entry), 0).activityInfo.targetActivity);
        // Creating the activity with the reply makes it start an intent of its own. Handing that
        // intent to the host as a new intent is what sends the result to Dart.
        Robolectric.buildActivity(ThirdAuthActivity.class, reply.setComponent(entry)).create();
        engine.host.newIntent(started());
        return lastToDart();
    }

    private Map<?, ?> lastToDart() {
        // Takes the arguments of the most recent message to Dart. It throws if nothing has been
        // sent yet.
        return (Map<?, ?>) engine.toDart.get(engine.toDart.size() - 1).getValue().arguments;
    }

    @Test
    public void wechatAnswersFalseWithoutTheAppAndTrueWithIt() throws Exception {
        call("registerWechat", "appId", "wx1");
        for (String method : new String[]{"installedWechat", "supportApiWechat", "supportStateApiWechat", "openWechat"}) {
            // With no app installed, every check answers false, even after registerWechat.
            assertEquals(method, false, call(method).value);
        }
        install("com.tencent.mm", 570425345);
        // Version 570425345 satisfies supportApiWechat but not supportStateApiWechat.
        assertEquals(true, call("supportApiWechat").value);
        assertEquals(false, call("supportStateApiWechat").value);
        install("com.tencent.mm", WECHAT_API);
        for (String method : new String[]{"installedWechat", "supportApiWechat", "supportStateApiWechat", "openWechat"}) {
            assertEquals(method, true, call(method).value);
        }
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());
    }

    @Test
    public void wechatSignInReachesDartThroughTheEntryAlias() throws Exception {
        install("com.tencent.mm", WECHAT_API);
        call("registerWechat", "appId", "wx1");
        call("authWechat", "scope", "snsapi_userinfo", "state", "s1");
        Intent request = started();
        // The scope and state given to authWechat travel as extras on the request intent.
        assertEquals(List.of("snsapi_userinfo", "s1"), List.of(request.getStringExtra("scope"), request.getStringExtra("state")));
        Map<?, ?> auth = reply(".wxapi.WXEntryActivity", new Intent().putExtra("wx_type", "auth").putExtra("errCode", 0)
                .putExtra("code", "c1").putExtra("state", "s1").putExtra("lang", "zh_CN").putExtra("country", "CN"));
        assertEquals("onAuthResp", engine.toDart.get(0).getValue().method);
        // Wechat replies carry thirdPlatform 1, and errCode arrives as errorCode.
        assertEquals(List.of(1, 0, "c1", "s1", "zh_CN", "CN"), List.of(auth.get("thirdPlatform"), auth.get("errorCode"),
                auth.get("code"), auth.get("state"), auth.get("lang"), auth.get("country")));
        Map<?, ?> cancel = reply(".wxapi.WXEntryActivity", new Intent().putExtra("wx_type", "auth").putExtra("errCode", -2));
        assertEquals(-2, cancel.get("errorCode"));
        // A cancelled sign-in (errCode -2) has no code key at all, rather than a null value.
        assertTrue(!cancel.containsKey("code"));
    }

    @Test
    public void launchFromWechatAndTheInitialIntentReachDartOnce() throws Exception {
        call("registerWechat", "appId", "wx1");
        Map<?, ?> launch = reply(".wxapi.WXEntryActivity", new Intent().putExtra("wx_type", "launch")
                .putExtra("messageAction", "open").putExtra("messageExt", "ext"));
        assertEquals("onLaunchFromWXReq", engine.toDart.get(0).getValue().method);
        assertEquals(List.of(1, "open", "ext"), List.of(launch.get("thirdPlatform"), launch.get("messageAction"), launch.get("messageExt")));
        // For a cold start, the entry activity is created outside reply, and its started intent
        // becomes the host's launch intent through setIntent, not newIntent.
        Robolectric.buildActivity(ThirdAuthActivity.class, new Intent().putExtra("wx_type", "launch").putExtra("messageAction", "cold")).create();
        engine.host.get().setIntent(started());
        assertNull(call("handleInitialWechat").errorCode);
        assertEquals("cold", lastToDart().get("messageAction"));
        // A second handleInitialWechat answers FAILED. toDart holds only the live launch and the
        // initial one, so the initial intent reaches Dart once.
        assertEquals("FAILED", call("handleInitialWechat").errorCode);
        assertEquals(2, engine.toDart.size());
    }

    @Test
    public void wechatSharesTextAndImages() throws Exception {
        install("com.tencent.mm", WECHAT_API);
        call("registerWechat", "appId", "wx1");
        String text = "t".repeat(1500);
        call("shareTextWechat", "scene", 1, "text", text);
        Intent shared = started();
        assertEquals(1, shared.getIntExtra("scene", -1));
        // A 1500-character text is kept whole in text, while description is cut to 1024
        // characters.
        assertEquals(List.of(1024, 1500), List.of(shared.getStringExtra("description").length(), shared.getStringExtra("text").length()));
        call("shareImageWechat", "scene", 0, "imageData", new byte[]{1, 2});
        assertArrayEquals(new byte[]{1, 2}, started().getByteArrayExtra("imageData"));
        File image = new File(engine.application.getCacheDir(), "share.jpg");
        call("shareImageWechat", "scene", 0, "imageUri", "file://" + image.getPath());
        // With the newer version code, a file in the cache directory is shared as a content URI
        // under the fileprovider authority and its cache path.
        assertEquals("content://com.example.host.wechat.fileprovider/cache/share.jpg", started().getStringExtra("imagePath"));
        install("com.tencent.mm", 570425345);
        call("shareImageWechat", "scene", 0, "imageUri", "file://" + image.getPath());
        // With version 570425345, the plain file path is passed instead.
        assertEquals(image.getPath(), started().getStringExtra("imagePath"));
    }

    @Test
    public void qqSignsInSharesAndAnswersUserInfo() throws Exception {
        call("registerQQ", "appId", "q1");
        ShadowActivity host = shadowOf(engine.host.get());
        call("authQQ");
        ShadowActivity.IntentForResult login = host.getNextStartedActivityForResult();
        // authQQ starts the sign-in for a result with request code 11101, addressed to the
        // com.tencent.mobileqq package.
        assertEquals(List.of("com.tencent.mobileqq", 11101), List.of(login.intent.getPackage(), login.requestCode));
        // An errorCode inside a RESULT_OK reply is forwarded as it stands, with thirdPlatform 2.
        host.receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("errorCode", -6).putExtra("errorMessage", "denied"));
        assertEquals(List.of(2, -6), List.of(lastToDart().get("thirdPlatform"), lastToDart().get("errorCode")));
        call("authQQ");
        // RESULT_CANCELED with no data is reported as errorCode -2.
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(-2, lastToDart().get("errorCode"));
        call("authQQ");
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"openid\":\"o1\",\"access_token\":\"a1\"}"));
        // On success, openid from the response JSON becomes openId and access_token becomes code.
        assertEquals(List.of(0, "o1", "a1"), List.of(lastToDart().get("errorCode"), lastToDart().get("openId"), lastToDart().get("code")));

        JSONObject userInfo = new JSONObject((String) call("getUserInfoQQ", "appId", "q1", "accessToken", "a1", "openid", "o1").value);
        assertEquals(List.of("q1", "a1", "o1"), List.of(userInfo.get("oauth_consumer_key"), userInfo.get("access_token"), userInfo.get("openid")));

        install("com.tencent.mobileqq", 1);
        install("com.tencent.tim", 1);
        // Drops the intents started earlier, so started() now returns only what shareTextQQ
        // starts.
        shadowOf(engine.application).clearNextStartedActivities();
        call("shareTextQQ", "scene", 0, "summary", "hello");
        Intent shared = started();
        // Both installed packages accept text shares, yet the share is sent explicitly to
        // JumpActivity. The null check below shows that only one activity was started.
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", shared.getComponent().getClassName());
        assertEquals("hello", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(started());
    }

    @Test
    public void douyinSignInReachesDartThroughTheEntryAlias() throws Exception {
        install("com.ss.android.ugc.aweme", 1);
        call("registerDouyin", "appId", "d1");
        call("authDouyin", "scope", "user_info");
        assertEquals("user_info", started().getStringExtra("scope"));
        Map<?, ?> auth = reply(".douyinapi.DouYinEntryActivity", new Intent().putExtra("douyin_type", 2).putExtra("authCode", "dc1"));
        // A reply with douyin_type 2 returns thirdPlatform 5, errorCode 0 and the authCode as
        // code.
        assertEquals(List.of(5, 0, "dc1"), List.of(auth.get("thirdPlatform"), auth.get("errorCode"), auth.get("code")));
    }

    @Test
    public void googleSignInReachesDartFromTheActivityResult() throws Exception {
        call("authGoogle", "webClientId", "web-1");
        ShadowActivity host = shadowOf(engine.host.get());
        ShadowActivity.IntentForResult signIn = host.getNextStartedActivityForResult();
        // The web client id travels as an extra, and the sign-in uses request code 108.
        assertEquals(List.of("web-1", 108), List.of(signIn.intent.getStringExtra("webClientId"), signIn.requestCode));
        host.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("statusCode", 0).putExtra("id", "g1")
                .putExtra("idToken", "token").putExtra("email", "a@example.com").putExtra("displayName", "Ann"));
        MethodCall auth = engine.toDart.get(0).getValue();
        // The whole map is compared, so exactly these six keys arrive: id becomes openId, idToken
        // becomes code, email becomes account and displayName becomes nickname.
        assertEquals(Map.of("thirdPlatform", 4, "errorCode", 0, "openId", "g1", "code", "token", "account", "a@example.com",
                "nickname", "Ann"), auth.arguments);
        call("authGoogle", "webClientId", "web-1");
        // A cancelled result still carries statusCode, and 12501 is forwarded as errorCode with
        // thirdPlatform 4.
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent().putExtra("statusCode", 12501));
        assertEquals(List.of(4, 12501), List.of(lastToDart().get("thirdPlatform"), lastToDart().get("errorCode")));
        // loginApple is answered as not implemented, rather than with a value or an error.
        assertTrue(call("loginApple").notImplemented);
    }
}
