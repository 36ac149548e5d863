/*
 * The start: runs MainActivity in its host, Robolectric, beside the shop server stand-in, and takes the shop
 * page's part. Each line of standard input is a call the page makes on the bridge "android" (the method's
 * name, then its arguments; '' is an empty one), or, after "!", what the phone or the page does:
 *   !fix LON LAT | !install PACKAGE | !handles SCHEME (and unhandled intents fail) | !result REQUEST RESULT [key=value ...] | !restart
 *   !wxpay ERRCODE | !wxlogin ERRCODE CODE | !link URL | !ssl | !error | !loaded | !progress N | !geo ORIGIN
 *   !choose | !click yes|no|cancel|ITEM
 * After each it prints what the app shows: toasts, loads of the web view, activities it starts, dialogs, logs.
 */
package com.caltario.shop.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltario.shop.R;
import com.caltario.shop.ui.activity.MainActivity;
import com.caltario.shop.widget.InquiryDialog;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopStart {

    private MainActivity activity;
    private int toasts;
    private int logs;
    private int reloads;
    private String url;
    private Dialog dialog;
    private boolean statusShown;

    public static void main(String[] args) throws Exception {
        new JUnitCore().run(ShopStart.class).getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        Phone.grant();
        Phone.watcher = this::show;
        ActivityController<MainActivity> controller = Phone.start(new Intent());
        activity = controller.get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            List<String> words = new ArrayList<>(Arrays.asList(line.trim().split("\\s+")));
            words.replaceAll(w -> w.equals("''") ? "" : w);
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!words.get(0).startsWith("!")) {
                    Object value = Phone.call(activity, words.get(0), words.subList(1, words.size()).toArray(new String[0]));
                    System.out.println("  returned: " + value);
                } else if (words.get(0).equals("!restart")) {
                    controller.pause().stop().restart().resume();
                } else {
                    phone(words);
                }
                Phone.settle();
            } catch (Exception e) {
                System.out.println("  error: " + e);
            }
        }
    }

    private void phone(List<String> w) throws Exception {
        String arg = w.size() > 1 ? w.get(1) : "";
        WebView view = (WebView) activity.webView().getView();
        switch (w.get(0)) {
            case "!fix":
                Phone.fix(Double.parseDouble(arg), Double.parseDouble(w.get(2)));
                break;
            case "!handles":
                Phone.handles(arg);
                break;
            case "!install":
                Phone.install(arg);
                break;
            case "!result":
                Intent data = new Intent();
                for (String extra : w.subList(3, w.size())) {
                    String[] kv = extra.split("=", 2);
                    if (kv[1].matches("-?\\d+")) data.putExtra(kv[0], Integer.parseInt(kv[1]));
                    else data.putExtra(kv[0], kv[1]);
                }
                shadowOf(activity).callOnActivityResult(Integer.parseInt(arg), Integer.parseInt(w.get(2)), data);
                break;
            case "!wxpay":
                PayResp pay = new PayResp();
                pay.errCode = Integer.parseInt(arg);
                Phone.weChatAnswers("WXPayEntryActivity", pay);
                break;
            case "!wxlogin":
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.errCode = Integer.parseInt(arg);
                auth.code = w.get(2);
                Phone.weChatAnswers("WXEntryActivity", auth);
                break;
            case "!link":
                System.out.println("  handled by the app: " + Phone.web(activity).getWebViewClient().shouldOverrideUrlLoading(view, arg));
                break;
            case "!ssl":
                Phone.web(activity).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
                    public void proceed() { System.out.println("  ssl: proceed"); }
                    public void cancel() { System.out.println("  ssl: cancel"); }
                }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, url));
                break;
            case "!error":
                Phone.pageError(activity);
                break;
            case "!loaded":
                Phone.web(activity).getWebViewClient().onPageFinished(view, url);
                break;
            case "!progress":
                Phone.web(activity).getWebChromeClient().onProgressChanged(view, Integer.parseInt(arg));
                break;
            case "!geo":
                Phone.web(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt(arg,
                        (origin, allow, retain) -> System.out.println("  geolocation " + origin + " allowed: " + allow));
                break;
            case "!choose":
                Phone.web(activity).getWebChromeClient().onShowFileChooser(view,
                        uris -> System.out.println("  page receives files: " + Arrays.toString(uris)), null);
                break;
            case "!click":
                Dialog shown = ShadowDialog.getLatestDialog();
                if (arg.equals("cancel")) shown.cancel();
                else if (shown instanceof AlertDialog) shadowOf((AlertDialog) shown).clickOnItem(Integer.parseInt(arg));
                else shown.findViewById(arg.equals("yes") ? R.id.yes : R.id.no).performClick();
                break;
            default:
                System.out.println("  unknown: " + w.get(0));
        }
    }

    /** Prints what the app has shown since the last look. */
    private void show() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        for (; logs < ShadowLog.getLogs().size(); logs++) {
            ShadowLog.LogItem item = ShadowLog.getLogs().get(logs);
            if (item.tag.equals("JPush") || item.tag.equals("UnifyPay")) System.out.println("  " + item.tag + ": " + item.msg);
        }
        if (activity == null) return;
        if (Phone.web(activity).getReloadInvocations() != reloads) {
            reloads = Phone.web(activity).getReloadInvocations();
            System.out.println("  web view: reload");
        }
        String last = Phone.web(activity).getLastLoadedUrl();
        if (last != null && !last.equals(url)) {
            System.out.println("  web view loads: " + (url = last));
        }
        ShadowActivity.IntentForResult forResult;
        while ((forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            shadowOf(activity).getNextStartedActivity();
            System.out.println("  starts" + (forResult.requestCode < 0 ? "" : " for result " + forResult.requestCode)
                    + ": " + forResult.intent.toUri(0));
        }
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  starts: " + started.toUri(0));
        }
        boolean error = activity.findViewById(R.id.status_view).isShown();
        if (error != statusShown) {
            System.out.println("  status (error) view " + ((statusShown = error) ? "shown" : "hidden"));
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        boolean showing = latest != null && latest.isShowing();
        if (showing && latest != dialog) {
            System.out.println("  dialog: " + describe(latest));
        } else if (!showing && dialog != null) {
            System.out.println("  dialog closed");
        }
        dialog = showing ? latest : null;
    }

    private static String describe(Dialog dialog) {
        if (dialog instanceof InquiryDialog) {
            return ((TextView) dialog.findViewById(R.id.message)).getText() + " ["
                    + ((TextView) dialog.findViewById(R.id.no)).getText() + "] ["
                    + ((TextView) dialog.findViewById(R.id.yes)).getText() + "]";
        }
        if (dialog instanceof ProgressDialog) {
            return "loading " + ReflectionHelpers.getField(dialog, "mMessage");
        }
        return Arrays.toString(shadowOf((AlertDialog) dialog).getItems());
    }
}
