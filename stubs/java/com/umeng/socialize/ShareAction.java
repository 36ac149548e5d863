/* Stand-in for Umeng's share board (not served): the chosen platform's app gets the link through ACTION_SEND. */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] platforms = {};
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].name();
        }
        // A plain dialog listing the enum names stands in for Umeng's share board.
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> share(platforms[which]))
                .setOnCancelListener(dialog -> listener.onCancel(null))
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        listener.onStart(platform);
        try {
            activity.getPackageManager().getPackageInfo(platform.packageName, 0);
            activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(platform.packageName)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, web.getTitle())
                    .putExtra(Intent.EXTRA_TEXT, web.getDescription() + "\n" + web.toUrl())
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse(web.getThumbImage().toUrl())));
            // This is reported as soon as the intent starts, whereas Umeng reports the outcome
            // when the target app returns.
            listener.onResult(platform);
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            listener.onError(platform, e);
        }
    }
}
