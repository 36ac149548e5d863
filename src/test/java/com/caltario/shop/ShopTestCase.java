/*
 * Base for the app tests. Before each test it grants permissions, starts MainActivity, keeps the
 * controller and the instance, and clears the server's recorded requests. After each test it lifts
 * any host redirect. The helpers read the latest toast, the last loaded URL, the reload count, the
 * next started intent, the recorded requests and log lines.
 */
package com.caltario.shop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltario.shop.stub.Phone;
import com.caltario.shop.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A started MainActivity, with permissions granted, beside the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        Phone.grant();
        controller = Phone.start(new Intent());
        activity = controller.get();
        // Cleared after start so requests made while starting are not counted by a test.
        Phone.server().requests.clear();
    }

    @After
    public void endRedirect() {
        // Runs even when a test fails, so a redirect cannot carry into the next test.
        Phone.redirect("");
    }

    protected void result(int requestCode, int resultCode, Intent data) {
        shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
        // Settles afterwards so the work a result starts has finished before the assertions run.
        Phone.settle();
    }

    protected Object call(String method, String... args) throws Exception {
        return Phone.call(activity, method, args);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String loaded() {
        return Phone.web(activity).getLastLoadedUrl();
    }

    protected int reloads() {
        return Phone.web(activity).getReloadInvocations();
    }

    protected Intent started() {
        // Each call takes the next intent from the queue, so repeated calls step through them and
        // return null when none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String requests() throws Exception {
        // One request per line, or an empty string when none were recorded.
        return String.join("\n", Phone.server().requests);
    }

    protected static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        // One message per line, each ending in a newline, so contains and matches can look across
        // entries.
        ShadowLog.getLogsForTag(tag).forEach(item -> text.append(item.msg).append('\n'));
        return text.toString();
    }
}
