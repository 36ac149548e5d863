/*
 * Base for presenters: attachView stores the view, and subclasses then read it through baseView or
 * getBaseView.
 */
package com.caltario.shop.base;

/**
 * Presenter基类，持有它所服务的View
 */
public class BasePresenter<V> {

    protected V baseView;

    public void attachView(V baseView) {
        this.baseView = baseView;
    }

    public V getBaseView() {
        return baseView;
    }
}
