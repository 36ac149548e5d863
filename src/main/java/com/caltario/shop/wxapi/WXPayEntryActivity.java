/*
 * Inherits the SDK dispatch from WXEntryActivity but forwards only pay responses, as type 2
 * WxEvents with the raw errCode and no data; other response types are ignored.
 */
package com.caltario.shop.wxapi;

import com.caltario.shop.event.WxEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new WxEvent(2, null, resp.errCode));
        }
    }
}
