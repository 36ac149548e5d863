package com.caltario.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.caltario.shop.config.Api;
import com.caltario.shop.stub.Phone;
import com.caltario.shop.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startRegistersBridgeAndLoadsShop() {
        MainActivity activity = Phone.start(new Intent()).get();
        assertNotNull(Phone.web(activity).getJavascriptInterface("android"));
        assertEquals(Api.URL + "?isapp=android", Phone.web(activity).getLastLoadedUrl());
    }
}
