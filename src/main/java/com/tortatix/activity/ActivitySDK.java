/*
 * Public entry point: a lazily created singleton that forwards each ActivityApi call to an
 * ActivityImpl through a dynamic proxy. The proxy passes calls through only after init has
 * succeeded, with init and sdkVersion themselves always passed. Any other call made before init,
 * or after release, is logged and returns null without reaching ActivityImpl. Unchecked exceptions
 * from the implementation reach the caller unwrapped.
 */
package com.tortatix.activity;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.util.Logger2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * {@link ActivityApi} 实现
 * <p>
 * the activity sdk version {@link #sdkVersion()}
 * <p>
 * classes:{@link ActivitySDK.InstanceHolder},{@link ActivitySDK.OnWebCloseListener},
 * {@link ActivitySDK.OnJsActionListener}
 */
public class ActivitySDK implements ActivityApi {

  private ActivityApi mProxy;
  private boolean mInit = false;

  private ActivitySDK() {
    if (mProxy == null) {
      mProxy = getProxy(new ActivityImpl());
    }
  }

  // 未调用init时，除init和sdkVersion外的调用都会被拦截
  private ActivityApi getProxy(final ActivityApi activityApi) {
    return (ActivityApi) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[]{ActivityApi.class}, new InvocationHandler() {
          @Override
          public Object invoke(Object proxy, Method method, Object[] args)
              throws IllegalAccessException, InvocationTargetException {
            // mInit is read on every call, so the gate opens as soon as init sets it and closes
            // again at release.
            if (mInit || method.getName().equals("init") || method.getName()
                .equals("sdkVersion")) {
              // Exceptions thrown by the implementation arrive wrapped in
              // InvocationTargetException. Unchecked causes are unwrapped so the caller sees the
              // original exception.
              try {
                return method.invoke(activityApi, args);
              } catch (InvocationTargetException e) {
                // Example: ActivityImpl.init(null) throws NullPointerException, and the caller
                // receives that NullPointerException rather than InvocationTargetException.
                // Checked causes are rethrown still wrapped.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                  throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                  throw (Error) cause;
                }
                throw e;
              }
            } else {
              Logger2.e("please invoke ActivitySDK#init first!!!");
              return null;
            }
          }
        });
  }

  public static ActivityApi getInstance() {
    return InstanceHolder.instance;
  }

  @Override
  public void init(ActivityConfig activityConfig) {
    Log.d("activitysdk","init");
      mProxy.init(activityConfig);
      // Set only after the implementation's init returns, so a null config that throws leaves the
      // SDK uninitialised.
      mInit = true;
  }

  @Override
  public void nativeToJs(String type, String msg) {
    mProxy.nativeToJs(type, msg);
  }

  @Override
  public void release() {
    mProxy.release();
    // Cleared after release, so every later call except init and sdkVersion is blocked until init
    // runs again.
    mInit = false;
  }

  @Override
  public String sdkVersion() {
    return mProxy.sdkVersion();
  }

  @Override
  public void setUniWebView(WebView uniWebView, WebViewClient client) {
    mProxy.setUniWebView(uniWebView, client);
  }

  @Override
  public void showWMWebViewWithUrl(Activity activity, String url) {
    mProxy.showWMWebViewWithUrl(activity, url);
  }

  public interface OnJsActionListener {
    /**
     * @param action 方法名
     * @param cb     回调
     */
    void onJsAction(String action, ResultCallBack cb);
  }

  public interface OnWebCloseListener {
    /**
     * web关闭回调
     */
    void onWebClose();
  }

  /**
   * The holder class is loaded, and the singleton built, on the first getInstance call; JVM class
   * initialisation makes that creation happen once.
   */
  private static class InstanceHolder {

    // static inner class single instance
    private static ActivityApi instance = new ActivitySDK();
  }
}
