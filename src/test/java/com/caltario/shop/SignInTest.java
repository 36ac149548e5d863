/*
 * Signs in through QQ and WeChat by making the page's bridge calls and faking the answers of those
 * apps, then checks the toasts, the loaded URL and the requests sent.
 */
package com.caltario.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caltario.shop.config.Api;
import com.caltario.shop.stub.Phone;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;

public class SignInTest extends ShopTestCase {

    /**
     * Matches appLogin('u' plus 8 word characters, then two 32-character values), with the
     * parentheses escaped for the regex.
     */
    private static final String APP_LOGIN = "javascript:appLogin\\('u\\w{8}','\\w{32}','\\w{32}'\\)";

    private void qqAnswers(String token) throws Exception {
        call("qqLogin");
        // 11101 is the request code that the Tencent stub uses for login.
        assertEquals(11101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        result(11101, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"openid\":\"o1\",\"access_token\":\"" + token + "\",\"expires_in\":\"7776000\"}"));
    }

    @Test
    public void qqLoginEndsInAppLogin() throws Exception {
        qqAnswers("t1");
        assertTrue(loaded().matches(APP_LOGIN));
        // The login POST must carry a bind_id of UID_ plus 32 word characters, openid o1 and type
        // qq.
        assertTrue(requests().matches("(?s).*/api/auth/login \\{.*bind_id=UID_\\w{32}.*openid=o1, type=qq}"));
    }

    @Test
    public void qqLoginFailures() throws Exception {
        call("qqLogin");
        result(11101, Activity.RESULT_OK, new Intent().putExtra("key_error_code", -6));
        assertEquals("授权失败", toast());
        result(11101, Activity.RESULT_CANCELED, null);
        assertEquals("授权取消", toast());
        // A QQ answer with an empty token fails with 'access token check failed', which is added
        // to the toast, and the web view goes back once because it can.
        Phone.web(activity).setCanGoBack(true);
        qqAnswers("");
        assertEquals("登录失败access token check failed", toast());
        assertEquals(1, Phone.web(activity).getGoBackInvocations());
        // Login calls now go to Api.INTEGRAL_GET instead, so sign-in fails with the bare message
        // and the shop URL reloads.
        Phone.redirect(Api.AUTH_LOGIN + "=" + Api.INTEGRAL_GET);
        qqAnswers("t1");
        assertEquals("登录失败", toast());
        assertEquals(Api.URL + "?isapp=android", loaded());
    }

    @Test
    public void weChatLoginNeedsWeChatAndEndsInAppLogin() throws Exception {
        call("wxLogin");
        assertEquals("未安装微信,请先下载", toast());
        Phone.install("com.tencent.mm");
        call("wxLogin");
        assertEquals("snsapi_userinfo", started().getStringExtra("_wxapi_sendauth_req_scope"));
        SendAuth.Resp resp = new SendAuth.Resp();
        // -2 is the WeChat SDK's user cancel; a success with an empty code only reloads the shop
        // URL.
        resp.errCode = -2;
        resp.code = "c1";
        Phone.weChatAnswers("WXEntryActivity", resp);
        resp.errCode = 0;
        resp.code = "";
        Phone.weChatAnswers("WXEntryActivity", resp);
        assertEquals(Api.URL + "?isapp=android", loaded());
        resp.code = "c1";
        Phone.weChatAnswers("WXEntryActivity", resp);
        assertTrue(loaded().matches(APP_LOGIN));
    }
}
