/*
 * Static holder for the signing info and action listener that BaseBridge.init fills and every
 * bridge shares.
 */
package com.tortatix.activity.jsbridge;

import com.tortatix.activity.ActivitySDK;

import java.util.Map;

/**
 * 桥接所需的配置，在 {@link BaseBridge#init} 时从 ActivityConfig 中取得
 */
final class BridgeConfig {

  static Map<String, String> mSignatureInfo;
  static ActivitySDK.OnJsActionListener mOnJsActionListener;

  private BridgeConfig() {
  }
}
