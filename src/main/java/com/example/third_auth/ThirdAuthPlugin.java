/*
 * Bridges a Flutter method channel named "third_auth" to the WeChat, QQ, Douyin and Google sign-in
 * SDKs, and to WeChat and QQ sharing. Dart calls enter onMethodCall, which dispatches by method
 * name. Most calls answer their Result at once, and the real outcome reaches Dart later as a
 * channel call ("onAuthResp" or "onLaunchFromWXReq") whose map carries thirdPlatform and
 * errorCode. Outcomes return through onActivityResult (Google, QQ), onNewIntent (WeChat, Douyin
 * intents forwarded by ThirdAuthActivity) and the SDK listeners held in fields. Each register call
 * must precede its platform's auth or share calls, because it creates the SDK object they use.
 */
package com.example.third_auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives new intents and activity results only between onAttachedToActivity and
 * onDetachedFromActivity, since the listeners are added and removed there.
 */
public class ThirdAuthPlugin implements FlutterPlugin, ActivityAware, PluginRegistry.NewIntentListener,
        PluginRegistry.ActivityResultListener, MethodChannel.MethodCallHandler {
    /**
     * Sent as thirdPlatform in every map passed back to Dart, so Dart can tell which SDK produced
     * a response; changing a value changes what Dart receives.
     */
    private static final int PLATFORM_WECHAT = 1;
    private static final int PLATFORM_QQ = 2;
    private static final int PLATFORM_APPLE = 3;
    private static final int PLATFORM_GOOGLE = 4;
    private static final int PLATFORM_DOUYIN = 5;

    /**
     * Set to null on engine detach; every callback checks it before invoking, so results arriving
     * after detach are dropped.
     */
    private MethodChannel channel;
    private Context applicationContext;
    /**
     * Needed to launch the QQ, Douyin and Google flows; while it is null those calls launch
     * nothing but still answer success.
     */
    private Activity activity;
    private ActivityPluginBinding activityPluginBinding;

    /**
     * Lets the launch intent be processed once per plugin instance: the first handleInitialWechat
     * flips it, and every later call answers FAILED.
     */
    private final AtomicBoolean handleInitialWechatFlag = new AtomicBoolean(false);
    /**
     * Created by registerWechat; until then each WeChat call checks for null and answers false or
     * does nothing.
     */
    private IWXAPI iwxapi;
    /**
     * Created by registerQQ; onActivityResult routes QQ results only once it exists.
     */
    private Tencent tencent;

    /**
     * Kept after authGoogle so authGoogleResp can sign the same client out.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Replaced on each authDouyin call; onNewIntent hands forwarded intents to the latest
     * instance.
     */
    private DouYinOpenApi douYinOpenApi;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // The channel name must match the one the Dart side opens, or no calls arrive.
        channel = new MethodChannel(binding.getBinaryMessenger(), "third_auth");
        channel.setMethodCallHandler(this);
        applicationContext = binding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Clearing the handler stops Dart calls reaching this instance after the engine lets go.
        channel.setMethodCallHandler(null);
        channel = null;
        applicationContext = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        // From here on, Google and QQ results and forwarded WeChat and Douyin intents reach this
        // plugin.
        this.activityPluginBinding = activityPluginBinding;
        this.activity = activityPluginBinding.getActivity();
        this.activityPluginBinding.addOnNewIntentListener(this);
        this.activityPluginBinding.addActivityResultListener(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach, and the reattach adds the listeners
        // again, so they are never registered twice.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        onAttachedToActivity(activityPluginBinding);
    }

    @Override
    public void onDetachedFromActivity() {
        // The listeners and the activity are let go; the auth calls find no activity until the
        // next attach.
        activityPluginBinding.removeOnNewIntentListener(this);
        activityPluginBinding.removeActivityResultListener(this);
        activityPluginBinding = null;
        activity = null;
    }

    /**
     * 处理 Google 登录 (108) 与 QQ 登录 (11101) 的返回结果
     * @see #authGoogle(MethodCall, MethodChannel.Result)
     * @see #authQQ(MethodCall, MethodChannel.Result)
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data The Intent, which can be null,
     * @return boolean
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 108 must match the request code passed in authGoogle. A failed or cancelled sign-in
        // reaches Dart as "onAuthResp" with the sign-in's status code.
        if (requestCode == 108) {
            // The intent may be null; the failure then surfaces as the ApiException caught below.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Throws ApiException on cancel or failure instead of returning null.
                GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                authGoogleResp(signInAccount);
            } catch (ApiException e) {
                e.printStackTrace();
                final Map<Object, Object> args = new HashMap<>();
                args.put("thirdPlatform", PLATFORM_GOOGLE);
                args.put("errorCode", e.getStatusCode());
                args.put("errorMsg", e.getMessage());
                if (channel != null) {
                    channel.invokeMethod("onAuthResp", args);
                }
            }
            // Returning true marks request code 108 as consumed by this plugin.
            return true;
        }
        else if (tencent != null && requestCode == 11101) {
            // The QQ SDK parses the result and answers through iUiListener's onComplete, onError
            // or onCancel.
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
            return true;
        }

        // False lets other listeners handle request codes this plugin does not own.
        return false;
    }

    /**
     * 实现移动应用接收 OpenSDK 信息
     * <p>
     *     将 {@link ThirdAuthActivity} 转发的回调 Intent 交给微信、抖音 SDK 处理.
     */
    @Override
    public boolean onNewIntent(@NonNull Intent intent) {
        // Returns null for intents that ThirdAuthActivity did not forward; those are left for
        // other listeners by returning false.
        Intent extraCallback = ThirdAuthActivity.extraCallback(intent);
        if (extraCallback != null) {
            if (iwxapi != null) {
                // When both SDKs exist, both are offered the same intent; which one answers
                // depends on each SDK's own parsing.
                iwxapi.handleIntent(extraCallback, iwxapiEventHandler);
            }
            if (douYinOpenApi != null) {
                douYinOpenApi.handleIntent(extraCallback, douyinEventHandler);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        // Unknown method names fall through to notImplemented at the end.
        if ("registerWechat".equals(call.method)) {
            registerWechat(call, result);
        } else if ("handleInitialWechat".equals(call.method)) {
            handleInitialWechat(call, result);
        } else if ("installedWechat".equals(call.method)) {
            // Answers false, not an error, when registerWechat has not run.
            result.success(iwxapi != null && iwxapi.isWXAppInstalled());
        } else if ("supportApiWechat".equals(call.method)) {
            // Compares the API level reported by the installed WeChat app against a fixed
            // threshold; unregistered also gives false.
            result.success(iwxapi != null && iwxapi.getWXAppSupportAPI() >= 570425345);
        } else if ("supportStateApiWechat".equals(call.method)) {
            // Same test as above with a higher threshold.
            result.success(iwxapi != null && iwxapi.getWXAppSupportAPI() >= 671089664);
        } else if ("openWechat".equals(call.method)) {
            // Answers whether the SDK managed to open the app.
            result.success(iwxapi != null && iwxapi.openWXApp());
        } else if ("authWechat".equals(call.method)) {
            authWechat(call, result);

        } else if ("registerQQ".equals(call.method)) {
            registerQQ(call, result);
        } else if ("authQQ".equals(call.method)) {
            authQQ(call, result);
        } else if ("getUserInfoQQ".equals(call.method)) {
            getUserInfoQQ(call, result);

        } else if ("registerDouyin".equals(call.method)) {
            registerDouyin(call, result);
        } else if ("authDouyin".equals(call.method)) {
            authDouyin(call, result);

        } else if ("authGoogle".equals(call.method)) {
            authGoogle(call, result);

        } else if ("shareTextWechat".equals(call.method)) {
            handleShareTextCall(call, result);
        } else if ("shareImageWechat".equals(call.method)) {
            handleShareMediaCall(call, result);
        } else if ("shareTextQQ".equals(call.method)) {
            shareTextQQ(call, result);
        } else {
            result.notImplemented();
        }
    }

    private void registerWechat(@NonNull MethodCall call, @NonNull Result result) {
        final String appId = call.argument("appId");
        // A second registerWechat replaces the earlier instance; appId goes to the SDK unchecked.
        iwxapi = WXAPIFactory.createWXAPI(applicationContext, appId);
        iwxapi.registerApp(appId);
        result.success(null);
    }

    private void handleInitialWechat(@NonNull MethodCall call, @NonNull Result result) {
        // Example: first call, false→true succeeds and proceeds; second call, compareAndSet(false,
        // true) fails because the value is already true, so it answers FAILED.
        if (!handleInitialWechatFlag.compareAndSet(false, true)) {
            result.error("FAILED", null, null);
            return;
        }
        // Reads the intent that started the activity, so a cold start from WeChat is handled; if
        // registerWechat has not run yet the intent is skipped and the flag is still spent.
        Activity activity = activityPluginBinding != null ? activityPluginBinding.getActivity() : null;
        if (activity != null) {
            Intent extraCallback = ThirdAuthActivity.extraCallback(activity.getIntent());
            if (extraCallback != null) {
                if (iwxapi != null) {
                    iwxapi.handleIntent(extraCallback, iwxapiEventHandler);
                }
            }
        }
        result.success(null);
    }

    private void authWechat(@NonNull MethodCall call, @NonNull Result result) {
        // The response arrives later via onNewIntent and iwxapiEventHandler.onResp as onAuthResp,
        // with state echoed back.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = call.argument("scope");
        req.state = call.argument("state");
        if (iwxapi != null) {
            iwxapi.sendReq(req);
        }
        // Success here means only that the request was sent or skipped, not that login succeeded.
        result.success(null);
    }

    private void registerQQ(@NonNull MethodCall call, @NonNull Result result) {
        final String appId = call.argument("appId");
        if (applicationContext != null) {
            // Permission must be marked granted before createInstance for the SDK to work.
            Tencent.setIsPermissionGranted(true);
            tencent = Tencent.createInstance(appId, applicationContext);
        }
        result.success(null);
    }

    private void authQQ(@NonNull MethodCall call, @NonNull Result result) {
        // With a valid session no login starts, so Dart receives no onAuthResp for this call.
        if (activity != null && !tencent.isSessionValid()) {
            // all -> 请求所有权限
            tencent.login(activity, "all", iUiListener);
        }
        result.success(null);
    }

    /**
     * 获取登录用户信息
     * <p> flutter 方法回调形式传递数据</p>
     */
    private void getUserInfoQQ(@NonNull MethodCall call, @NonNull Result result) {
        // All three values go into the request URL as given.
        final String appId = call.argument("appId");
        final String accessToken = call.argument("accessToken");
        final String openid = call.argument("openid");
        // tencent.request performs a network GET, so it runs off the calling thread, and the
        // answer goes back on the main thread. Any failure answers null rather than an error.
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = String.format("https://graph.qq.com/user/get_user_info?access_token=%s&oauth_consumer_key=%s&openid=%s",
                            accessToken, appId, openid);
                    final JSONObject response = tencent.request(url, null, "GET");
                    Log.i("flutter_qq_login", "get_user_info -> " + response.toString());
                    new Handler(Looper.getMainLooper()).post(() -> result.success(response.toString()));
                } catch (Exception e) {
                    Log.i("flutter_qq_login", e.getMessage(), e);
                    new Handler(Looper.getMainLooper()).post(() -> result.success(null));
                }
            }
        }.start();
    }

    /**
     * Shared by authQQ's login and onActivityResult; each outcome is sent to Dart as onAuthResp
     * with thirdPlatform PLATFORM_QQ.
     */
    private final IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // A response without openid or access_token throws JSONException, rethrown as
            // RuntimeException, and no onAuthResp is sent.
            final JSONObject response = (JSONObject) o;
            Log.i("flutter_qq_login", "onComplete");
            final Map<Object, Object> args = new HashMap<>();
            args.put("thirdPlatform", PLATFORM_QQ);
            try {
                args.put("errorCode", 0);
                args.put("openId", response.getString("openid"));
                // The access token travels under "code", the key the other platforms use for their
                // auth code.
                args.put("code", response.getString("access_token"));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            if (channel != null) {
                channel.invokeMethod("onAuthResp", args);
            }
        }

        @Override
        public void onError(UiError uiError) {
            Log.e("flutter_qq_login", "onError -> errorCode=" + uiError.errorCode + " errorMessage=" + uiError.errorMessage + " errorDetail=" + uiError.errorDetail);
            final Map<Object, Object> args = new HashMap<>();
            args.put("thirdPlatform", PLATFORM_QQ);
            // QQ's own error code and message are passed through unchanged.
            args.put("errorCode", uiError.errorCode);
            args.put("errorMsg", uiError.errorMessage);
            if (channel != null) {
                channel.invokeMethod("onAuthResp", args);
            }
        }

        @Override
        public void onCancel() {
            Log.i("flutter_qq_login", "onCancel");
            final Map<Object, Object> args = new HashMap<>();
            args.put("thirdPlatform", PLATFORM_QQ);
            // Uses the WeChat SDK's cancel code, so Dart sees the same cancel value from QQ and
            // WeChat.
            args.put("errorCode", BaseResp.ErrCode.ERR_USER_CANCEL);
            if (channel != null) {
                channel.invokeMethod("onAuthResp", args);
            }
        }

        @Override
        public void onWarning(int code) {
            // Warnings are only logged; nothing reaches Dart.
            Log.w("flutter_qq_login", "onWarning-> " + code);
        }
    };

    /**
     * 抖音授权
     */
    private void registerDouyin(@NonNull MethodCall call, @NonNull Result result) {
        final String appId = call.argument("appId");
        // Must run before authDouyin, whose factory create relies on this configuration.
        DouYinOpenApiFactory.init(new DouYinOpenConfig(appId));
        result.success(null);
    }

    private void authDouyin(@NonNull MethodCall call, @NonNull Result result) {
        if (activity != null) {
            // Bound to the current activity; the response arrives through onNewIntent and
            // douyinEventHandler.
            douYinOpenApi = DouYinOpenApiFactory.create(activity);
            Authorization.Request request = new Authorization.Request();
            request.scope = call.argument("scope");
            douYinOpenApi.authorize(request);
        }
        result.success(null);
    }

    private void authGoogle(@NonNull MethodCall call, @NonNull Result result) {
        final String webClientId = call.argument("webClientId");
        // Without webClientId or an activity nothing is launched, yet success is answered and no
        // onAuthResp follows.
        if (webClientId != null && activity != null) {
            // requestIdToken(webClientId) is what lets getIdToken return a token in
            // authGoogleResp.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestProfile()
                    .requestIdToken(webClientId)
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // 108 is the code onActivityResult matches.
            activity.startActivityForResult(signInIntent, 108);
        }
        result.success(null);
    }

    private void authGoogleResp(GoogleSignInAccount account) {
        final Map<Object, Object> args = new HashMap<>();
        args.put("thirdPlatform", PLATFORM_GOOGLE);
        args.put("errorCode", 0);
        args.put("openId", account.getId());
        // The ID token is sent under "code", the same key the other platforms use.
        args.put("code", account.getIdToken());
        Account googleAccount = account.getAccount();
        // "account" is omitted when the account or its name is missing.
        if (googleAccount != null && googleAccount.name != null) {
            args.put("account", googleAccount.name);
        }
        args.put("nickname", account.getDisplayName());
        // Signs out right after reading the account, so the next authGoogle starts a new sign-in
        // rather than reusing this one.
        mGoogleSignInClient.signOut();
        if (channel != null) {
            channel.invokeMethod("onAuthResp", args);
        }
    }

    private final IApiEventHandler douyinEventHandler = new IApiEventHandler() {
        @Override
        public void onReq(com.bytedance.sdk.open.aweme.common.model.BaseReq baseReq) {
        }

        @Override
        public void onResp(com.bytedance.sdk.open.aweme.common.model.BaseResp resp) {
            final Map<Object, Object> args = new HashMap<>();
            args.put("thirdPlatform", PLATFORM_DOUYIN);
            args.put("errorCode", resp.errorCode);
            args.put("errorMsg", resp.errorMsg);
            // Other response types build the map but never send it.
            if (resp.getType() == 2) {
                // 授权响应
                Authorization.Response auResp = (Authorization.Response) resp;
                // On failure only errorCode and errorMsg reach Dart, with no "code".
                if (resp.isSuccess()) {
                    args.put("code", auResp.authCode);
                }
                if (channel != null) {
                    channel.invokeMethod("onAuthResp", args);
                }
            }
        }

        @Override
        public void onErrorIntent(Intent intent) {
        }
    };

    /**
     * 实现移动应用接收 OpenSDK 信息
     * <p>
     *     处理微信启动请求与授权登录回调, 结果通过 channel 回传 flutter.
     * </p>
     */
    private final IWXAPIEventHandler iwxapiEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
            final Map<Object, Object> args = new HashMap<>();
            // Only LaunchFromWX requests are forwarded, as onLaunchFromWXReq; other request types
            // are ignored.
            if (req instanceof LaunchFromWX.Req) {
                final LaunchFromWX.Req request = (LaunchFromWX.Req) req;
                args.put("thirdPlatform", PLATFORM_WECHAT);
                args.put("messageAction", request.messageAction);
                args.put("messageExt", request.messageExt);
                args.put("lang", request.lang);
                args.put("country", request.country);
                if (channel != null) {
                    channel.invokeMethod("onLaunchFromWXReq", args);
                }
            }
        }

        @Override
        public void onResp(BaseResp baseResp) {
            final Map<Object, Object> args = new HashMap<>();
            args.put("thirdPlatform", PLATFORM_WECHAT);
            // errorCode and errorMsg are set for every response, success or not.
            args.put("errorCode", baseResp.errCode);
            args.put("errorMsg", baseResp.errStr);
            // Only SendAuth responses reach Dart; other types, such as share results, are dropped.
            if (baseResp instanceof SendAuth.Resp) {
                // code, state, lang and country are added only when errCode is ERR_OK.
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    final SendAuth.Resp response = (SendAuth.Resp) baseResp;
                    args.put("code", response.code);
                    args.put("state", response.state);
                    args.put("lang", response.lang);
                    args.put("country", response.country);
                }
                if (channel != null) {
                    channel.invokeMethod("onAuthResp", args);
                }

            }
        }
    };

    private void handleShareTextCall(@NonNull MethodCall call, @NonNull Result result) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Example transaction: "shareTextWechat: 123", made from the method name and the current
        // milliseconds.
        req.transaction = call.method + ": " + System.currentTimeMillis();
        req.scene = call.argument("scene");

        final String text = call.argument("text");

        WXMediaMessage mediaMessage = new WXMediaMessage();
        // Example: 1500 characters of text give a description of the first 1024, while textObject
        // keeps all 1500.
        mediaMessage.description = text.length() <= 1024 ? text : text.substring(0, 1024);
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        mediaMessage.mediaObject = textObject;
        req.message = mediaMessage;

        if (iwxapi != null) {
            iwxapi.sendReq(req);
        }

        result.success(null);
    }

    private void handleShareMediaCall(@NonNull MethodCall call, @NonNull Result result) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = call.method + ": " + System.currentTimeMillis();
        req.scene = call.argument("scene");

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.title = call.argument("title");
        mediaMessage.description = call.argument("description");
        mediaMessage.thumbData = call.argument("thumbData");
        if ("shareImageWechat".equals(call.method)) {
            WXImageObject wxImageObject = new WXImageObject();
            // imageData wins over imageUri; with neither, an empty image object is sent.
            if (call.hasArgument("imageData")) {
                wxImageObject.imageData = call.argument("imageData");
            } else if (call.hasArgument("imageUri")) {
                wxImageObject.imagePath = getShareFilePath(call.argument("imageUri"));
            }
            mediaMessage.mediaObject = wxImageObject;
        }
        req.message = mediaMessage;

        if (iwxapi != null) {
            iwxapi.sendReq(req);
        }

        result.success(null);
    }

    /**
     * 获取分享相册/文件路径
     *
     * <p>微信版本支持且系统为 android 7.0 及以上时, 转换为 FileProvider 的 content:// 地址并授权微信读取, 否则返回本地路径
     */
    private String getShareFilePath(String uriPath) {
        if (iwxapi != null && iwxapi.getWXAppSupportAPI() >= 654314752
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                final PackageManager packageManager = applicationContext.getPackageManager();
                final ComponentName componentName = new ComponentName(applicationContext, WechatFileProvider.class);
                // Looks up the authority declared for WechatFileProvider; if it is not declared,
                // NameNotFoundException falls through to the plain path.
                final ProviderInfo providerInfo = packageManager.getProviderInfo(componentName, PackageManager.MATCH_DEFAULT_ONLY);
                // 转换的 content:// 格式
                final Uri contentUri = FileProvider.getUriForFile(applicationContext, providerInfo.authority, new File(Uri.parse(uriPath).getPath()));
                // Read permission is granted to that one package, for this one URI.
                applicationContext.grantUriPermission("com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return contentUri.toString();
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return Uri.parse(uriPath).getPath();
    }

    /**
     * 分享文本信息至 QQ
     */
    @SuppressWarnings("ConstantConditions")
    private void shareTextQQ(@NonNull MethodCall call, @NonNull Result result) {
        final int scene = call.argument("scene");
        // Only SCENE_QQ is handled; any other scene answers success and does nothing.
        if (scene == TencentScene.SCENE_QQ) {
            final String summary = call.argument("summary");

            Intent intent = new Intent();
            // 分享功能
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, summary);
            intent.setType("text/*");

            // Installed packages are scanned so that only present clients are tried.
            final List<PackageInfo> packageInfos = applicationContext.getPackageManager().getInstalledPackages(0);
            if (packageInfos != null && !packageInfos.isEmpty()) {
                // Candidates are tried in list order, and the labelled break ends both loops.
                // Example: if the first is absent but the second is installed and resolves
                // ACTION_SEND, the second is used.
                candidates:
                for (String packageName : Arrays.asList("com.tencent.mobileqq", "com.tencent.tim", "com.tencent.qqlite")) {
                    for (PackageInfo info : packageInfos) {
                        if (packageName.equals(info.packageName)) {
                            intent.setPackage(packageName);
                            if (intent.resolveActivity(applicationContext.getPackageManager()) != null) {
                                // The explicit component overrides setPackage, with the same
                                // activity class name for every candidate.
                                intent.setComponent(new ComponentName(packageName, "com.tencent.mobileqq.activity.JumpActivity"));
                                // Launched from the bound activity, so the activity binding must
                                // be attached.
                                activityPluginBinding.getActivity().startActivity(intent);
                                break candidates;
                            }
                        }
                    }
                }
            }
        }
        // Answers success whether or not a client was found.
        result.success(null);
    }

    /**
     * Compared against the "scene" argument from Dart; only SCENE_QQ is acted on.
     */
    private static class TencentScene {
        // 分享类型 - 消息分享至好友
        static final int SCENE_QQ = 0;
        // 分享类型 - 消息分享至空间
        static final int SCENE_QZONE = 1;
    }
}
