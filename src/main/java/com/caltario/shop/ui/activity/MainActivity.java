/*
 * Hosts the shop web page and implements MainView as the passive side of MainPresenter. onCreate
 * binds the web view and the status view, builds the presenter, asks it to request permissions and
 * then lets it set up the page. Result, restart and destroy callbacks are forwarded to the
 * presenter, which drives the screen back through the MainView methods.
 */
package com.caltario.shop.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.caltario.shop.R;
import com.caltario.shop.ui.presenter.MainPresenter;
import com.caltario.shop.ui.view.MainView;
import com.tencent.smtt.sdk.WebView;

/**
 * 主窗口：承载商城页面
 */
public class MainActivity extends FragmentActivity implements MainView {

    private WebView webView;
    private View statusView;
    private ProgressDialog loadingDialog;
    private MainPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.web_view);
        statusView = findViewById(R.id.status_view);
        presenter = new MainPresenter(this, this, this);
        presenter.requestPermissions();
        presenter.initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        presenter.onRestart();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public WebView webView() {
        return webView;
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError() {
        // The status view covers the page after a load or network error; hideStatueView hides it
        // again.
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideStatueView() {
        statusView.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingDialog(String msg) {
        // Created once and reused, so later calls only change the message and show it again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        // Guarded because dismissal can be asked for before any dialog was ever shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
