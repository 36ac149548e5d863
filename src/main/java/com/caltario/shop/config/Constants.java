/*
 * Persists the login pair, perm_id and perm_key, in the private "login" SharedPreferences reached
 * through the application Context; each getter returns an empty string when nothing is saved.
 */
package com.caltario.shop.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltario.shop.ShopApplication;

/**
 * 保存的登录信息
 */
public class Constants {

    /**
     * Looked up on every call, so ShopApplication.onCreate must already have run.
     */
    private static SharedPreferences preferences() {
        return ShopApplication.getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    public static String getPermId() {
        return preferences().getString("perm_id", "");
    }

    public static void setPermId(String permId) {
        // apply writes to disk later, but the next getter sees the new value at once.
        preferences().edit().putString("perm_id", permId).apply();
    }

    public static String getPermKey() {
        return preferences().getString("perm_key", "");
    }

    public static void setPermKey(String permKey) {
        preferences().edit().putString("perm_key", permKey).apply();
    }
}
