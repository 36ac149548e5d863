/* Stand-in for Umeng's platforms (not served), each with the app that takes its shares. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq"), QZONE("com.qzone"), WEIXIN("com.tencent.mm"), WEIXIN_CIRCLE("com.tencent.mm");

    public final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }
}
