/*
 * Robolectric tests of login, integral polling, resumed login, logout and sharing. They call the
 * JavaScript bridge through call and then check saved preferences, JPush log lines, the requests
 * recorded by the Phone server, toasts and started intents.
 */
package com.caltario.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.caltario.shop.config.Constants;
import com.caltario.shop.stub.Phone;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

public class AccountTest extends ShopTestCase {

    /**
     * The integral poll as the server records it for user u1: the path, then the posted form
     * fields.
     */
    private static final String POLL_U1 = "/api/integral/get {perm_id=u1, perm_key=k1}";

    /**
     * Moves the main looper's clock forward by the given seconds, running tasks that fall due,
     * then lets Phone settle the work they started.
     */
    private static void after(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Phone.settle();
    }

    @Test
    public void loginSavesAliasesAndPollsAfterWatchDelay() throws Exception {
        call("login", "u1", "k1");
        assertEquals("u1 k1", Constants.getPermId() + " " + Constants.getPermKey());
        // Expects two setAlias lines for u1: first with sequence 0, later one with a positive
        // sequence.
        assertTrue(logs("JPush").matches("(?s).*setAlias 0 u1\n.*setAlias [1-9]\\d* u1\n.*"));
        // Login polls once straight away; 59 seconds later there is still one poll, and the second
        // arrives at 60.
        assertEquals(POLL_U1, requests());
        after(59);
        assertEquals(POLL_U1, requests());
        after(1);
        assertEquals(POLL_U1 + "\n" + POLL_U1, requests());
    }

    @Test
    public void failedPollRetriesAfterTenSeconds() throws Exception {
        // Sends the shop host to port 1 so the login's first poll fails, then lifts the redirect
        // so the retry reaches the server.
        Phone.redirect("http://127.0.0.1:8090=http://127.0.0.1:1");
        call("login", "u1", "k1");
        Phone.redirect("");
        // Nothing arrives within 9 seconds, and the retry arrives at 10.
        after(9);
        assertEquals("", requests());
        after(1);
        assertEquals(POLL_U1, requests());
    }

    @Test
    public void refusedPollStopsPollingAndAppGoesOn() throws Exception {
        // An empty key gets the poll refused; two minutes later that one request is still the only
        // one, and the bridge still answers getLocation.
        call("login", "u2", "");
        after(120);
        assertEquals("/api/integral/get {perm_id=u2, perm_key=}", requests());
        assertEquals("定位失败", call("getLocation"));
    }

    @Test
    public void startResumesSavedLoginOnly() throws Exception {
        // With nothing saved, start sends nothing; once perm_id and perm_key are stored, start
        // polls with them.
        Phone.start(new Intent());
        assertEquals("", requests());
        Constants.setPermId("u1");
        Constants.setPermKey("k1");
        Phone.start(new Intent());
        assertEquals(POLL_U1, requests());
    }

    @Test
    public void logoutClearsLoginCookiesAndAlias() throws Exception {
        call("login", "u1", "k1");
        // A cookie on the shop host lets the test see that logout clears cookies.
        CookieManager.getInstance().setCookie("http://127.0.0.1:8090", "session=1");
        call("logout");
        assertEquals("", Constants.getPermId() + Constants.getPermKey());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(logs("JPush").contains("deleteAlias"));
        // Recorded requests are cleared so the last start proves that no saved login is left to
        // poll with.
        Phone.server().requests.clear();
        Phone.start(new Intent());
        assertEquals("", requests());
    }

    private void share(boolean choose) throws Exception {
        // Opens the share board, checks its four items in order, then picks the first or cancels
        // the board.
        call("share", "Title", "Desc", "http://127.0.0.1:8090/goods/1", "http://127.0.0.1:8090/t.png");
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[QQ, QZONE, WEIXIN, WEIXIN_CIRCLE]", Arrays.toString(board.getItems()));
        if (choose) board.clickOnItem(0);
        else ShadowAlertDialog.getLatestAlertDialog().cancel();
        Phone.settle();
    }

    @Test
    public void shareSucceedsOnlyWithAppInstalled() throws Exception {
        call("login", "u1", "k1");
        share(true);
        // Without the QQ package installed sharing fails. Once it is installed, sharing starts an
        // intent with the title as subject and the description plus link as text, and reports the
        // share with the login. Cancelling gives the cancel toast.
        assertEquals("分享失败", toast());
        Phone.install("com.tencent.mobileqq");
        share(true);
        assertEquals("分享成功", toast());
        Intent sent = started();
        assertEquals("com.tencent.mobileqq Title Desc\nhttp://127.0.0.1:8090/goods/1", sent.getPackage() + " "
                + sent.getStringExtra(Intent.EXTRA_SUBJECT) + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(requests().endsWith("/api/share/success {perm_id=u1, perm_key=k1}"));
        share(false);
        assertEquals("分享取消", toast());
    }
}
