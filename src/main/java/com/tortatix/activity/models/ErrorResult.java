/*
 * Immutable code and message pair that toJson writes with Gson as {"code":...,"msg":...} for the
 * page.
 */
package com.tortatix.activity.models;

import com.google.gson.Gson;

/**
 * 返回给页面的结果码和信息
 */
public class ErrorResult {

  private final int code;
  private final String msg;

  public ErrorResult(int code, String msg) {
    this.code = code;
    this.msg = msg;
  }

  public String toJson() {
    return new Gson().toJson(this);
  }
}
