package com.tortatix.activity.callback;

/**
 * 游戏处理完 js 方法后的回调
 */
public interface ResultCallBack {

  /**
   * @param result 返回给页面的结果
   */
  void onResult(String result);
}
