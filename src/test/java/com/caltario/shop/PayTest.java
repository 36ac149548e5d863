/*
 * Robolectric tests of the payment paths started from the bridge: the WeChat, Alipay, wallet and
 * unified pay plugin flows. expect compares the latest toast, the reload count and the last loaded
 * URL in one assertion, so a failure shows all three. A paid order ends on the pay return page
 * with its order id.
 */
package com.caltario.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.caltario.shop.config.Api;
import com.caltario.shop.stub.Phone;
import com.caltario.shop.ui.activity.MainActivity;
import com.caltario.shop.utils.CommonTools;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

public class PayTest extends ShopTestCase {

    /**
     * SHOP is the start page, still loaded after a failed or cancelled payment; PAID plus an order
     * id is the page a success must load.
     */
    private static final String SHOP = Api.URL + "?isapp=android";
    private static final String PAID = Api.PAY_RETURN + "?isapp=android&order_id=";

    private void expect(String toast, int reloads, String loaded) {
        assertEquals(toast + " " + reloads + " " + loaded, toast() + " " + reloads() + " " + loaded());
    }

    @Test
    public void weChatPayNeedsWeChatAndAnOrder() throws Exception {
        // Without WeChat installed, setWXOrderId toasts and reloads; with it installed but no
        // login, fetching the order fails and reloads again.
        call("setWXOrderId", "o1");
        expect("未安装微信,请先下载", 1, SHOP);
        Phone.install("com.tencent.mm");
        call("setWXOrderId", "o1");
        expect("获取订单失败，请重试", 2, SHOP);
    }

    @Test
    public void weChatPaySendsSignedOrder() throws Exception {
        call("login", "u1", "k1");
        Phone.install("com.tencent.mm");
        call("setWXOrderId", "o1");
        // The pay request posts the order, the saved login and trade_type APP.
        assertTrue(requests().endsWith("/api/pay/wxpay {order_id=o1, perm_id=u1, perm_key=k1, trade_type=APP}"));
        Bundle req = started().getExtras();
        StringBuilder signed = new StringBuilder();
        // Rebuilds the signed string from the request extras in field order, with packagevalue
        // renamed to package, then checks that the sign is encrypt of that string, minus its
        // leading &, plus the key parameter.
        for (String field : new String[]{"appid", "noncestr", "packagevalue", "partnerid", "prepayid", "timestamp"}) {
            signed.append('&').append(field.replace("value", "")).append('=').append(req.getString("_wxapi_payreq_" + field));
        }
        assertTrue(signed.toString().matches("&appid=YOUR_WX_APP_ID&noncestr=\\w{32}&package=Sign=WXPay"
                + "&partnerid=1900000109&prepayid=wx\\w{28}&timestamp=\\d{10}"));
        assertEquals(CommonTools.encrypt(signed.substring(1) + "&key=YOUR_WX_API_KEY"), req.getString("_wxapi_payreq_sign"));
        // Pins encrypt to the standard MD5 digest of abc in uppercase hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", CommonTools.encrypt("abc"));
    }

    @Test
    public void weChatAnswerReachesPage() throws Exception {
        // The order set through setAliOrderId is the one a WeChat success loads, so both paths
        // share one order id; answers -1 and -2 each reload, and 0 loads the return page.
        call("setAliOrderId", "o7");
        int reloads = reloads();
        for (int code : new int[]{-1, -2, 0}) {
            PayResp resp = new PayResp();
            resp.errCode = code;
            // Every callback activity must be finishing after its answer.
            assertTrue(Phone.weChatAnswers("WXPayEntryActivity", resp).isFinishing());
        }
        expect("支付成功", reloads + 2, PAID + "o7");
    }

    @Test
    public void aliPayUnpaidAndResults() throws Exception {
        // Without a login, fetching the order fails and the page reloads.
        call("setAliOrderId", "o2");
        expect("获取订单失败，请重试", 1, SHOP);
        call("login", "u1", "k1");
        call("setAliOrderId", "o2");
        // Settles up to 500 times while waiting for the asynchronous Alipay call to reload the
        // page.
        for (int i = 0; i < 500 && reloads() == 1; i++) {
            Phone.settle();
        }
        assertTrue(requests().endsWith("/api/pay/alipay {order_id=o2, perm_id=u1, perm_key=k1}"));
        expect("取消支付", 2, SHOP);
        // Reads the presenter's private handler to post result maps directly: 4000 fails, 6001 and
        // 8000 both toast cancel, and 9000 succeeds; three reloads bring the count to 5, and only
        // 9000 loads the return page.
        Handler handler = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "presenter"), "handler");
        String[] statuses = {"4000 支付失败", "6001 取消支付", "8000 取消支付", "9000 支付成功"};
        for (String status : statuses) {
            handler.obtainMessage(0, Collections.singletonMap("resultStatus", status.split(" ")[0])).sendToTarget();
            Phone.settle();
            assertEquals(status.split(" ")[1], toast());
        }
        expect("支付成功", 5, PAID + "o2");
    }

    @Test
    public void cloudQuickPayNeedsWallet() throws Exception {
        // Pay channel 0 without the wallet app toasts; with it installed, the wallet is started
        // with the tn from appPayRequest, and other started intents are skipped.
        call("pay", "0", "{\"appPayRequest\":{\"tn\":\"T1\"}}", "o3");
        assertEquals("你还没有安装银联app，支付失败!", toast());
        Phone.install("com.unionpay");
        call("pay", "0", "{\"appPayRequest\":{\"tn\":\"T1\"}}", "o3");
        Intent wallet;
        do {
            wallet = started();
        } while (!"com.unionpay".equals(wallet.getComponent().getPackageName()));
        assertEquals("T1", wallet.getStringExtra("tn"));
        // Wallet results come back with request code 10 and a pay_result of success, fail or
        // cancel, each with its own toast.
        for (String answer : new String[]{"success 云闪付支付成功", "fail 云闪付支付失败！", "cancel 用户取消了云闪付支付"}) {
            result(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", answer.split(" ")[0]));
            assertEquals(answer.split(" ")[1], toast());
        }
    }

    @Test
    public void unifiedPayChannelsAndAnswers() throws Exception {
        // The test sets answers on the instance that getInstance returns for the activity, and
        // these decide what the next pay gets.
        UnifyPayPlugin plugin = UnifyPayPlugin.getInstance(activity);
        // Pay type 1 is logged as channel 01 and type 2 as channel 02 with the appPayRequest JSON.
        // With no answer, the page reloads with a cancel toast and MainActivity is started again.
        // 1002 calls successCallback(205), 0000 calls successCallback(200), and invalid JSON
        // leaves the reload count as it was.
        call("pay", "1", "{\"appPayRequest\":{\"a\":1}}", "o4");
        assertTrue(logs("UnifyPay").contains("channel 01 {\"a\":1}"));
        expect("取消支付", 1, SHOP);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        plugin.setAnswer("1002");
        call("pay", "2", "{\"appPayRequest\":{\"a\":1}}", "o5");
        assertTrue(logs("UnifyPay").contains("channel 02 {\"a\":1}"));
        expect("支付失败", 2, "javascript:successCallback(205)");
        plugin.setAnswer("0000");
        call("pay", "1", "{\"appPayRequest\":{\"a\":1}}", "o6");
        expect("支付成功", 2, "javascript:successCallback(200)");
        call("pay", "1", "not json", "o7");
        assertEquals(2, reloads());
    }

    @Test
    public void returningAfterPaymentReloadsOnce() throws Exception {
        call("pay", "1", "not json", "o8");
        // Leaving and coming back after a pay reloads once; a second round trip does not reload
        // again.
        controller.pause().stop().restart().resume();
        assertEquals(1, reloads());
        controller.pause().stop().restart().resume();
        assertEquals(1, reloads());
    }
}
