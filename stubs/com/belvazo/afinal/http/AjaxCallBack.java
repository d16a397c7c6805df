package com.belvazo.afinal.http;

/**
 * Replacement for the afinal HTTP library's callback: called on the main thread.
 */
public abstract class AjaxCallBack<T> {

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable t, int errorNo, String strMsg);
}
