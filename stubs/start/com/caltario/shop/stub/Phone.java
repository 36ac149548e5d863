/*
 * The phone around the app under Robolectric, for the start and the tests: starts MainActivity, makes the
 * page's calls on the bridge "android" on a bridge thread of its own, installs apps, gives location fixes,
 * and answers the activities the app starts.
 */
package com.caltario.shop.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.caltario.shop.ui.activity.MainActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Phone {

    /** The certificate WeChat is signed with, as its SDK checks it. */
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private static Handler bridgeThread;
    /** Told each time the main thread has run, so that the start can print what the app shows. */
    public static Runnable watcher = () -> { };

    private static ShopServer server;

    /** The shop server stand-in on this machine, started once; Tencent's open API is sent to it too. */
    public static synchronized ShopServer server() throws IOException {
        if (server == null) {
            server = new ShopServer(8090);
            System.setProperty("okhttp.redirect", "https://graph.qq.com=http://127.0.0.1:8090");
        }
        return server;
    }

    public static ActivityController<MainActivity> start(Intent intent) throws IOException {
        server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Grants the permissions the app asks for, as the user would. */
    public static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE");
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        if ("com.tencent.mm".equals(packageName)) {
            info.signatures = new Signature[]{new Signature(WECHAT_SIGNATURE)};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryActivity");
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The user answers the app's request for permissions. */
    public static void answerPermissions(Activity activity, boolean grant) {
        String[] names = {"android.permission.CAMERA"};
        int[] results = {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED};
        activity.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42, names, results);
        settle();
    }

    /** Makes Android refuse intents that no app takes, and gives an app that views links of this scheme. */
    public static void handles(String scheme) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        ComponentName viewer = new ComponentName("app." + scheme, "app." + scheme + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    public static void fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(location);
        settle();
    }

    /** Makes a call of the page on the bridge, on the bridge's thread, and lets the app answer. */
    public static Object call(Activity activity, String method, String... args) throws Exception {
        Object bridge = web(activity).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                }
                if (bridgeThread == null) {
                    HandlerThread thread = new HandlerThread("JavaBridge");
                    thread.start();
                    bridgeThread = new Handler(thread.getLooper());
                }
                m.setAccessible(true);
                CompletableFuture<Object> result = new CompletableFuture<>();
                bridgeThread.post(() -> {
                    try {
                        result.complete(m.invoke(bridge, values));
                    } catch (Exception e) {
                        result.completeExceptionally(e);
                    }
                });
                Object value = result.get();
                settle();
                return value;
            }
        }
        throw new NoSuchMethodException(method + " with " + args.length + " arguments");
    }

    /** WeChat answers the app as WeChat does: through its SDK's channel, to the app's wxapi activity. */
    public static Activity weChatAnswers(String activityName, BaseResp resp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi." + activityName;
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", args.token);
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** The page's load reports an error, then finishes. */
    public static void pageError(Activity activity) {
        WebView view = (WebView) ((MainActivity) activity).webView().getView();
        Uri url = Uri.parse(web(activity).getLastLoadedUrl());
        web(activity).getWebViewClient().onReceivedError(view, new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        web(activity).getWebViewClient().onPageFinished(view, url.toString());
    }

    /** The system web view that the X5 web view falls back to here. */
    public static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) ((MainActivity) activity).webView().getView());
    }

    /** Lets the main thread run while the app's requests come back. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            watcher.run();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
