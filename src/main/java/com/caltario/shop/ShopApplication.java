/*
 * Stores the Application itself in a static field at onCreate so that code without a Context, such
 * as Constants, can reach one; getContext returns null until then.
 */
package com.caltario.shop;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局Context
 */
public class ShopApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
