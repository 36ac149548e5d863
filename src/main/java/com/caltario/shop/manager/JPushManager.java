/*
 * One shared instance sets or deletes the push alias, and each call passes a fresh sequence number
 * to the push SDK to tag the request.
 */
package com.caltario.shop.manager;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送别名管理
 */
public class JPushManager {

    private static final JPushManager INSTANCE = new JPushManager();
    /**
     * Starts at 0 and is pre-incremented, so the first request from this class sends 1, the next
     * 2.
     */
    private int sequence = 0;

    public static JPushManager getInstance() {
        return INSTANCE;
    }

    public void setAlias(Context context, String alias) {
        JPushInterface.setAlias(context, ++sequence, alias);
    }

    public void deleteAlias(Context context) {
        JPushInterface.deleteAlias(context, ++sequence);
    }
}
