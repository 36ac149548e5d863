/*
 * Receives WeChat SDK callbacks. onCreate hands the launching intent to the SDK with this activity
 * as handler and then finishes. For a successful login response, the authorization code is posted
 * to the shop login endpoint with type wx. When the shop answers with status 1, its data object is
 * posted on EventBus as a type 1 WxEvent. WXPayEntryActivity reuses onCreate but replaces onResp.
 */
package com.caltario.shop.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.caltario.shop.config.Api;
import com.caltario.shop.event.WxEvent;
import com.caltario.shop.utils.JsonParseUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录回调：用授权码登录商城，结果以 WxEvent(type 1) 交给主窗口
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this);
        // Finishes at once, so the activity never shows; PayTest checks that it is finishing after
        // handling a response.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only successful SendAuth responses go on; cancelled or denied logins and other response
        // types end here without an event.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            return;
        }
        // The HTTP call is asynchronous and its callback runs after this activity has already
        // finished.
        OkHttpUtils.post()
                .url(Api.AUTH_LOGIN)
                .addParams("code", ((SendAuth.Resp) resp).code)
                .addParams("type", "wx")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JsonParseUtils jsonParseUtils = JsonParseUtils.getInstance(response);
                        // Any status other than 1 posts nothing, so subscribers get no login
                        // event.
                        if (jsonParseUtils.parseStatus()) {
                            EventBus.getDefault().post(new WxEvent(1, jsonParseUtils.parseData(), 0));
                        }
                    }
                });
    }
}
