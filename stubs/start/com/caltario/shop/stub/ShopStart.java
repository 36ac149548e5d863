/*
 * The start: runs MainActivity in its host, Robolectric, beside the shop server stand-in, and takes the shop
 * page's part. Each line of standard input is a call the page makes on the bridge "android" (the method's
 * name, then its arguments; '' is an empty one), or, after "!", what the phone or the page does:
 *   !fix LON LAT | !install PACKAGE | !handles SCHEME (and unhandled intents fail) | !restart
 *   !result REQUEST RESULT [key=value ...] (uri=... is the data; none without any) | !wxpay ERRCODE | !wxlogin ERRCODE CODE
 *   !link URL | !ssl | !error | !loaded | !progress N | !geo ORIGIN | !choose | !click yes|no|cancel|ITEM
 * After each it prints what the app shows: toasts, loads of the web view, activities it starts, dialogs, logs.
 */
package com.caltario.shop.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltario.shop.R;
import com.caltario.shop.ui.activity.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopStart {

    private MainActivity activity;
    private int toasts;
    private int logs;
    private int broadcasts;
    private int reloads;
    private String url;
    private Dialog dialog;
    private boolean statusShown;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(ShopStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone.grant();
        Phone.watcher = this::show;
        ActivityController<MainActivity> controller = Phone.start(new Intent());
        activity = controller.get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().replace("''", "\u0000").split("\\s+");
            Arrays.setAll(w, i -> w[i].replace("\u0000", ""));
            System.out.println("> " + line);
            try {
                if (w[0].equals("!restart")) {
                    controller.pause().stop().restart().resume();
                } else if (w[0].startsWith("!")) {
                    phone(w);
                } else if (!w[0].isEmpty()) {
                    System.out.println("  returned: " + Phone.call(activity, w[0], Arrays.copyOfRange(w, 1, w.length)));
                }
                Phone.settle();
            } catch (Exception e) {
                System.out.println("  error: " + e);
            }
        }
    }

    private void phone(String[] w) throws Exception {
        String arg = w.length > 1 ? w[1] : "";
        WebView view = (WebView) activity.webView().getView();
        WebChromeClient chrome = Phone.web(activity).getWebChromeClient();
        switch (w[0]) {
            case "!fix":
                Phone.fix(Double.parseDouble(arg), Double.parseDouble(w[2]));
                break;
            case "!handles":
                Phone.handles(arg);
                break;
            case "!install":
                Phone.install(arg);
                break;
            case "!result":
                Intent data = w.length > 3 ? new Intent() : null;
                for (String extra : Arrays.copyOfRange(w, 3, w.length)) {
                    String[] kv = extra.split("=", 2);
                    if (kv[0].equals("uri")) data.setData(android.net.Uri.parse(kv[1]));
                    else if (kv[1].matches("-?\\d+")) data.putExtra(kv[0], Integer.parseInt(kv[1]));
                    else data.putExtra(kv[0], kv[1]);
                }
                shadowOf(activity).callOnActivityResult(Integer.parseInt(arg), Integer.parseInt(w[2]), data);
                break;
            case "!wxpay":
            case "!wxlogin":
                SendAuth.Resp auth = new SendAuth.Resp();
                BaseResp resp = w.length > 2 ? auth : new PayResp();
                resp.errCode = Integer.parseInt(arg);
                auth.code = w.length > 2 ? w[2] : null;
                Phone.weChatAnswers(w.length > 2 ? "WXEntryActivity" : "WXPayEntryActivity", resp);
                break;
            case "!link":
                Phone.web(activity).getWebViewClient().shouldOverrideUrlLoading(view, arg);
                break;
            case "!ssl":
                Phone.web(activity).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
                    public void cancel() {
                        System.out.println("  ssl: cancelled");
                    }
                }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
                break;
            case "!error":
                Phone.pageError(activity);
                break;
            case "!loaded":
                activity.webView().getWebViewClient().onPageFinished(activity.webView(), url);
                break;
            case "!progress":
                chrome.onProgressChanged(view, Integer.parseInt(arg));
                break;
            case "!geo":
                chrome.onGeolocationPermissionsShowPrompt(arg, (o, allow, r) -> System.out.println("  geolocation allowed: " + allow));
                break;
            case "!choose":
                chrome.onShowFileChooser(view, uris -> System.out.println("  page gets files: " + Arrays.toString(uris)), null);
                break;
            case "!click":
                Dialog shown = ShadowDialog.getLatestDialog();
                if (arg.equals("cancel")) shown.cancel();
                else if (arg.matches("\\d+")) shadowOf((AlertDialog) shown).clickOnItem(Integer.parseInt(arg));
                else shown.findViewById(arg.equals("yes") ? R.id.yes : R.id.no).performClick();
                break;
            default:
                System.out.println("  unknown: " + w[0]);
        }
    }

    /** Prints what the app has shown since the last look. */
    private void show() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("  broadcast: " + sent.get(broadcasts).toUri(0));
        }
        for (; logs < ShadowLog.getLogs().size(); logs++) {
            ShadowLog.LogItem item = ShadowLog.getLogs().get(logs);
            if (item.tag.equals("JPush") || item.tag.equals("UnifyPay")) System.out.println("  " + item.tag + ": " + item.msg);
        }
        if (activity == null) return;
        for (; reloads < Phone.web(activity).getReloadInvocations(); reloads++) {
            System.out.println("  web view: reload");
        }
        String last = Phone.web(activity).getLastLoadedUrl();
        if (last != null && !last.equals(url)) {
            System.out.println("  web view loads: " + (url = last));
        }
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            shadowOf(activity).getNextStartedActivity();
            System.out.println("  starts" + (started.requestCode < 0 ? "" : " for result " + started.requestCode)
                    + ": " + started.intent.toUri(0));
        }
        if (activity.findViewById(R.id.status_view).isShown() != statusShown) {
            System.out.println("  status (error) view " + ((statusShown = !statusShown) ? "shown" : "hidden"));
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        boolean showing = latest != null && latest.isShowing() && !shadowOf(latest).hasBeenDismissed();
        if (showing && latest != dialog) {
            List<CharSequence> items = latest.getClass() == AlertDialog.class ? Arrays.asList(shadowOf((AlertDialog) latest).getItems()) : null;
            System.out.println("  dialog: " + (items != null ? items : texts(latest.getWindow().getDecorView())));
        } else if (!showing && dialog != null) {
            System.out.println("  dialog closed");
        }
        dialog = showing ? latest : null;
    }

    private static String texts(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView && ((TextView) view).length() > 0
                ? "[" + ((TextView) view).getText() + "]" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
