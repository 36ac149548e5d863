/*
 * Runs a hybrid shopping screen. It configures the view's WebView and exposes a JavaScript bridge
 * named "android", which turns page requests into native actions: payments, QQ and WeChat sign-in,
 * sharing, QR scanning, picking files, saving images and reading the location. Results come back
 * through onActivityResult, SDK listeners, the EventBus subscriber onWxEvent and the nested
 * Handler. Depending on the branch, each result reloads the page, opens a result URL or calls a
 * page function through a javascript: URL. The credentials permId and permKey are shared by every
 * server post, and the bridge's login replaces them. initView must run before the bridge or
 * onActivityResult is used; onDestroy unregisters from EventBus and stops the polling loop and the
 * location client.
 */
package com.caltario.shop.ui.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.commonsdk.statistics.common.MLog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.unionpay.UPPayAssistEx;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.caltario.shop.base.BasePresenter;
import com.caltario.shop.config.Api;
import com.caltario.shop.config.Constants;
import com.caltario.shop.event.WxEvent;
import com.caltario.shop.manager.JPushManager;
import com.caltario.shop.ui.activity.MainActivity;
import com.caltario.shop.ui.view.MainView;
import com.caltario.shop.utils.CommonTools;
import com.caltario.shop.utils.JsonParseUtils;
import com.caltario.shop.utils.PayResult;
import com.caltario.shop.widget.InquiryDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主窗口业务逻辑
 */

public class MainPresenter extends BasePresenter<MainView>  {

    private WebView webView;
    /**
     * Credentials attached to every server post in this class; loaded from Constants in initView
     * and replaced by the bridge's login.
     */
    private String permId;
    private String permKey;
    /**
     * Never changed, so every JPush alias call passes 0 as its sequence.
     */
    private int sequence = 0;
    //会话对象
    private IWXAPI msgApi;
    //支付宝支付标志
    private final int FLAG_AliPay = 0;
    //二维码扫描标志
    private final int CODE_QR_CODE = 1;
    //图片获取标志
    private final int CODE_CHOOSER_IMAGE = 2;
    private Activity activity;
    /**
     * Pending single-URI file chooser callback from openFileChooser; onActivityResult answers
     * whichever of this and filePathCall is set, then clears it.
     */
    private ValueCallback valueCall;
    private ValueCallback<Uri[]> filePathCall;
    private Context context;
    /**
     * An instance of the nested Handler class below, not plain android.os.Handler. It is created
     * during construction, so it is bound to the constructing thread's looper and receives the
     * FLAG_AliPay result messages posted from the payment thread.
     */
    private Handler handler = new Handler();
    // 订单ID
    private String orderId;
    /**
     * Set by onReceivedError during a load, then read and cleared by onPageFinished, so the error
     * view is decided separately for each page load.
     */
    private boolean isError = false;
    //控制页面resume一次才刷新
    private boolean isRestart = false;
    private Tencent mTencent;
    private BaseUiListener mIUiListener;
    private UserInfo mUserInfo;
    private Uri imageUri;

    /**
     * Log tag used only by the share statistics callback.
     */
    private static final String TAG = "okgo";
    /**
     * 银联插件
     */
    private UnifyPayPlugin payPlugin;

    /**
     * Attaches the view first so baseView is usable by every later call. activity must be a
     * FragmentActivity for requestPermissions and is also used for startActivityForResult and the
     * SDKs.
     */
    public MainPresenter(MainView baseView, Context context, Activity activity) {
        attachView(baseView);
        this.context = context;
        this.activity = activity;
    }

    /**
     * RxPermissions' request emits one combined Boolean, true only when all six listed permissions
     * are granted. Location tracking therefore starts only with full consent, and refusing any one
     * shows the denial toast instead. Errors and completion are ignored.
     */
    @SuppressLint("CheckResult")
    public void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,//高精度定位权限,获取地址
                Manifest.permission.ACCESS_COARSE_LOCATION,//低权 限
                Manifest.permission.READ_PHONE_STATE
        ).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean granted) {
                if (granted) {
                    location();
                } else {
                    // 权限被拒绝
                    baseView.showToast("获取权限被拒绝");
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Order matters here. The presenter registers with EventBus once, since the guard prevents a
     * second registration. The WebView is configured next, then the saved credentials are loaded,
     * so the JPush alias, the WeChat and QQ handles and the pay plugin listener exist before any
     * bridge call reaches them.
     */
    public void initView() {

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        initWebView();
        permId = Constants.getPermId();
        permKey = Constants.getPermKey();
        //设置极光推送别名
        JPushManager.getInstance().setAlias(activity, permId);
        JPushInterface.setAlias(context, sequence, permId);
        msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        //银联统一支付插件
        payPlugin = UnifyPayPlugin.getInstance(context);

        // 银联支付结果回调
        payPlugin.setListener((code, msg) -> {
            // The result code picks the page reaction. "0000" calls successCallback(200) and
            // restarts MainActivity. "1000" reloads and restarts MainActivity. The grouped failure
            // codes reload and then call successCallback(205). "2001" and any unlisted code do
            // nothing, since the switch has no default.
            switch (code) {
                case "0000": // 成功
                    baseView.showToast("支付成功");
                    baseView.webView().loadUrl("javascript:successCallback(200)");
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    break;
                case "1000": // 取消
                    baseView.webView().reload();
                    baseView.showToast("取消支付");
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    break;
                case "1001": // 失败
                case "1002":
                case "2002":
                case "2003":
                case "9999":
                    baseView.webView().reload();
                    baseView.showToast("支付失败");
                    baseView.webView().loadUrl("javascript:successCallback(205)");
                    break;
                case "2001": // 支付中

                    break;
            }
        });

        // The integral polling loop starts here only when both saved credentials are non-empty;
        // otherwise it waits for the bridge's login to start it.
        if (!TextUtils.isEmpty(permId) && !TextUtils.isEmpty(permKey)) {
            getIntegralNet();

        }

    }

    /**
     * 配置webview
     */
    @SuppressLint({"WrongConstant", "SetJavaScriptEnabled"})
    private void initWebView() {
        // With no network (getNetwork returns -1) the error view is shown, but setup continues, so
        // the listeners and bridge are still installed and the first page load is still attempted.
        if (CommonTools.getNetwork(context) == -1) {
            baseView.showError();
        }
        webView = getBaseView().webView();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NORMAL);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        //允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否支持文件获取
        settings.setAllowFileAccess(true);
        //缩放操作
        settings.setBuiltInZoomControls(true);
        //自适应屏幕，如果为true，则缩放到自适应屏幕，否则原大小显示
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置此属性 内容自适应屏幕的宽度
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //设置是否记录密码，下次登录自动输入账号密码
        settings.setSavePassword(true);
        //是否保存表单信息 下次自动填写表单
        settings.setSaveFormData(true);
        //地理定位
        settings.setGeolocationDatabasePath("/data/data/webView/databases/");
        //设置可以支持缩放
        settings.setSupportZoom(true);
        //设置是否使用其数据库 默认可以启用
        settings.setDatabaseEnabled(true);
        //设置缓存大小
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        //设置是否使用插件
        settings.setPluginState(WebSettings.PluginState.ON);
        //启用插件
        settings.setPluginsEnabled(true);
        //不阻止加载网络图片
        settings.setBlockNetworkImage(false);
        //获取焦点
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // On Lollipop and newer, mixed http/https content and third-party cookies are allowed;
        // older versions render this view in software instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // When the launching Intent carries a "url" extra, the second loadUrl below replaces this
        // default load, so the extra decides which page ends up shown.
        webView.loadUrl(Api.URL + "?isapp=android");

        //判断来源  进入我的订单页面还是首页
        String url = activity.getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // Registered under the name "android", so page scripts call the bridge as
        // window.android.methodName(...).
        webView.addJavascriptInterface(new JsCallAndroid(), "android");
        webView.setWebViewClient(new WebViewClient() {
            // tel: links are handed to an ACTION_VIEW Intent. Any other URL not starting with
            // "http" is swallowed without loading (for example "mailto:x"). http and https URLs
            // load in this same view. Every branch returns true, so the WebView never navigates on
            // its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //拨号
                if (url.startsWith("tel:")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    return true;

                }
                //只加载http/https协议地址
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书无效时不继续加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                isError = true;

            }

            // A load during which onReceivedError fired at least once ends on the error view,
            // otherwise the status view is hidden; resetting the flag keeps one load's error from
            // leaking into the next.
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                if (isError) {
                    baseView.showError();
                } else {
                    baseView.hideStatueView();
                }
                isError = false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Runs repeatedly during a load; every progress value below 100 calls
                // showLoadingDialog again, and only 100 dismisses it.
                if (newProgress == 100) {
                    baseView.dismissLoadingDialog();
                } else {

                    baseView.showLoadingDialog("请等一等啦");
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
            }


            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Grants geolocation to the requesting origin for this request only (retain is
                // false), so later requests come through here again and are granted again without
                // asking the user.
                callback.invoke(origin, true, false);

                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // Older single-file chooser entry point; the callback is parked in valueCall and
            // answered in onActivityResult under CODE_CHOOSER_IMAGE.
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
                valueCall = valueCallback;
                chooserImage();
            }

            // Returning true takes ownership of filePathCallback, which onActivityResult must
            // answer once, with URIs or null, under CODE_CHOOSER_IMAGE.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                filePathCall = filePathCallback;
                chooserImage();
                return true;
            }
        });
    }

    /**
     * Sends payData to the unified pay plugin under channel "01"; the outcome arrives through the
     * listener installed in initView, not here.
     */
    private void payWX(String payData) {
        UnifyPayRequest payRequest = new UnifyPayRequest();
        payRequest.payChannel = "01";
        payRequest.payData = payData;//pay_data
        UnifyPayPlugin.getInstance(activity).sendPayRequest(payRequest);
    }

    /**
     * Same flow as payWX with channel "02"; the result likewise comes through the initView
     * listener.
     */
    private void payAliPay(String payData) {
        UnifyPayRequest payRequest = new UnifyPayRequest();
        payRequest.payChannel = "02";
        payRequest.payData = payData;//pay_data
        UnifyPayPlugin.getInstance(activity).sendPayRequest(payRequest);
    }

    /**
     * Requires the wallet app checked by checkWalletInstalled. payData must be a JSON object whose
     * "tn" field is passed to startPay, and the outcome is read later from onActivityResult's
     * "pay_result" extra. Malformed JSON or a missing "tn" is only printed.
     */
    private void payCloudQuickPay(String payData) {
        if (!UPPayAssistEx.checkWalletInstalled(activity)) {
            baseView.showToast("你还没有安装银联app，支付失败!");
            return;
        }
        try {
            JSONObject json = new JSONObject(payData);
            String tn = json.getString("tn");//pay_data
            UPPayAssistEx.startPay(activity, null, null, tn, "00");
            Log.d("test", "云闪付支付 tn = " + tn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据网络地址下载图片
     *
     * @param path
     * @return
     * @throws Exception
     */
    public Bitmap getImage(String path) throws Exception {
        // Blocking HTTP GET with an 8000 ms read timeout. It returns the decoded Bitmap for HTTP
        // 200 and null for any other status; decodeStream can also yield null when the body is not
        // an image.
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (null != conn) {
            conn.setDoInput(true);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("GET");

            conn.connect();
            Bitmap bitmap = null;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }

            conn.disconnect();
            return bitmap;
        }
        return null;
    }

    /**
     * 保存图片
     *
     * @param bitmap
     * @param fullName
     */
    public void saveFile(Bitmap bitmap, String fullName) {
        // Saves into DCIM/Camera when external storage is mounted, otherwise into the fixed
        // "/mnt/sdcard". fullName is appended to the directory path with no separator, so it must
        // begin with "/"; savePicture passes "/<14 digits>.jpg". The JPEG is written at quality
        // 100, and a media-scanner broadcast adds it to the gallery. Any exception, including one
        // from a null bitmap, is only printed.
        String saveDir = "/mnt/sdcard";
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
        }

        try {
            File filedir = new File(saveDir);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }
            File myCaptureFile = new File(filedir + fullName);
            try (FileOutputStream fos = new FileOutputStream(myCaptureFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            // 通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(myCaptureFile);
            intent.setData(uri);
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取间隔时间---积分统计用
     */

    private void getIntegralNet() {
        // A self-rescheduling poll. Each successful reply supplies "watch_delay" in seconds, and
        // message 0 is posted to handlerTask after that long, for example 30 becomes 30000 ms.
        // handlerTask then calls this method again. A network error retries after a fixed 10000
        // ms. A reply that fails to parse schedules nothing, which ends the loop.
        OkHttpUtils.post()
                .url(Api.INTEGRAL_GET)
                .addParams("perm_id", permId)
                .addParams("perm_key", permKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        //网络请求稍微放慢些.避免网络异常
                        handlerTask.sendEmptyMessageDelayed(0, 10000);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JsonParseUtils jsonParseUtils = JsonParseUtils.getInstance(response);
                            com.alibaba.fastjson.JSONObject jsonObject = jsonParseUtils.parseData();
                            int time = jsonObject.getInteger("watch_delay");
                            handlerTask.sendEmptyMessageDelayed(0, time * 1000);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Anonymous subclass of the nested Handler whose handleMessage replaces the Alipay branch
     * entirely. Message 0 here therefore only triggers the next poll, even though FLAG_AliPay also
     * equals 0. login and logout remove pending 0 messages so a restart does not add a second
     * chain on top of a waiting one.
     */
    private Handler handlerTask = new Handler() {
        public void handleMessage(Message msg) {
            getIntegralNet();
        }
    };

    /**
     * 分享成功统计
     */
    private void getShareSuccessNet() {
        // Statistics post sent after a share succeeds; a success is only logged, and only a
        // failure is shown to the user.
        OkHttpUtils.post()
                .url(Api.SHARE_NET)
                .addParams("perm_id", permId)
                .addParams("perm_key", permKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        baseView.showToast("失败!请重试!");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.d(TAG, "分享统计成功");
                    }
                });
    }

    /**
     * 微信支付订单
     *
     * @param orderId
     */
    private void createWXOrder(String orderId) {
        // Stores orderId for the PAY_RETURN URL in onWxEvent. The not-installed branch uses
        // runOnUiThread because the JavaScript bridge calls this method; the network callbacks
        // touch webView directly.
        this.orderId = orderId;
        if (!msgApi.isWXAppInstalled()) {
            activity.runOnUiThread(() -> {
                webView.reload();
                baseView.showToast("未安装微信,请先下载");
            });
            return;
        }
        OkHttpUtils.post()
                .url(Api.PAY_WXPAY)
                .addParams("order_id", orderId)
                .addParams("trade_type", "APP")     //APP表示微信APP支付
                .addParams("perm_id", permId)
                .addParams("perm_key", permKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        webView.reload();
                        baseView.showToast("获取订单失败，请重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JsonParseUtils jsonParseUtils = JsonParseUtils.getInstance(response);
                        if (jsonParseUtils.parseStatus()) {
                            // The server data holds an "orderString" object. Its appid, mch_id,
                            // prepay_id and nonce_str fill the request, and timeStamp is the
                            // current time in whole seconds, e.g. 1700000000123 ms gives
                            // "1700000000".
                            com.alibaba.fastjson.JSONObject jsonObject = jsonParseUtils.parseData();
                            jsonObject = jsonObject.getJSONObject("orderString");
                            PayReq payReq = new PayReq();
                            payReq.appId = jsonObject.getString("appid");
                            payReq.partnerId = jsonObject.getString("mch_id");
                            payReq.prepayId = jsonObject.getString("prepay_id");
                            payReq.packageValue = "Sign=WXPay";
                            payReq.nonceStr = jsonObject.getString("nonce_str");
                            payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);


                            // The string passed to CommonTools.encrypt lists the fields in
                            // ascending key order (appid, noncestr, package, partnerid, prepayid,
                            // timestamp) and appends the key last. Changing any of these fields
                            // after this line would leave the sign not matching the request sent.
                            payReq.sign = CommonTools.encrypt("appid=YOUR_WX_APP_ID" +
                                    "&noncestr=" + payReq.nonceStr +
                                    "&package=" + payReq.packageValue +
                                    "&partnerid=" + payReq.partnerId +
                                    "&prepayid=" + payReq.prepayId +
                                    "&timestamp=" + payReq.timeStamp +
                                    "&key=YOUR_WX_API_KEY");


                            msgApi.sendReq(payReq);

                        } else {
                            webView.reload();
                            baseView.showToast("获取订单失败，请重试");
                        }
                    }
                });

    }


    /**
     * 创建支付宝订单
     *
     * @param orderId
     */
    public void createAliPayOrder(String orderId) {
        // Stores orderId for the PAY_RETURN URL in the Handler's "9000" branch. Only the response
        // path dismisses the loading dialog; the error path just reloads.
        this.orderId = orderId;
        OkHttpUtils.post()
                .url(Api.PAY_ALIPAY)
                .addParams("order_id", orderId)
                .addParams("perm_id", permId)
                .addParams("perm_key", permKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        webView.reload();
                        baseView.showToast("获取订单失败，请重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        baseView.dismissLoadingDialog();
                        JsonParseUtils jsonParseUtils = JsonParseUtils.getInstance(response);
                        if (jsonParseUtils.parseStatus()) {
                            com.alibaba.fastjson.JSONObject jsonObject = jsonParseUtils.parseData();
                            final String orderInfo = jsonObject.getString("orderString");
                            // payV2 blocks until the payment screen finishes, so it runs on a new
                            // thread. Its result map is posted as FLAG_AliPay to handler, whose
                            // thread then updates the page.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(activity);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    Message msg = new Message();
                                    msg.what = FLAG_AliPay;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            webView.reload();
                            baseView.showToast("获取订单失败，请重试");
                        }
                    }
                });

    }

    /**
     * 调起图片相机
     */
    private void chooserImage() {
        // Determine Uri of camera image to  save.
        File root = new  File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!root.exists()){
            root.mkdirs();
        }
        final  String fname = "IMG_"+ System.currentTimeMillis() + ".jpg";
        final  File sdImageMainDirectory = new  File(root + File.separator + fname);
       imageUri = Uri.fromFile(sdImageMainDirectory);
          //Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new  Intent(MediaStore.ACTION_IMAGE_CAPTURE);
           final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> listCam = packageManager
                .queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
               final  String packageName = res.activityInfo.packageName;
               final Intent intent = new Intent(captureIntent);
             // The explicit component and package pin each copy of the capture Intent to one
             // camera activity, so each camera shows as its own chooser entry.
             intent.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
               intent.setPackage(packageName);
             intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
               cameraIntents.add(intent);
       }
         // Filesystem.
          final  Intent galleryIntent = new  Intent();
          galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
          galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
          galleryIntent.setType("image/*" );
        // Chooser of filesystem options.
        final  Intent chooserIntent = Intent.createChooser(galleryIntent,
                "Image Chooser" );
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,  cameraIntents
                .toArray(new  Parcelable[]{}));
        activity.startActivityForResult(chooserIntent, CODE_CHOOSER_IMAGE );
    }

    /**
     * Second step of QQ sign-in, run after BaseUiListener.onComplete. It asks the "me" endpoint
     * for the unionid behind the access token, then loads the QQ profile and hands everything to
     * loginToOur.
     */
    private void qq_Login(String accessToken, String openId, String expires) {
        OkHttpUtils.post()
                .url("https://graph.qq.com/oauth2.0/me?")
                .addParams("access_token", accessToken)
                .addParams("unionid", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                baseView.showToast("登录失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // Only the text from the first "{" to the last "}" is parsed, so a wrapped reply
                // such as callback( {"unionid":"u1"} ); is reduced to {"unionid":"u1"}.
                JsonParseUtils jsonParseUtils = JsonParseUtils.getInstance(response.subSequence(response.indexOf("{"), response.lastIndexOf("}") + 1).toString());
                String unionid = jsonParseUtils.getObject().getString("unionid");
                // A non-empty unionid means success, and the openid and token are set on the
                // Tencent instance so UserInfo can build its QQToken. Without one, the reply's
                // error_description is shown and the page goes back.
                if (unionid != null && !"".equals(unionid)) {
                    Log.i(unionid + "unionid", unionid);
                    mTencent.setOpenId(openId);
                    mTencent.setAccessToken(accessToken, expires);
                    QQToken qqToken = mTencent.getQQToken();
                    mUserInfo = new UserInfo(context, qqToken);
                    mUserInfo.getUserInfo(new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            // Of the profile reply only nickname, figureurl_qq_2 and gender are
                            // forwarded; the unionid becomes bind_id in the server call.
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(o.toString());
                            String nickName = jsonObject.getString("nickname");
                            String headImg = jsonObject.getString("figureurl_qq_2");
                            String gender = jsonObject.getString("gender");
                            //头像等信息链接账号密码登录
                            loginToOur(unionid, openId, accessToken, headImg, nickName, gender);
                        }

                        @Override
                        public void onError(UiError uiError) {
                            baseView.showToast("登录失败");
                            webView.goBack();
                        }

                        @Override
                        public void onCancel() {
                            baseView.showToast("登录取消");
                            webView.goBack();
                        }
                    });
                } else {

                    String error = jsonParseUtils.getObject().getString("error");
                    String errorDescription = jsonParseUtils.getObject().getString("error_description");
                    baseView.showToast("登录失败" + errorDescription);
                    webView.goBack();
                }

            }
        });
    }

    /**
     * 登录信息链接自己的账号密码登录
     *
     * @param openId     openID
     * @param accessToken
     */
    private void loginToOur(String bindId, String openId, String accessToken, String headImg, String nickName, String gender) {

        // Exchanges the QQ identity for this site's session. On a success status, the data's ut,
        // us and at are passed to the page's appLogin as three single-quoted string arguments; any
        // other status only shows a toast.
        OkHttpUtils.post()
                .url(Api.AUTH_LOGIN)
                .addParams("bind_id", bindId)
                .addParams("access_token", accessToken)
                .addParams("openid", openId)
                .addParams("bind_avator", headImg)
                .addParams("bind_nickname", nickName)
                .addParams("bind_gender", gender)
                .addParams("type", "qq")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                baseView.showToast("登录失败");
            }

            @Override
            public void onResponse(String response, int id) {
                JsonParseUtils jsonParseUtils = JsonParseUtils.getInstance(response);
                if (jsonParseUtils.parseStatus()) {
                    com.alibaba.fastjson.JSONObject jsonObject = jsonParseUtils.parseData();
                    String ut = jsonObject.getString("ut");
                    String us = jsonObject.getString("us");
                    String at = jsonObject.getString("at");
                    String param = "javascript:appLogin('" + ut + "','" + us + "','" + at + "')";
                    webView.loadUrl(param);
                } else {
                    baseView.showToast("登录失败");
                }
            }
        });

    }


    /**
     * Sends every activity result to the share SDK, to the QQ SDK for request code 11101, and to
     * the QR and image-chooser cases. It then runs the wallet result check. Because that last step
     * runs for any result with a non-null Intent, it reads "pay_result" whatever the request code.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
        // QQ登录结果
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
        //二维码扫描
        switch (requestCode) {

            case CODE_QR_CODE:
                if(data == null)return;
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // On success the scanned text goes to the page's getAppQrcode. JSONObject.quote
                // turns it into a quoted, escaped string, and each "%" then becomes "%25", so
                // 50%off is sent as "50%25off".
                if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                    //         显示扫描到的内容
                    String content = bundle.getString(CodeUtils.RESULT_STRING);
                    webView.loadUrl("javascript:getAppQrcode(" + JSONObject.quote(content).replace("%", "%25") + ")");

                } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                    baseView.showToast("解析二维码失败");
                }
                break;
            case CODE_CHOOSER_IMAGE:
                // With no pending callback the chooser result is ignored; this guard also ensures
                // that one of the two is set in the branches below.
                if (valueCall == null && filePathCall == null)return;
                // On OK with data, valueCall receives getData(). filePathCall receives the clip
                // items, but a non-null getDataString replaces them with a single URI, so with
                // both present only the data string is returned. On OK without data, the result
                // counts as a camera shot and imageUri is returned.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri result = data.getData();
                        if(valueCall != null){
                            valueCall.onReceiveValue(result);
                            valueCall = null;
                        }else if(filePathCall != null){
                            String dataString = data.getDataString();
                            ClipData clipData =  data.getClipData();
                            Uri [] results = null;
                            if(clipData != null){
                                results = new  Uri[clipData.getItemCount()];
                                for ( int i = 0 ; i < clipData.getItemCount(); i++){
                                    ClipData.Item item = clipData.getItemAt(i);
                                     results[i] = item.getUri();
                               }
                            }
                            if(dataString != null){
                                results = new  Uri[]{Uri.parse(dataString)};
                            }

                            filePathCall.onReceiveValue(results);
                            filePathCall = null ;
                        }
                    } else if (filePathCall != null) {
                        // 相机拍照，图片已写入imageUri
                        Uri [] results = new  Uri[]{imageUri};
                        filePathCall.onReceiveValue(results);
                        filePathCall = null ;
                    } else {
                        valueCall.onReceiveValue(imageUri);
                        valueCall = null;
                    }

                } else if (resultCode == Activity.RESULT_CANCELED ){
                    if (filePathCall != null) {
                        filePathCall.onReceiveValue(null);
                        filePathCall = null ;
                    } else {
                        valueCall.onReceiveValue(null);
                        valueCall = null;
                    }
                }

                break;
            default:
                break;
        }
        if (data == null) {
            return;
        }
        // A result with no extras or no "pay_result" throws inside this try and is only printed,
        // so results unrelated to the wallet pass through.
        try {
            String str = "";
            /*************************************************
             * 通过Extra获取支付结果
             *************************************************/
            String result = data.getExtras().getString("pay_result");
            /*************************************************
             * 处理银联手机支付控件返回的支付结果
             *************************************************/
            if (result.equalsIgnoreCase("success")) {
                str = "云闪付支付成功";
            } else if (result.equalsIgnoreCase("fail")) {
                str = "云闪付支付失败！";

            } else if (result.equalsIgnoreCase("cancel")) {
                str = "用户取消了云闪付支付";
            }
            Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Delivered on the main thread. Type 1 carries login data whose ut, us and at go to appLogin.
     * Any other type is handled as a payment result by errCode: ERR_OK opens PAY_RETURN for the
     * stored orderId, ERR_COMM reloads with a failure toast, and cancel or any other code reloads
     * with a cancel toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxEvent(WxEvent wxEvent) {
        if (wxEvent.getType() == 1) {
            com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) wxEvent.getData();
            String ut = jsonObject.getString("ut");
            String us = jsonObject.getString("us");
            String at = jsonObject.getString("at");
            String param = "javascript:appLogin('" + ut + "','" + us + "','" + at + "')";
            webView.loadUrl(param);
        } else {
            int resultCode = wxEvent.getErrCode();
            switch (resultCode) {
                case BaseResp.ErrCode.ERR_OK:
                    baseView.showToast("支付成功");
                    baseView.webView().loadUrl(Api.PAY_RETURN + "?isapp=android&order_id=" + orderId);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    baseView.webView().reload();
                    baseView.showToast("支付失败");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                default:
                    baseView.webView().reload();
                    baseView.showToast("支付取消");
                    break;
            }
        }
    }


    /**
     * 定位
     */
    private LocationClient mLocationClient = null;
    /**
     * Latest fix as "longitude,latitude", e.g. "120.1,30.2"; stays empty until the first callback
     * arrives.
     */
    private String addressInfo = "";

    /**
     * Started from requestPermissions once every permission is granted. The client refreshes every
     * 3 * 60 * 1000 = 180000 ms with GPS on, and each fix overwrites addressInfo with its
     * coordinates only. The client is stopped in onDestroy.
     */
    private void location() {
        LocationClientOption option = new LocationClientOption();

        /**
         * 设置定位模式 可选的模式有高精度、仅设备、仅网络。默认为高精度模式
         */
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        /**
         * 可选，默认gcj02，设置返回的定位结果坐标系
         */
        option.setCoorType("bd09ll");

        /**
         * 可选，设置发起定位请求的间隔，int类型，单位ms
         * 如果设置为0，则代表单次定位，即仅定位一次，默认为0
         * 如果设置非0，需设置1000ms以上才有效
         */
        option.setScanSpan(3 * 60 * 1000);

        /**
         * 可选，设置是否收集Crash信息，默认收集，即参数为false
         */
        option.SetIgnoreCacheException(true);

        /**
         * 可选，如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位
         */
        option.setWifiCacheTimeOut(5 * 60 * 1000);

        /**
         * 可选，设置是否需要地址信息。默认需要，即参数为true
         */
        option.setIsNeedAddress(true);

        /**
         * 可选，设置是否使用gps，默认false
         */
        option.setOpenGps(true);

        /**
         * 可选，默认false，设置是否当卫星定位有效时按照1s1次频率输出卫星定位结果
         */
        option.setLocationNotify(false);

        /**
         * 可选，定位SDK内部是一个service，并放到了独立进程。
         * 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
         */
        option.setIgnoreKillProcess(false);
        /**
         * 可选，设置是否需要过滤GPS仿真结果
         * 默认需要，即参数为false
         */
        option.setEnableSimulateGps(false);

        mLocationClient = new LocationClient(context);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                //获取地址信息
                String address = location.getAddrStr();
                //获取省
                String province = location.getProvince();
                //获取市
                String city = location.getCity();
                //获取区县
                String disTrict = location.getDistrict();
                //获取街道信息
                String street = location.getStreet();
                //获取街道号码
                String streetNum = location.getStreetNumber();
                String longitude = String.valueOf(location.getLongitude());
                String latitude = String.valueOf(location.getLatitude());
                addressInfo = longitude + "," + latitude;
            }
        });
        mLocationClient.start();

    }


    class JsCallAndroid {

        /**
         * Replaces the session for push aliases and server posts by updating both the presenter
         * fields and Constants. It then drops any pending poll message before starting a fresh
         * poll.
         */
        @JavascriptInterface
        public void login(String permId, String permKey) {
            JPushInterface.setAlias(context, sequence, permId);
            MainPresenter.this.permId = permId;
            MainPresenter.this.permKey = permKey;
            Constants.setPermId(permId);
            Constants.setPermKey(permKey);
            //设置极光推送别名
            JPushManager.getInstance().setAlias(activity, permId);
            handlerTask.removeMessages(0);
            getIntegralNet();
        }
        /**
         * Clears the stored credentials in Constants and the push alias, stops pending polls,
         * removes all WebView cookies and logs out of QQ. The presenter's own permId and permKey
         * fields keep their values until the next login.
         */
        @JavascriptInterface
        public void logout() {
            JPushInterface.deleteAlias(context, sequence);
            handlerTask.removeMessages(0);
            Constants.setPermId("");
            Constants.setPermKey("");
            // The sync manager is created before use and synced after removal so the cleared
            // cookie state is written out.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            //退出登录
            JPushManager.getInstance().deleteAlias(activity);
            mTencent.logout(context);
        }

        /**
         * Both order entry points only forward the id; installation checks, server calls and
         * result handling live in createWXOrder and createAliPayOrder.
         */
        @JavascriptInterface
        public void setWXOrderId(String orderId) {
            createWXOrder(orderId);
        }

        @JavascriptInterface
        public void setAliOrderId(String orderId) {
            createAliPayOrder(orderId);
        }

        /**
         * Opens the share panel for a web link with title, description and thumbnail, offering QQ,
         * QZone, WeChat and WeChat Moments; only onResult triggers the statistics post.
         */
        @JavascriptInterface
        public void share(String title, String desc, String url, String image) {
            UMImage umImage = new UMImage(context, image);
            UMWeb umWeb = new UMWeb(url);
            umWeb.setTitle(title);
            umWeb.setDescription(desc);
            umWeb.setThumb(umImage);

            ShareAction shareAction = new ShareAction(activity);
            shareAction
                    .withMedia(umWeb)
                    .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            baseView.showToast("分享成功");
                            // 分享成功统计
                            getShareSuccessNet();
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            baseView.showToast("分享失败");
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            baseView.showToast("分享取消");
                        }
                    })
                    .open();
        }

        /**
         * 调用android 手机中的 qq app 实现登录
         */
        @JavascriptInterface
        public void qqLogin() {
            // A fresh listener is stored in mIUiListener because onActivityResult passes that same
            // object to Tencent.onActivityResultData, which delivers the authorization to it.
            mIUiListener = new BaseUiListener();
            mTencent.login(activity, "all", mIUiListener);
        }

        /**
         * 调用android 手机中的 微信 实现登录
         */
        @JavascriptInterface
        public void wxLogin() {
            // Only sends the snsapi_userinfo auth request and handles no reply here; onWxEvent's
            // type-1 branch is where login data reaches the page.
            if (!msgApi.isWXAppInstalled()) {
                baseView.showToast("未安装微信,请先下载");
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            msgApi.sendReq(req);
        }

        /**
         * 扫码
         */
        @JavascriptInterface
        public void scanQRCode() {
            // The scan result comes back through onActivityResult under CODE_QR_CODE.
            Intent intent = new Intent(activity, CaptureActivity.class);
            activity.startActivityForResult(intent, CODE_QR_CODE);
        }

        @JavascriptInterface
        public void openMap(String location, String name, String address) {


            // startActivity throws when no app handles the baidumap: URI, so the catch is the
            // not-installed path. It shows a toast and a dialog whose confirm button opens the map
            // download page in a browser.
            try {
                Intent intent = new Intent();
                intent.setData(Uri
                        .parse("baidumap://map/marker?location=" + location
                                + "&title=" + name
                                + "&content=" + address
                                + "&traffic=on"
                                + "&src=andr.baidu.openAPIdemo"));
                context.startActivity(intent);
            } catch (Exception e) {
                baseView.showToast("百度地图未安装");

                final InquiryDialog inquiryDialog = new InquiryDialog(context);
                inquiryDialog.setMessage("是否下载百度地图？");

                inquiryDialog.setNoOnclickListener("取消", new InquiryDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        inquiryDialog.dismiss();
                    }
                }).setYesOnclickListener("确定", new InquiryDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        Uri uri = Uri.parse("http://map.baidu.com/zt/client/index/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                        inquiryDialog.dismiss();
                    }
                }).show();
            }
        }


        /**
         * @param type      【 type => 0 云闪付
         *                  【 1 微信支付
         *                  【 2 支付宝支付
         * @param payData   支付的回传值
         * @param param_str
         */
        @JavascriptInterface
        public void pay(int type, String payData, String param_str) {

            // type 0, 1 and 2 pick the pay route, and any other type does nothing. Each route
            // reads "appPayRequest" from payData. isRestart and orderId are set before parsing, so
            // they change even when payData is malformed and the JSONException is only printed.
            try {
                MLog.d("支付--->",payData);
                isRestart = true;
                orderId = param_str;
                JSONObject object = new JSONObject(payData);
                switch (type) {
                    case 0:
                        //云闪付
                        payCloudQuickPay(object.getString("appPayRequest"));
                        break;
                    case 1:
                        payWX(object.getString("appPayRequest"));
                        break;
                    case 2:
                        payAliPay(object.getString("appPayRequest"));
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void savePicture(String path) {
            // The file name comes from the local time as yyyyMMddHHmmss, giving "/<14
            // digits>.jpg", so two saves within the same second share one name. Download and save
            // both run inside this call.
            Calendar calendar = new GregorianCalendar();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.getDefault());
            String strCal = format.format(calendar.getTime());
            try {
                Bitmap bitmap = getImage(path);
                String fileName = "/" + strCal + ".jpg";
                saveFile(bitmap, fileName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getLocation() {

            // Reports the literal 定位失败 while no location fix has arrived yet.
            if (addressInfo == null || addressInfo.isEmpty()) {
                return "定位失败";
            }
            return addressInfo;
        }


    }


    /**
     * Qq登录监听器
     */
    private class BaseUiListener implements IUiListener {

        /**
         * First step of QQ sign-in after mTencent.login. The SDK reply JSON supplies openid,
         * access_token and expires_in, which qq_Login uses to look up the unionid.
         */
        @Override
        public void onComplete(Object o) {

            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(o.toString());
            String openId = jsonObject.getString("openid");
            String accessToken = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            qq_Login(accessToken, openId, expires);

        }

        @Override
        public void onError(UiError uiError) {
            baseView.showToast("授权失败");

        }

        @Override
        public void onCancel() {
            baseView.showToast("授权取消");
        }
    }


    /**
     * 支付宝支付结果处理
     */
    class Handler extends android.os.Handler {

        /**
         * Acts only on FLAG_AliPay; PayResult wraps the map from payV2. "9000" opens PAY_RETURN
         * with the stored orderId. "4000" reloads with a failure toast, and "6001" or any other
         * status reloads with a cancel toast.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FLAG_AliPay) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                switch (resultInfo) {
                    case "9000":
                        baseView.showToast("支付成功");
                        baseView.webView().loadUrl(Api.PAY_RETURN + "?isapp=android&order_id=" + orderId);
                        break;
                    case "4000":
                        webView.reload();
                        baseView.showToast("支付失败");
                        break;
                    case "6001":
                        webView.reload();
                        baseView.showToast("取消支付");
                        break;
                    default:
                        webView.reload();
                        baseView.showToast("取消支付");
                        break;
                }
            }

        }

    }

    /**
     * Reloads once on the first restart after pay(), then clears the flag so later restarts leave
     * the page as it is.
     */
    public void onRestart() {

        if (isRestart) {
            webView.reload();
            isRestart = false;
        }

    }

    /**
     * Unregisters from EventBus, cancels pending poll messages and stops the location client if
     * location() ever started it.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        handlerTask.removeCallbacksAndMessages(null);
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }
}
