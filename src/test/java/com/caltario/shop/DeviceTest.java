/*
 * Robolectric tests of device features reached through the bridge: location, refused permissions,
 * QR scanning, opening the map app, saving pictures and the web file choosers. Each test feeds
 * answers back through result or Phone helpers and checks toasts, loaded JavaScript, started
 * intents or broadcasts.
 */
package com.caltario.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.caltario.shop.config.Api;
import com.caltario.shop.stub.Phone;
import com.caltario.shop.ui.activity.MainActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceTest extends ShopTestCase {

    @Test
    public void locationAfterFix() throws Exception {
        // Without a fix, getLocation returns the failure text; after Phone.fix it returns
        // longitude, a comma, then latitude.
        assertEquals("定位失败", call("getLocation"));
        Phone.fix(113.32, 23.12);
        assertEquals("113.32,23.12", call("getLocation"));
    }

    @Test
    public void refusedPermissionsGiveNoLocation() throws Exception {
        // Denies the camera permission before a new start so the permission request is refused;
        // that must toast the refusal and keep getLocation failing even after a fix.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
        MainActivity refused = Phone.start(new Intent()).get();
        Phone.refusePermissions(refused);
        assertEquals("获取权限被拒绝", toast());
        Phone.fix(113.32, 23.12);
        assertEquals("定位失败", Phone.call(refused, "getLocation"));
    }

    @Test
    public void scanQrCode() throws Exception {
        call("scanQRCode");
        // scanQRCode must start CaptureActivity with request code 1.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName() + " 1", scan.intent.getComponent().getClassName() + " " + scan.requestCode);
        // A successful scan loads getAppQrcode with the text, a failed parse only toasts, and a
        // cancelled result leaves the last loaded URL as it was.
        result(1, Activity.RESULT_OK, new Intent().putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS)
                .putExtra(CodeUtils.RESULT_STRING, "abc"));
        assertEquals("javascript:getAppQrcode(\"abc\")", loaded());
        result(1, Activity.RESULT_OK, new Intent().putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED));
        assertEquals("解析二维码失败", toast());
        result(1, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:getAppQrcode(\"abc\")", loaded());
    }

    @Test
    public void openMapOffersDownloadUntilMapAppIsThere() throws Exception {
        // With only http handled, each openMap toasts that the map app is missing and shows the
        // InquiryDialog; the loop clicks no, then yes, and each click must dismiss it.
        Phone.handles("http");
        for (int button : new int[]{R.id.no, R.id.yes}) {
            call("openMap", "23.1,113.3", "Shop", "Road");
            assertEquals("百度地图未安装", toast());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("是否下载百度地图？ 取消 确定", text(dialog, R.id.message) + " " + text(dialog, R.id.no) + " " + text(dialog, R.id.yes));
            dialog.findViewById(button).performClick();
            assertTrue(shadowOf(dialog).hasBeenDismissed());
        }
        // Only the yes click started an intent, the download page, so the queue is empty
        // afterwards.
        assertEquals("http://map.baidu.com/zt/client/index/", started().getDataString());
        assertNull(started());
        // Once baidumap URIs are handled, openMap starts a marker URI built from the location,
        // title and content.
        Phone.handles("baidumap");
        call("openMap", "23.1,113.3", "Shop", "Road");
        assertEquals("baidumap://map/marker?location=23.1,113.3&title=Shop&content=Road&traffic=on"
                + "&src=andr.baidu.openAPIdemo", started().getDataString());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void savePictureWritesJpegAndTellsScanner() throws Exception {
        // Read before the calls and checked after, so the list must show broadcasts sent later.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // A picture that cannot be fetched sends no broadcast. One from the shop host is saved as
        // a non-empty JPEG under DCIM/Camera, named with 14 digits, and announced to the media
        // scanner.
        call("savePicture", "http://127.0.0.1:1/p.png");
        assertTrue(broadcasts.isEmpty());
        call("savePicture", Api.HOST + "/p.png");
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        File saved = new File(broadcasts.get(0).getData().getPath());
        assertTrue(saved.getPath().matches(".*/DCIM/Camera/\\d{14}\\.jpg") && saved.length() > 0);
    }

    @Test
    public void fileChoosersHandBackPickedFilesPhotoOrNull() throws Exception {
        List<String> page = new ArrayList<>();
        Intent many = new Intent();
        many.setClipData(new ClipData("files", new String[]{"image/*"}, new ClipData.Item(Uri.parse("content://m/1"))));
        many.getClipData().addItem(new ClipData.Item(Uri.parse("content://m/2")));
        // Four chooser rounds with request code 2: a single data URI, a two-item ClipData, an OK
        // result with no data that must yield a camera file under MyApp, and a cancelled round
        // that yields null.
        for (Intent answer : new Intent[]{new Intent().setData(Uri.parse("content://m/0")), many, null, null}) {
            activity.webView().getWebChromeClient().onShowFileChooser(activity.webView(), uris -> page.add(Arrays.toString(uris)), null);
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER + " 2", chooser.intent.getAction() + " " + chooser.requestCode);
            // page.size() counts the rounds already answered, so only the fourth round is
            // cancelled.
            result(2, page.size() < 3 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        }
        // The older single-URI openFileChooser callback must get the picked URI unchanged.
        activity.webView().getWebChromeClient().openFileChooser(uri -> page.add(String.valueOf(uri)), "image/*", "");
        result(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://m/3")));
        assertTrue(String.join(" ", page).matches("\\[content://m/0] \\[content://m/1, content://m/2] "
                + "\\[file:.*/MyApp/IMG_\\d+\\.jpg] null content://m/3"));
    }
}
