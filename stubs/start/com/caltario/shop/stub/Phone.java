/* The phone around the app under Robolectric, for the start and the tests: starts MainActivity, makes the page's
 * bridge calls on a bridge thread, installs apps, gives location fixes and answers for other apps. */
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
import android.os.Environment;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.caltario.shop.ui.activity.MainActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

public class Phone {

    /** Told each time the main thread has run. */
    public static Runnable watcher = () -> { };

    private static ShopServer server;
    private static Handler bridge;

    /** Sends the app's HTTP calls that start with one address to another, and Tencent's open API to the stand-in. */
    public static void redirect(String rule) {
        System.setProperty("okhttp.redirect", rule + ",https://graph.qq.com=http://127.0.0.1:8090");
    }

    /** The shop server stand-in, started once. */
    public static synchronized ShopServer server() throws IOException {
        if (server == null) {
            server = new ShopServer(8090);
            redirect("");
        }
        return server;
    }

    public static ActivityController<MainActivity> start(Intent intent) throws IOException {
        server();
        if (bridge != null) {
            bridge.getLooper().quit();
            bridge = null;
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Grants the permissions the app asks for, as the user would. */
    public static void grant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    public static void install(String packageName) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        if ("com.tencent.mm".equals(packageName)) {
            // WeChat's certificate, as the SDK's check holds it
            try (InputStream check = MMessageActV2.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
                Matcher certificate = Pattern.compile("308[0-9a-f]{1000,}").matcher(new String(check.readAllBytes(), StandardCharsets.ISO_8859_1));
                certificate.find();
                info.signatures = new Signature[]{new Signature(certificate.group())};
            }
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryActivity");
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The user refuses the app's request for permissions. */
    public static void refusePermissions(Activity activity) {
        activity.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42,
                new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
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
        Object registered = web(activity).getJavascriptInterface("android");
        for (Method m : registered.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                }
                m.setAccessible(true);
                CompletableFuture<Object> result = new CompletableFuture<>();
                bridge().post(() -> {
                    try {
                        result.complete(m.invoke(registered, values));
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

    /** The web view's bridge thread, a looper thread of its own. */
    private static Handler bridge() throws Exception {
        if (bridge == null) {
            CompletableFuture<Handler> made = new CompletableFuture<>();
            new Thread(() -> {
                Looper.prepare();
                made.complete(new Handler(Looper.myLooper()));
                while (true) {
                    try {
                        Looper.loop();
                        return;
                    } catch (IllegalArgumentException e) {
                        // Robolectric lays out no window off the main thread: the bridge thread goes on.
                        if (!String.valueOf(e.getMessage()).startsWith("No display")) throw e;
                    }
                }
            }, "JavaBridge").start();
            bridge = made.get();
        }
        return bridge;
    }

    /** The page's load reports an error, then finishes. */
    public static void pageError(Activity activity) {
        com.tencent.smtt.sdk.WebView view = ((MainActivity) activity).webView();
        Uri url = Uri.parse(web(activity).getLastLoadedUrl());
        view.getWebViewClient().onReceivedError(view, (WebResourceRequest) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, m, a) -> m.getReturnType() == boolean.class ? true
                        : m.getReturnType() == Uri.class ? url : null),
                new WebResourceError() {
                    public int getErrorCode() {
                        return -2;
                    }

                    public CharSequence getDescription() {
                        return "net::ERR_NAME_NOT_RESOLVED";
                    }
                });
        view.getWebViewClient().onPageFinished(view, url.toString());
    }

    /** The system web view that the X5 web view falls back to here. */
    public static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) ((MainActivity) activity).webView().getView());
    }

    /** Lets the main thread run until the app's HTTP calls have come back, ten seconds at most. */
    public static void settle() {
        OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtils.class, "CLIENT");
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper();
            watcher.run();
            LockSupport.parkNanos(10_000_000);
        } while ((client.dispatcher().runningCallsCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()
                || bridge != null && !shadowOf(bridge.getLooper()).isIdle())
                && System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
        watcher.run();
    }
}
