/*
 * Immutable message that the WeChat callback activities post on EventBus: type 1 carries the login
 * data object with errCode 0, and type 2 carries no data and the pay errCode.
 */
package com.caltario.shop.event;

/**
 * 微信登录(type 1)与支付(type 2)结果
 */
public class WxEvent {

    private final int type;
    private final Object data;
    private final int errCode;

    public WxEvent(int type, Object data, int errCode) {
        this.type = type;
        this.data = data;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public int getErrCode() {
        return errCode;
    }
}
