/* Stand-in for the QQ SDK's user info (sign-in service, not served): asks Tencent's open API user/get_user_info. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        OkHttpUtils.post()
                .url("https://graph.qq.com/user/get_user_info")
                .addParams("access_token", token.getAccessToken())
                .addParams("oauth_consumer_key", token.getAppId())
                .addParams("openid", token.getOpenId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.onError(new UiError(-2, e.getMessage(), null));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("ret") != 0) {
                        listener.onError(new UiError(json.optInt("ret"), json.optString("msg"), response));
                    } else {
                        listener.onComplete(json);
                    }
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), response));
                }
            }
        });
    }
}
