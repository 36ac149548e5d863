/*
 * Contract through which MainPresenter drives the main screen: the web view, toasts, the error
 * status view and a loading dialog.
 */
package com.caltario.shop.ui.view;

import com.tencent.smtt.sdk.WebView;

/**
 * 主窗口
 */
public interface MainView {

    WebView webView();

    void showToast(String msg);

    void showError();

    void hideStatueView();

    void showLoadingDialog(String msg);

    void dismissLoadingDialog();
}
