/*
 * Hosts the Unity game and forwards each Android lifecycle, window, saved-state, intent,
 * activity-result, configuration and permission event to the OneSDK API after the superclass
 * handles it; each completion callback only logs. onCreate must run first: it sets up the OneSDK
 * manager before any getOneSDKAPI call, measures the top screen inset through one of two notch
 * libraries into static fields of RogueOneSDK, registers this activity there and starts that SDK
 * with an id and key. Key presses go to the SDK, whose exit callback either shows a local confirm
 * dialog or finishes the activity directly.
 */
package com.brimemex.roguelib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.unity3d.player.UnityPlayerActivity;
import com.tortatix.activity.ActivitySDK;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;
import com.wcl.notchfit.utils.SizeUtils;

import java.lang.reflect.Method;

import notchtools.geek.com.notchtools.NotchTools;

public class RogueOneSDKActivity extends UnityPlayerActivity {

	/**
	 * Set to this in onCreate and read only by the exit dialog in onKeyDown, as the dialog
	 * builder's context.
	 */
	private RogueOneSDKActivity mContext;
	public static final String TAG = "RougeOneSDK";
	/**
	 * Used by InitSDK when the onesdk.appId system property is unset or cannot be parsed as an
	 * integer, since Integer.getInteger falls back to this default in both cases.
	 */
	public final static int appID = 0;
	public final static String appKey = "YOUR_APP_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.util.Log.d("PRE_ONE_SDK", "onCreate");
		// This call comes before the first getOneSDKAPI call in the class, and every other
		// override here reaches the API through the same manager.
		OneSDKManagerAPI.INSTANCE.initOneSDKAPI(this);
		
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onCreate(new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
				android.util.Log.d("ONE_SDK", "onCreate");
			}
		});
		
		mContext = this;  

		// Picks the notch library: NotchFit when the reflective probe below reports support,
		// otherwise NotchTools in full-screen mode that keeps the status bar.
		if (hasNotchInVivo()) {
			Log.d("NotchFit", "fitTranslucent");
			NotchFit.fitTranslucent(this, new OnNotchCallBack() {
				@Override
				public void onNotchReady(NotchProperty notchProperty) {
					Log.d("NotchFit", "fitTranslucent callback" + notchProperty.isNotchEnable());
					// s_notchSize gets the notch height when the notch is enabled, else the status
					// bar height, so a notch of 80 gives 80 and no notch with a 60-high status bar
					// gives 60; s_IsNotch is set true either way.
					int notchSize = 0;
					if (notchProperty.isNotchEnable()) {
						notchSize = notchProperty.getNotchHeight();
					} else {
						notchSize = SizeUtils.getStatusBarHeight(RogueOneSDKActivity.this);
					}
					RogueOneSDK.s_IsNotch = true;
					RogueOneSDK.s_notchSize = notchSize;
				}
			});
		}
        else {
			NotchTools.getFullScreenTools().fullScreenUseStatus(this, new notchtools.geek.com.notchtools.core.OnNotchCallBack(){
				@Override
				public void onNotchPropertyCallback(notchtools.geek.com.notchtools.core.NotchProperty notchPropert) {
					// Takes the top margin NotchTools reports as the inset; like the other branch,
					// it marks s_IsNotch true whenever the callback runs.
					int notchSize = notchPropert.getMarginTop();
					RogueOneSDK.s_IsNotch = true;
					RogueOneSDK.s_notchSize = notchSize;
				}
			});
		}
        
		// The notch fields are written only from the callbacks above, not here; this registers the
		// activity with RogueOneSDK before InitSDK is called.
		RogueOneSDK.SetCurrentActivity(this);
		// The placeholders stand until a run supplies the game's own app id and key.
		RogueOneSDK.InitSDK(Integer.getInteger("onesdk.appId", appID), System.getProperty("onesdk.appKey", appKey));
	}

	// Queries the vendor-specific android.util.FtFeature class via reflection for notch support.
	boolean hasNotchInVivo() {
        // Any failure leaves ret false: the class missing on the device, no matching method, or a
        // null or non-Boolean result is caught by the handler below.
        boolean ret = false;
        try {
            Class FtFeature = getClassLoader().loadClass("android.util.FtFeature");
            Method[] methods = FtFeature.getDeclaredMethods();
            Method get = null;
            if(methods != null){
                for(int i = 0; i< methods.length; i++) {
                    Method method = methods[i];
                    // Takes the first declared method named isFeatureSupport, ignoring case; any
                    // later overload is never considered.
                    if(method != null && method.getName().equalsIgnoreCase("isFeatureSupport")){
                        get = method;
                        break;
                    }
                }

                if(get != null) {
                    // The Class object is passed as the receiver, which reflection ignores when
                    // the method is static; the flag argument is passed as is and the result is
                    // unboxed into ret.
                    ret = (Boolean) get.invoke(FtFeature, 0x00000020);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
	}
	
	@Override
	protected void onStart() {
		// Like every forwarding override below, this calls super first and then the SDK; nothing
		// waits on the SDK's completion callback.
		super.onStart();
        android.util.Log.d("PRE_ONE_SDK", "onStart");
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onStart(new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onStart");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
        android.util.Log.d("PRE_ONE_SDK", "onResume");
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onResume(new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onResume");
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
        android.util.Log.d("PRE_ONE_SDK", "onPause");
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onPause(new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onPause");
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
        android.util.Log.d("PRE_ONE_SDK", "onStop");
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onStop(new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onStop");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        android.util.Log.d("PRE_ONE_SDK", "onDestroy");
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onDestroy(new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onDestroy");
			}
		});

		// After the SDK is told of the destroy, the ActivitySDK singleton is released; this is the
		// only place the class touches it.
		ActivitySDK.getInstance().release();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
        android.util.Log.d("PRE_ONE_SDK", "onRestart");
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRestart(new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onRestart");
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
        android.util.Log.d("PRE_ONE_SDK", "onAttachedToWindow");
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onAttachedToWindow(new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onAttachedToWindow");
			}
		});
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        android.util.Log.d("PRE_ONE_SDK", "onDetachedFromWindow");
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onDetachedFromWindow(new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onDetachedFromWindow");
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        android.util.Log.d("PRE_ONE_SDK", "onSaveInstanceState");
		// The SDK receives the same Bundle after super has filled it, so both write into one
		// outState.
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onSaveInstanceState(outState, new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onSaveInstanceState");
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        android.util.Log.d("PRE_ONE_SDK", "onRestoreInstanceState");
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRestoreInstanceState(savedInstanceState, new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onRestoreInstanceState");
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

        android.util.Log.d("PRE_ONE_SDK", "onConfigurationChanged");
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onConfigurationChanged(newConfig, new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onConfigurationChanged");
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        android.util.Log.d("PRE_ONE_SDK", "onNewIntent");
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onNewIntent(intent, new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onNewIntent");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        android.util.Log.d("PRE_ONE_SDK", "onActivityResult");
		OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onActivityResult(requestCode, resultCode, data, new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onActivityResult");
			}
		});
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // super.onKeyDown is never called, so the SDK's return value alone decides whether the key
        // is consumed, and its exit callback chooses which exit path runs.
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onKeyDown(keyCode, keyEvent, new IOneSDKAPICallback.IExitCallback() {
			@Override
			public void onGameHasExitView() {
				AlertDialog ad;
				ad = new AlertDialog.Builder(RogueOneSDKActivity.this.mContext).create();
				ad.setMessage("退出游戏?");
				ad.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d(TAG, "BUTTON_POSITIVE onClick exit");
                                // finish runs only once onRelease reports completion; if that
                                // callback never fires, the dialog closes but the activity stays
                                // open.
                                OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRelease(new IOneSDKAPICallback.ICompleteCallback() {
                                    @Override
                                    public void onComplete() {
                                        RogueOneSDKActivity.this.finish();
                                    }
                                });
							}
						});
				ad.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d(TAG, "BUTTON_NEGATIVE onClick cancel");
								// Cancelling only closes the dialog; the SDK is not told and the
								// game keeps running.
								dialog.dismiss();
							}
						});
				ad.show();
			}

			@Override
			public void onChannelHasExitView() {
				// On this path the activity finishes at once, with neither the local dialog nor an
				// onRelease call.
				RogueOneSDKActivity.this.finish();
			}
		});
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike the other forwards, no PRE_ONE_SDK log is written before this call.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRequestPermissionsResult(requestCode, permissions, grantResults, new IOneSDKAPICallback.ICompleteCallback() {
			@Override
			public void onComplete() {
                android.util.Log.d("ONE_SDK", "onRequestPermissionsResult");
			}
		});
	}
	
}
