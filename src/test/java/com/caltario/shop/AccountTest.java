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

public class AccountTest extends ShopTestCase {

    private static final String POLL_U1 = "/api/integral/get {perm_id=u1, perm_key=k1}";

    @Test
    public void loginSavesAliasesAndPollsAfterWatchDelay() throws Exception {
        call("login", "u1", "k1");
        assertEquals("u1 k1", Constants.getPermId() + " " + Constants.getPermKey());
        assertTrue(logs("JPush").contains("setAlias 0 u1"));
        assertTrue(logs("JPush").matches("(?s).*setAlias [1-9]\\d* u1.*"));
        assertEquals(POLL_U1, requests());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        Phone.settle();
        assertEquals(1, Phone.server().requests.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Phone.settle();
        assertEquals(POLL_U1 + "\n" + POLL_U1, requests());
    }

    @Test
    public void failedPollRetriesAfterTenSeconds() throws Exception {
        System.setProperty("okhttp.redirect", "http://127.0.0.1:8090=http://127.0.0.1:1");
        try {
            call("login", "u1", "k1");
        } finally {
            Phone.server().requests.clear();
            System.setProperty("okhttp.redirect", "https://graph.qq.com=http://127.0.0.1:8090");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Phone.settle();
        assertEquals(POLL_U1, requests());
    }

    @Test
    public void refusedPollStopsPollingAndAppGoesOn() throws Exception {
        call("login", "u2", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Phone.settle();
        assertEquals("/api/integral/get {perm_id=u2, perm_key=}", requests());
        assertEquals("定位失败", call("getLocation"));
    }

    @Test
    public void startResumesSavedLoginOnly() throws Exception {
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
        CookieManager.getInstance().setCookie("http://127.0.0.1:8090", "session=1");
        call("logout");
        assertEquals("", Constants.getPermId() + Constants.getPermKey());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(logs("JPush").contains("deleteAlias"));
        Phone.server().requests.clear();
        Phone.start(new Intent());
        assertEquals("", requests());
    }

    private void share(String choice) throws Exception {
        call("share", "Title", "Desc", "http://127.0.0.1:8090/goods/1", "http://127.0.0.1:8090/t.png");
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[QQ, QZONE, WEIXIN, WEIXIN_CIRCLE]", java.util.Arrays.toString(board.getItems()));
        if (choice == null) {
            ShadowAlertDialog.getLatestAlertDialog().cancel();
        } else {
            board.clickOnItem(0);
        }
        Phone.settle();
    }

    @Test
    public void shareSucceedsOnlyWithAppInstalled() throws Exception {
        call("login", "u1", "k1");
        share("QQ");
        assertEquals("分享失败", toast());
        Phone.install("com.tencent.mobileqq");
        share("QQ");
        assertEquals("分享成功", toast());
        Intent sent = started();
        assertEquals("com.tencent.mobileqq Title Desc\nhttp://127.0.0.1:8090/goods/1", sent.getPackage() + " "
                + sent.getStringExtra(Intent.EXTRA_SUBJECT) + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(requests().endsWith("/api/share/success {perm_id=u1, perm_key=k1}"));
        share(null);
        assertEquals("分享取消", toast());
    }
}
