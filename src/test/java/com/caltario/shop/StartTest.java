package com.caltario.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.caltario.shop.config.Api;
import com.caltario.shop.stub.Phone;
import com.caltario.shop.ui.activity.MainActivity;

import org.junit.Test;

public class StartTest extends ShopTestCase {

    @Test
    public void startRegistersBridgeAndLoadsShop() {
        assertNotNull(Phone.web(activity).getJavascriptInterface("android"));
        assertEquals(Api.URL + "?isapp=android", loaded());
    }

    @Test
    public void startWithUrlLoadsIt() throws Exception {
        MainActivity other = Phone.start(new Intent().putExtra("url", Api.HOST + "/orders")).get();
        assertEquals(Api.HOST + "/orders", Phone.web(other).getLastLoadedUrl());
    }
}
