/*
 * Two stateless helpers: one reports the active network type, or -1 when offline; the other
 * returns the uppercase hex MD5 of a UTF-8 string.
 */
package com.caltario.shop.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具
 */
public class CommonTools {

    /**
     * 当前网络类型，-1 表示无网络
     */
    public static int getNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // A ConnectivityManager TYPE_ constant, e.g. 1 for TYPE_WIFI and 0 for TYPE_MOBILE.
        return info.getType();
    }

    /**
     * MD5签名，大写十六进制
     */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking stops negative bytes from sign-extending, and %02X pads to two digits,
                // so the result is always 32 characters; e.g. byte -112 becomes 144 and prints as
                // 90.
                builder.append(String.format("%02X", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only rewraps a checked exception that
            // should not occur.
            throw new IllegalStateException(e);
        }
    }
}
