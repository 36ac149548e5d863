package com.caltario.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    private static final String PAID = Api.PAY_RETURN + "?isapp=android&order_id=";

    private void expect(String toast, int reloads, String loaded) {
        assertEquals(toast, toast());
        assertEquals(reloads, reloads());
        assertEquals(loaded, loaded());
    }

    @Test
    public void weChatPayNeedsWeChat() throws Exception {
        call("setWXOrderId", "o1");
        expect("未安装微信,请先下载", 1, Api.URL + "?isapp=android");
        assertEquals("", requests());
    }

    @Test
    public void weChatPaySendsSignedOrder() throws Exception {
        call("login", "u1", "k1");
        Phone.install("com.tencent.mm");
        started();
        call("setWXOrderId", "o1");
        assertTrue(requests().endsWith("/api/pay/wxpay {order_id=o1, perm_id=u1, perm_key=k1, trade_type=APP}"));
        Bundle req = started().getExtras();
        String[] fields = {"appid", "noncestr", "packagevalue", "partnerid", "prepayid", "timestamp"};
        StringBuilder signed = new StringBuilder();
        for (String field : fields) {
            signed.append('&').append(field.replace("value", "")).append('=').append(req.getString("_wxapi_payreq_" + field));
        }
        assertEquals("YOUR_WX_APP_ID 1900000109 Sign=WXPay", req.getString("_wxapi_payreq_appid") + " "
                + req.getString("_wxapi_payreq_partnerid") + " " + req.getString("_wxapi_payreq_packagevalue"));
        assertTrue(req.getString("_wxapi_payreq_prepayid").startsWith("wx"));
        assertEquals(CommonTools.encrypt(signed.substring(1) + "&key=YOUR_WX_API_KEY"), req.getString("_wxapi_payreq_sign"));
    }

    @Test
    public void weChatPayRefusedOrder() throws Exception {
        Phone.install("com.tencent.mm");
        call("setWXOrderId", "o1");
        expect("获取订单失败，请重试", 1, Api.URL + "?isapp=android");
    }

    @Test
    public void weChatAnswerReachesPage() throws Exception {
        call("setAliOrderId", "o7");
        int reloads = reloads();
        for (int code : new int[]{-1, -2, 0}) {
            PayResp resp = new PayResp();
            resp.errCode = code;
            Activity entry = Phone.weChatAnswers("WXPayEntryActivity", resp);
            assertTrue(entry.isFinishing());
        }
        assertEquals(reloads + 2, reloads());
        assertEquals(PAID + "o7", loaded());
        assertEquals("支付成功", toast());
    }

    @Test
    public void aliPayUnpaidAndHandlerResults() throws Exception {
        call("login", "u1", "k1");
        call("setAliOrderId", "o2");
        for (int i = 0; i < 50 && reloads() == 0; i++) {
            Phone.settle();
        }
        assertTrue(requests().endsWith("/api/pay/alipay {order_id=o2, perm_id=u1, perm_key=k1}"));
        expect("取消支付", 1, Api.URL + "?isapp=android");
        Handler handler = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "presenter"), "handler");
        String[][] cases = {{"4000", "支付失败"}, {"6001", "取消支付"}, {"8000", "取消支付"}};
        for (String[] c : cases) {
            handler.obtainMessage(0, Collections.singletonMap("resultStatus", c[0])).sendToTarget();
            Phone.settle();
            assertEquals(c[1], toast());
        }
        handler.obtainMessage(0, Collections.singletonMap("resultStatus", "9000")).sendToTarget();
        Phone.settle();
        expect("支付成功", 4, PAID + "o2");
    }

    @Test
    public void aliPayRefusedOrder() throws Exception {
        call("setAliOrderId", "o2");
        expect("获取订单失败，请重试", 1, Api.URL + "?isapp=android");
    }

    @Test
    public void cloudQuickPayNeedsWallet() throws Exception {
        call("pay", "0", "{\"appPayRequest\":{\"tn\":\"T1\"}}", "o3");
        assertTrue(logs("UnifyPay").contains("channel 03"));
        assertTrue(toastShown("你还没有安装银联app，支付失败!"));
        Phone.install("com.unionpay");
        call("pay", "0", "{\"appPayRequest\":{\"tn\":\"T1\"}}", "o3");
        Intent wallet = shadowOf(activity).getNextStartedActivityForResult().intent;
        while (!"com.unionpay".equals(wallet.getComponent().getPackageName())) {
            wallet = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
        assertEquals("T1", wallet.getStringExtra("tn"));
        String[][] answers = {{"success", "云闪付支付成功"}, {"fail", "云闪付支付失败！"}, {"cancel", "用户取消了云闪付支付"}};
        for (String[] answer : answers) {
            shadowOf(activity).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", answer[0]));
            assertEquals(answer[1], toast());
        }
    }

    private static boolean toastShown(String text) {
        return org.robolectric.shadows.ShadowToast.showedToast(text);
    }

    @Test
    public void unifiedPayChannelsAndAnswers() throws Exception {
        UnifyPayPlugin plugin = UnifyPayPlugin.getInstance(activity);
        call("pay", "1", "{\"appPayRequest\":{\"a\":1}}", "o4");
        assertTrue(logs("UnifyPay").contains("channel 01 {\"a\":1}"));
        expect("取消支付", 1, Api.URL + "?isapp=android");
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        plugin.setAnswer("1002");
        call("pay", "2", "{\"appPayRequest\":{\"a\":1}}", "o5");
        assertTrue(logs("UnifyPay").contains("channel 02 {\"a\":1}"));
        expect("支付失败", 3, "javascript:successCallback(205)");
        plugin.setAnswer("0000");
        call("pay", "1", "{\"appPayRequest\":{\"a\":1}}", "o6");
        expect("支付成功", 3, "javascript:successCallback(200)");
        call("pay", "1", "not json", "o7");
        assertEquals(3, reloads());
    }

    @Test
    public void returningAfterPaymentReloadsOnce() throws Exception {
        call("pay", "1", "not json", "o8");
        int reloads = reloads();
        controller.pause().stop().restart().resume();
        assertEquals(reloads + 1, reloads());
        controller.pause().stop().restart().resume();
        assertEquals(reloads + 1, reloads());
    }
}
