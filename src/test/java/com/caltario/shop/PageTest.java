/*
 * Robolectric tests of the page wiring: the bridge named android, the start URL, link handling,
 * SSL errors, the error status view, the loading dialog and geolocation prompts.
 */
package com.caltario.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltario.shop.config.Api;
import com.caltario.shop.stub.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class PageTest extends ShopTestCase {

    /**
     * The platform WebView inside the wrapper, which the client callbacks take as their argument.
     */
    private WebView view() {
        return (WebView) activity.webView().getView();
    }

    private boolean errorShown() {
        return activity.findViewById(R.id.status_view).isShown();
    }

    @Test
    public void startRegistersBridgeAndLoadsShopOrGivenUrl() throws Exception {
        // Start registers the android interface and loads URL with isapp=android, or loads the url
        // extra when one is given.
        assertNotNull(Phone.web(activity).getJavascriptInterface("android"));
        assertEquals(Api.URL + "?isapp=android", loaded());
        activity = Phone.start(new Intent().putExtra("url", Api.HOST + "/orders")).get();
        assertEquals(Api.HOST + "/orders", loaded());
    }

    @Test
    public void linksDialSwallowOrLoad() {
        WebViewClient client = Phone.web(activity).getWebViewClient();
        // tel links return true and start a view intent for the number; weixin links are
        // swallowed, nothing is started and the page is unchanged; other links load in the page.
        assertTrue(client.shouldOverrideUrlLoading(view(), "tel:10086"));
        Intent dial = started();
        assertEquals(Intent.ACTION_VIEW + " tel:10086", dial.getAction() + " " + dial.getData());
        assertTrue(client.shouldOverrideUrlLoading(view(), "weixin://dl/business"));
        assertEquals(Api.URL + "?isapp=android", loaded());
        assertNull(started());
        client.shouldOverrideUrlLoading(view(), "https://shop.test/goods/1");
        assertEquals("https://shop.test/goods/1", loaded());
    }

    @Test
    public void sslErrorCancelsLoad() {
        boolean[] cancelled = {false};
        // Only cancel is overridden, so the flag shows whether the client cancels the load.
        Phone.web(activity).getWebViewClient().onReceivedSslError(view(), new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, loaded()));
        assertTrue(cancelled[0]);
    }

    @Test
    public void errorViewAfterFailedLoadOrWithoutNetwork() throws Exception {
        // A page error shows the status view, and a finished load hides it; a start with no active
        // network shows it straight away.
        Phone.pageError(activity);
        assertTrue(errorShown());
        activity.webView().getWebViewClient().onPageFinished(activity.webView(), loaded());
        assertFalse(errorShown());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity = Phone.start(new Intent()).get();
        assertTrue(errorShown());
    }

    @Test
    public void loadingDialogWhileProgressUnder100() {
        // Progress 40 shows the loading dialog with the waiting message; progress 100 dismisses
        // it.
        Phone.web(activity).getWebChromeClient().onProgressChanged(view(), 40);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请等一等啦", ReflectionHelpers.getField(dialog, "mMessage"));
        Phone.web(activity).getWebChromeClient().onProgressChanged(view(), 100);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void geolocationPromptGranted() {
        StringBuilder answers = new StringBuilder();
        Phone.web(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://shop.test",
                (origin, allow, retain) -> answers.append(origin).append(allow));
        // Every answer must grant the asking origin; the pattern needs at least one answer and
        // allows more.
        assertTrue(answers.toString().matches("(https://shop.testtrue)+"));
    }
}
