/*
 * Adapts the OperateCenter SDK to the OneSDK channel framework: init, login, payment, exit, logout
 * and lifecycle calls from the base class map to SDK calls, and SDK results come back through this
 * class's listener methods and the helper listeners. Login runs in two stages: first the SDK
 * login, then a OneSDK login with the SDK user's uid and state token. loginCallback and
 * payCallback are stored when a request starts and read when the SDK answers, so a newer request
 * replaces the earlier callback. Init settings come from the map that ChannelConfigReader builds.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.brimemex.onesdk.onesdkcommon.params.LoginParams;
import com.brimemex.onesdk.onesdkcommon.params.OrderParams;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.framework.IChannelInit;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogout;
import com.brimemex.onesdk.onesdkcore.framework.IChannelPay;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevConfig;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;
import com.brimemex.onesdk.onesdkcore.util.ToastUtil;

import java.util.HashMap;

public final class OneSDKChannel extends OneSDKChannelBase implements OperateCenter.OnLoginFinishedListener,
        OperateCenter.OnRechargeFinishedListener {

    private OperateCenter operateCenter = OperateCenter.getInstance();
    /**
     * Package-private so ChannelInitListener and LoginListener can read it; onLoginImpl sets it,
     * and it stays null until the first login.
     */
    IChannelLogin loginCallback;
    /**
     * Set by onPayImpl and read by onRechargeFinished.
     */
    private IChannelPay payCallback;
    private OperateCenterConfig operateCenterConfig;

	/**
	 * Synchronized lazy getter that fetches the singleton again whenever the field is null; every
	 * SDK call in this class goes through it.
	 */
	private synchronized OperateCenter getOperateCenter() {
		if (operateCenter == null) {
			operateCenter = OperateCenter.getInstance();
		}
		return operateCenter;
	}

	@Override
	public final OneSDKDevConfig initOneSDKDevEnv() {
		// Fixes the network and locale modes to the mainland online settings; nothing here depends
		// on config.
		return new OneSDKDevConfig.Builder(DownloadParams.NetMode.MAINLAND_ONLINE)
				.localeMode(OneSDKLocalConfig.LocaleMode.MAINLAND).build();
	}

	@Override
	public final void onInitImpl(IChannelInit initCallback) {

        // Expected to hold the four keys ChannelConfigReader writes; a missing key makes get
        // return null, and the chained getIntValue then throws before any SDK call.
        HashMap<String, Param> initParams = getInitConfig();

        OperateCenterConfig.PopLogoStyle popLogoStyle;
        //悬浮窗样式
        int logoInt = initParams.get("popLogoStyle").getIntValue();
        // Values 0 to 3 pick styles one to four; any other value, e.g. 7 or -1, falls back to
        // style one, so an out-of-range config still initialises.
        switch (logoInt){
            case 0:popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE; break;
            case 1:popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_TWO; break;
            case 2:popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_THREE; break;
            case 3:popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_FOUR; break;
            default:popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE;break;
        }
        OperateCenterConfig.PopWinPosition popWinPosition;
        //悬浮窗位置
        int positionInt = initParams.get("popWinPosition").getIntValue();
        // 0 is left, 1 right, 2 top and 3 bottom; any other value, e.g. 5, falls back to left, the
        // same as 0.
        switch (positionInt){
            case 0: popWinPosition = OperateCenterConfig.PopWinPosition.POS_LEFT; break;
            case 1: popWinPosition = OperateCenterConfig.PopWinPosition.POS_RIGHT; break;
            case 2: popWinPosition = OperateCenterConfig.PopWinPosition.POS_TOP; break;
            case 3: popWinPosition = OperateCenterConfig.PopWinPosition.POS_BOTTOM; break;
            default:popWinPosition = OperateCenterConfig.PopWinPosition.POS_LEFT; break;
        }
		// Debug and excess recharge are switched off, and orientation is passed through as the raw
		// integer from config.
		operateCenterConfig = new OperateCenterConfig.Builder(this.getActivity())
                .setDebugEnabled(false) //是否开启debug
				.setOrientation(initParams.get("orientation").getIntValue())
                .setPopLogoStyle(popLogoStyle)
                .setPopWinPosition(popWinPosition)
                .setSupportExcess(false) //是否支持超额充值
                .setGameKey(initParams.get("gameKey_4399").getStringValue()) //设置gameKey
                .build();
        // The config is installed before init, so the SDK starts with the game key and
        // float-window settings; init answers asynchronously through ChannelInitListener, which
        // reports to initCallback.
        getOperateCenter().setConfig(operateCenterConfig);
		getOperateCenter().init(this.getActivity(), new ChannelInitListener(this, initCallback));
        // Excess recharge is disabled on the instance as well as in the config built above.
        getOperateCenter().setSupportExcess(false); //超额充值 false
	}

	@Override
	public final void onLoginImpl(IChannelLogin channelLogin) {
        // Stored before login starts because onLoginFinished and later account switches read it
        // when the SDK calls back; a second login replaces it.
        loginCallback = channelLogin;
        // Passing this registers onLoginFinished as the result listener.
        getOperateCenter().login(getActivity(), this);
	}

    @Override
    public final BaseOrderParams onPayInit(OneSDKOrderParams oneSDKOrderParams) {
        // Fields are copied into channel order params as they are; the price stays in cents.
        return new OrderParams(oneSDKOrderParams);
    }

    @Override
    public final void onPayImpl(OneSDKOrderParams oneSDKOrderParams, String extra, IChannelPay channelPay) {
        payCallback = channelPay;
        // Price is in cents: 600 passes the check and is sent as 6, while 650 fails, so only a
        // toast is shown and recharge is not called.
        int price = oneSDKOrderParams.getPrice();
        //4399以元为单位，因此金额必须是100分的整数倍
        if(price % 100 == 0){
            // The order id comes from the base class's getOneSDKOrderId, not from the order
            // params; this class is the listener, so the result arrives in onRechargeFinished.
            getOperateCenter().recharge(this.getActivity(),(int)(price / 100), this.getOneSDKOrderId(), oneSDKOrderParams.getProductName(), this);
        }else {
            ToastUtil.makeToast(this.getActivity(), "4399以元为单位，因此金额必须是100分的整数倍");
        }
	}

	@Override
	public final void onLogoutImpl(IChannelLogout logoutCallback) {
		getOperateCenter().logout();
	}

	@Override
	public final int getChannelId() {
		return 23;
	}

	@Override
	public final String getChannelName() {
		return "4399";
	}

	@Override
	public final ConfigReader getConfigReader() {
		// A new reader bound to the current activity is created on each call.
		return new ChannelConfigReader(this.getActivity());
	}

	/**
	 * @return 返回渠道SDK 版本号
	 */
	public final String getChannelVersion() {
		return "4.3.4";
	}

	/**
	 * 可在此接口里上传给渠道所要求上传的id，在OneSDK 结束后再调用渠道sdk 方法结束
	 */
	@Override
	protected final void submitCreateRoleUserinfo(OneSDKUserInfo userinfo, final IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.submitCreateRoleUserinfo(userinfo, completeCallback);
	}

	/**
	 * 可在此接口里上传给渠道所要求上传的id，在OneSDK 结束后再调用渠道sdk 方法结束
	 */
	@Override
	protected final void submitEnterServerUserinfo(OneSDKUserInfo userinfo, final IOneSDKAPICallback.ICompleteCallback completeCallback) {
        // The zone id is turned into a string for the SDK before the base class handles the same
        // user info, e.g. zone 12 becomes "12".
        getOperateCenter().setServer(userinfo.getZoneId()+"");
		super.submitEnterServerUserinfo(userinfo, completeCallback);
	}

	/**
	 * 可在此接口里上传给渠道所要求上传的id，在OneSDK 结束后再调用渠道sdk 方法结束
	 */
	@Override
	protected final void submitLevelUpUserinfo(OneSDKUserInfo userinfo, final IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.submitLevelUpUserinfo(userinfo, completeCallback);
	}

	/**
	 * 可在此接口里上传给渠道所要求上传的id，在OneSDK 结束后再调用渠道sdk 方法结束
	 */
	@Override
	protected final void submitExitServerUserinfo(OneSDKUserInfo userinfo, final IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.submitExitServerUserinfo(userinfo, completeCallback);
	}

	/**
	 * 渠道退出可在OnBackPressed 或者OnKeyDown 方法里调用，在OneSDKChannel方法调用前调用其他的需要在sdk 内部委托的其他方法
	 */
	public final boolean onKeyDown(int keyCode, KeyEvent event, final IOneSDKAPICallback.IExitCallback exitCallback) {
		boolean isInterrupt = false;
		// Only the back key is consumed: it opens the SDK's quit dialog, whose answer goes to
		// QuitListener, and true is returned to report the event as handled; other keys return
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            getOperateCenter().shouldQuitGame(this.getActivity(), new QuitListener(this, exitCallback));
			isInterrupt = true;
		}
		return isInterrupt;
	}

	/**
	 * OneSDK打开悬浮窗时调用的接口
	 */
	@Override
	protected final void showFloatViewImpl() {
		// Only logs; the float window's look and position are set once at init from popLogoStyle
		// and popWinPosition.
		LogUtil.d("OneSDKChannel", "showFloatViewImpl");
	}

	/**
	 * OneSDK暂停悬浮窗时调用的接口
	 */
	@Override
	protected final void dismissFloatViewImpl() {
		LogUtil.d("OneSDKChannel", "dismissFloatViewImpl");
	}

	/**
	 * OneSDK关闭悬浮窗时调用的接口
	 */
	@Override
	protected final void destroyFloatViewImpl() {
		LogUtil.d("OneSDKChannel", "destroyFloatViewImpl");
	}
	
	@Override
	public final void onRelease(IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.onRelease(completeCallback);
		LogUtil.d("OneSDKChannel", "onRelease");
	}

	@Override
	public final void onCreate(IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.onCreate(completeCallback);
		LogUtil.d("OneSDKChannel", "onCreate");
	}

	@Override
	public final void onStart(IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.onStart(completeCallback);
		LogUtil.d("OneSDKChannel", "onStart");
	}

	@Override
	public final void onRestart(IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.onRestart(completeCallback);
		LogUtil.d("OneSDKChannel", "onRestart");
	}

	@Override
	public final void onResume(IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.onResume(completeCallback);
		LogUtil.d("OneSDKChannel", "onResume");
	}

	@Override
	public final void onPause(IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.onPause(completeCallback);
		LogUtil.d("OneSDKChannel", "onPause");
	}

	@Override
	public final void onStop(IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.onStop(completeCallback);
		LogUtil.d("OneSDKChannel", "onStop");
	}

	@Override
	public final void onSaveInstanceState(Bundle outState, IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.onSaveInstanceState(outState, completeCallback);
		LogUtil.d("OneSDKChannel", "onSaveInstanceState");
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.onRestoreInstanceState(savedInstanceState, completeCallback);
		LogUtil.d("OneSDKChannel", "onRestoreInstanceState");
	}

	@Override
	public final void onDestroy(IOneSDKAPICallback.ICompleteCallback completeCallback) {
		// The SDK is destroyed before the base class handles destroy, whereas the other lifecycle
		// methods call the base class first and then only log.
		getOperateCenter().destroy();
		super.onDestroy(completeCallback);
		LogUtil.d("OneSDKChannel", "onDestroy");
	}

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback completeCallback) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, completeCallback);
        LogUtil.d("OneSDKChannel", "onRequestPermissionsResult");
    }

    @Override
	public final void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.onNewIntent(intent, completeCallback);
		LogUtil.d("OneSDKChannel", "onNewIntent");
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.onActivityResult(requestCode, resultCode, data, completeCallback);
		LogUtil.d("OneSDKChannel", "onActivityResult");
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig, IOneSDKAPICallback.ICompleteCallback completeCallback) {
		super.onConfigurationChanged(newConfig, completeCallback);
		LogUtil.d("OneSDKChannel", "onConfigurationChanged");
	}

    @Override
    public final void onRechargeFinished(boolean success, int resultCode, String msg) {
        // Uses the payCallback stored by the latest onPayImpl; on failure the SDK's result code
        // and message are forwarded unchanged.
        LogUtil.d("OneSDKChannel","success:"+success);
        if(success){
            LogUtil.d("OneSDKChannel","onRechargeFinished: success");
            payCallback.onOneSDKPayOrderSucceed();
        }else {
            payCallback.onCommonChannelPayFail(resultCode,msg);
        }
    }

    @Override
    public final void onLoginFinished(boolean success, int resultCode, User user) {
        // Without a stored loginCallback the result is only logged.
        if(loginCallback != null){
            if(success){
                // Channel login success is reported first, then loginWithUser starts the OneSDK
                // login, whose outcome reaches the same callback through LoginListener.
                loginCallback.onCommonChannelLoginSucceed();
                loginWithUser(user);
            }else {
                // The message is built from the flag and code, e.g. "success:false resultCode:2".
                loginCallback.onCommonChannelLoginFail(resultCode,"success:"+success + " resultCode:" + resultCode);
            }
        }else {
            LogUtil.d("OneSDKChannel", "iChannelLogin为空，无法回调游戏！");
        }
    }


    /**
     * Shared by onLoginFinished and by account switches in ChannelInitListener: the SDK user's uid
     * and state become the channel uid and token of a OneSDK login, which answers through a new
     * LoginListener.
     */
    final void loginWithUser(User user) {
        final String uid = user.getUid();
        final String token = user.getState();
        LoginParams loginParams = new LoginParams();
        loginParams.setChannelToken(token);
        loginParams.setChannelUid(uid);
        LoginListener loginListener = new LoginListener(this);
        loginOneSDK(this.getActivity(), loginParams, loginListener);
    }

	public final void commonCallFunction(String functionName, String params,
			Class[] functionCallBackMethodParamType,
			OneSDKParam functionCallBackMethodParam,
			IOneSDKListener... oneSDKListeners) {
	}

	/**
	 * Returns false for every function name and params, matching commonCallFunction, whose body is
	 * empty.
	 */
	public final boolean commonIsSupportFunction(String functionName, String params) {
		return false;
	}

}
