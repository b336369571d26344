package com.tortatix.jsbridge;

/**
 * 把 native 的处理结果回传给页面
 */
public interface JsResponder {

  void respond(String json);
}
