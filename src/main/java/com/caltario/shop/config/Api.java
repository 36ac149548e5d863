/*
 * Builds every shop endpoint from one host, read from the shop.host system property, with a local
 * default when it is unset.
 */
package com.caltario.shop.config;

/**
 * 商城页面与接口地址；主机由设置 shop.host 指定
 */
public class Api {

    /**
     * Read once when the class is first loaded, so setting the property afterwards changes no URL
     * here.
     */
    public static final String HOST = System.getProperty("shop.host", "http://127.0.0.1:8090");

    /**
     * Keeps a trailing slash; the tests expect the start page to be URL plus the isapp query.
     */
    public static final String URL = HOST + "/";
    // 积分统计间隔
    public static final String INTEGRAL_GET = HOST + "/api/integral/get";
    // 分享成功统计
    public static final String SHARE_NET = HOST + "/api/share/success";
    public static final String PAY_WXPAY = HOST + "/api/pay/wxpay";
    public static final String PAY_ALIPAY = HOST + "/api/pay/alipay";
    // 第三方登录
    public static final String AUTH_LOGIN = HOST + "/api/auth/login";
    public static final String PAY_RETURN = HOST + "/pay/return";
}
