/*
 * Exposes one singleton facade whose methods check arguments where needed and then hand each call
 * to one of three implementation objects: one for app setup, one for login, account, payment and
 * sharing, and one for system and lifecycle hooks. Each implementation is created on first use and
 * reused. Every delegating call wraps its implementation in a new java.lang.reflect.Proxy through
 * initProxy. That proxy calls the same method reflectively through forward, which unwraps
 * InvocationTargetException. The facade also keeps float view settings that initAppInfo passes to
 * FloatViewManager just before showing the float view, so the direction, ratio and menu setters
 * must run before initAppInfo to take effect there. Static helpers register local broadcast
 * receivers, and nested listener interfaces carry results back to the game.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.FloatViewType;
import com.evdavan.sdk.platform.GameApp;
import com.evdavan.sdk.platform.GameCommon;
import com.evdavan.sdk.platform.GameSystem;
import com.evdavan.sdk.platform.GameSystemImpl;
import com.evdavan.sdk.platform.PlatformImpl;
import com.evdavan.sdk.platform.GameCommonImpl;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The class implements the three facade interfaces and InvocationHandler; its own invoke method is
 * separate from the handlers that initProxy attaches to the proxies it builds.
 */
public final class EvdavanPlatform implements Proguard, GameApp, GameCommon, GameSystem, InvocationHandler {

	public static final String ACTION_BIND_OR_VERIFY_PHONE_BROADCAST   = "evdavan.intent.action.BIND_OR_VERIFY_PHONE";
	public static final String BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY= "bind_or_verify_phone";
	public static final int BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_BIND_SUCCESS     = 1; //绑定手机结果－－绑定成功
	public static final int BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_SUCCESS   = 2; //验证手机结果－－验证成功
	public static final int BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_FAIL      = 3; //验证手机结果－－验证失败
	public static final String ACTION_PC_LOIGN_SUCCESS_BROADCAST   = "evdavan.intent.action.PCLOIGN_SUCCESS";
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance
	 * that getInstance ever returns.
	 */
	private static final EvdavanPlatform INSTANCE = new EvdavanPlatform();
	/**
	 * These are the values documented for OnInitListener.initFinished: 0 for completed and -1 for
	 * failed initialization.
	 */
	public static final short INIT_SUCCESS = 0;
	public static final short INIT_FAILED  = -1;
	public static final short NORMAL_LOGIN        = 0;//普通登录  
	public static final short EVDAVAN_LOGIN_UNIQUE  = 1;
	public static final short TORTATIX_LOGIN_UNIQUE = 2;
	public static final short WEIXIN_SHARE_TO_FRIEND = 0;//分享到微信好友
	public static final short WEIXIN_SHARE_TO_COMMUNITY = 1;//分享到微信朋友圈 
	public static final short BIND_QQ   = 0;//QQ
	public static final short BIND_SINA = 2;//新浪微博
	
	/**
	 * The target most recently passed to initProxy. Each proxy keeps its own target and does not
	 * read this field.
	 */
	private Object mTarget;
	/**
	 * Filled by getGameAppImpl on first use, so every proxy over app calls forwards to this same
	 * object afterwards.
	 */
	private GameApp mGameAppImpl;
	private GameCommon mGameCommonImpl;
	private GameSystem mGameSystemImpl;
	/**
	 * Held here until initAppInfo passes it to FloatViewManager.configure, so a change made after
	 * initAppInfo does not reach the manager until initAppInfo runs again.
	 */
	private AbstractFloatView.Direction mDirection = AbstractFloatView.Direction.LEFT;
	/**
	 * Passed on as the edge ratio of the float view options, 0.2 unless setDirectionY changes it.
	 */
	private float mDirectionY = 0.2f;
	private boolean mCanAdsorbMove = true; // decide whether the float have method for adsorbing to the edge when is collided with screen
	/**
	 * Recomputed by setFloatViewMenuHorizontal from the two flags below; nothing else in this
	 * class changes it.
	 */
	private short mFloatViewType = FloatViewType.getDefaultFloatViewType();
	/**
	 * Read only inside setFloatViewMenuHorizontal, so setUseSmallFloatView must be called before
	 * it for the small view to affect the chosen type.
	 */
	private boolean mIsUseSmallFloatView;
	private boolean mIsFloatViewMenuHorizontal;

	private EvdavanPlatform(){};

	public static EvdavanPlatform getInstance() {

		return INSTANCE;
	}

	/**
	 * Records the target and builds a proxy bound to that target alone, so a later initProxy call
	 * does not change where it forwards. Only interfaces declared
	 * directly on the target's own class are implemented. If an interface comes only from a
	 * superclass, the caller's cast throws ClassCastException.
	 */
	private Object initProxy(final Object target) {
		
		this.mTarget = target;
		// A new proxy instance is built on every delegating call, using the target's class loader
		// and the interfaces of the target's class.
		Object o = Proxy.newProxyInstance(target.getClass().
							getClassLoader(), target.getClass().getInterfaces(), new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// This uses the captured final parameter rather than mTarget, so the proxy stays
				// bound to the target it was built for.
				return forward(target, method, args);
			}
		});
		return o;
	}

	/**
	 *  Forwards a call to the target most recently passed to initProxy. The proxies initProxy
	 *  builds do not come here; each forwards to its own target.
	 */
	@Override
	public final Object invoke(Object proxy, Method method, final Object[] args) throws Throwable {
		
		// mTarget stays null until initProxy first runs; Method.invoke on an instance method with
		// a null target then throws NullPointerException.
		return forward(mTarget, method, args);
	}

	/**
	 * The method is invoked on the target with the arguments unchanged; a proxy passes null args
	 * for a method with no parameters, and Method.invoke accepts that.
	 */
	private static Object forward(Object target, Method method, Object[] args) throws Throwable {
		// The target's own exception is rethrown, not the InvocationTargetException wrapping it.
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
	
	/**
	 * After the first call, this returns the same PlatformImpl every time; getGameSystemImpl and
	 * getGameCommonImpl below follow the same pattern.
	 */
	private GameApp getGameAppImpl() {
		
		if (mGameAppImpl == null) {
			
			mGameAppImpl = new PlatformImpl();
		}
		return mGameAppImpl;
	}

	private GameSystem getGameSystemImpl() {
		
		if (mGameSystemImpl == null) {
			
			mGameSystemImpl = new GameSystemImpl();
		}
		return mGameSystemImpl;
	}
	
	private GameCommon getGameCommonImpl() {
		
		if (mGameCommonImpl == null) {
			
			mGameCommonImpl = new GameCommonImpl();
		}
		return mGameCommonImpl;
	}
	

	/**
	 *  1.产生proxy实例;2.通过proxy调用对应实现方法.
	 */
	@Override
	public final void init(Context context, OnInitListener l) {
		
		// Both checks run before getGameAppImpl, so a bad argument fails without creating the app
		// implementation.
		if (context == null || l == null) {
			throw new IllegalArgumentException("Context and OnInitListener and currentActivity all can't be null！");
		}
		
		// An application or service context is rejected; only an Activity passes.
		if (!(context instanceof Activity)) {
			throw new IllegalArgumentException("Context should be instance of Activity！");
		}
		
		// The cast works only if GameApp is declared directly on PlatformImpl's class, for the
		// reason given on initProxy.
		GameApp gameApp = (GameApp) initProxy(getGameAppImpl());
		gameApp.init(context, l);
	}
	
	/**
	 *  1.产生proxy实例;2.通过proxy调用对应实现方法.
	 */
	@Override
	public final void initAppInfo(Activity context, int aid, String appKey) {
		
		// Unlike init, nothing is checked here, so the arguments reach the implementation
		// unchanged.
		GameApp gameApp = (GameApp) initProxy(getGameAppImpl());
		gameApp.initAppInfo(context, aid, appKey);
		// Order matters: configure runs before showFloatView, which builds its options from the
		// manager's fields, so values set earlier through setDirection, setDirectionY and
		// setFloatViewMenuHorizontal are the ones applied.
		FloatViewManager.getInstance().configure(mDirection, mDirectionY, mCanAdsorbMove, mFloatViewType);
		FloatViewManager.getInstance().showFloatView();
	}
	
	@Override
	public final int getChannelId(Context context) {
		
		GameApp gameApp = (GameApp) initProxy(getGameAppImpl());
		return gameApp.getChannelId(context);
	}

	/**
	 * Both this method and getLoginStatus are synchronized on the singleton, so they never run at
	 * the same time; the other delegating methods take no lock.
	 */
	@Override
	public final synchronized Account getCurrentAccount(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		return gameCommon.getCurrentAccount(context);
	}

	@Override
	public final synchronized int getLoginStatus(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		return gameCommon.getLoginStatus(context);
	}

	@Override
	public final void setLoginListener(OnLoginListener l) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.setLoginListener(l);
	}
	
	/**
	 * 账号注册成功监听器
	 */
	@Override
	public final void setOnRegisterSuccessListener(OnRegisterSuccessListener l) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.setOnRegisterSuccessListener(l);
	}

	/**
	 * The four loginForGame overloads differ only in whether a listener and an autoLogin flag are
	 * passed, and each forwards to the matching overload on the implementation.
	 */
	@Override
	public final void loginForGame(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.loginForGame(context);
	}

	@Override
	public final void loginForGame(Context context, boolean autoLogin) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.loginForGame(context, autoLogin);
	}

	@Override
	public final void loginForGame(Context context, OnLoginListener l) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.loginForGame(context, l);
	}

	@Override
	public final void loginForGame(Context context, OnLoginListener l, boolean autoLogin) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.loginForGame(context, l, autoLogin);
	}

	@Override
	public final void logoutAccount(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.logoutAccount(context);
	}

	@Override
	public final void startAccountHome(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.startAccountHome(context);
	}

	@Override
	public final void startAccountForum(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.startAccountForum(context);
	}

	@Override
	public final void startCustomerForum(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.startCustomerForum(context);
	}

	@Override
	public final void startCustomer(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.startCustomer(context);
	}

	/**
	 * The order and listener go straight to the implementation, and nothing is checked before
	 * delegation.
	 */
	@Override
	public final void payment(Context context, EvdavanOrder order,OnPayProcessListener l) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.payment(context, order, l);
	}
	
	@Override
	public final void openPolicyOnWebView(Context activity, String url) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.openPolicyOnWebView(activity, url);
	}
	
	/**
	 * 游戏中触发分享操作,此接口用于打开分享的网页
	 * @param context 
	 * @param title 分享的标题
	 * @param shareUrl WEB分享链接地址
	 * @param content 游戏需分享的内容简介
	 * @param pictureLinkUrl 分享的图片的URL
	 * @param localPicturePath 本地图片路径
	 */
	@Override
	public final void openPickerToShare(Context context, String title,String shareUrl, String content, String pictureLinkUrl,String localPicturePath, OnShareListener l) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.openPickerToShare(context, title, shareUrl, content, pictureLinkUrl, localPicturePath, l);
	}

	@Override
	public final void shareToSinaWeibo(Context context, String content, String localPicturePath) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.shareToSinaWeibo(context, content, localPicturePath);
	}

	@Override
	public final void shareToSinaWeibo(Context context, String content, String localPicturePath, OnShareListener l) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.shareToSinaWeibo(context, content, localPicturePath, l);
	}
	
	@Override
	public final void initWeixin(Context context, String appId) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.initWeixin(context, appId);
	}
	
	/**
	 * 分享到微信好友
	 * @param shareUrl        分享地址
	 * @param title           分享标题
	 * @param content         分享的内容；
	 * @param pictureUrl      分享的图片
	 */
	@Override
	public final void shareToWeixinFriend(Context context, String shareUrl, String title, String content, String pictureUrl) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.shareToWeixinFriend(context, shareUrl, title, content, pictureUrl);
	}
	
	/**
	 * 分享到朋友圈，分别对应朋友圈分享的参数
	 */
	@Override
	public final void shareToWeixinCommunity(Context context, String shareUrl, String title, String content, String pictureUrl) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.shareToWeixinCommunity(context, shareUrl, title, content, pictureUrl);
		
	}
	
	/**
	 * 打开完美登录界面
	 * @param context
	 */
	@Override
	public final void doTortatixLogin(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.doTortatixLogin(context);
	}
	
	/**
	 * 完美登录
	 * @param context
	 */
	@Override
	public final void doTortatixLogin(Context context,OnLoginListener ol) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.doTortatixLogin(context, ol);
	}
	
	/**
	 * 老虎登录
	 * @param context
	 */
	@Override
	public final void doEvdavanLogin(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.doEvdavanLogin(context);
	}
	
	/**
	 * @param context
	 * @param l login listener
	 */
	@Override
	public final void doEvdavanLogin(Context context,OnLoginListener l) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.doEvdavanLogin(context, l);
	}
	
	/**
	 * this method is used for the game to get a valid 
	 * login account.
	 */
	@Override
	public final void getValidAccount(Context context, OnValidAccountListener l) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.getValidAccount(context, l);
	}
	
	/**
	 * 生成外部注册链接
	 * @param context
	 * @return
	 */
	@Override
	public final String getExternalInviteUrl(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		return gameCommon.getExternalInviteUrl(context);
	}
	
	/**
	 * @param context
	 * @return true查询结果已经手机绑定, false查询结果为未绑定手机
	 */
	@Override
	public final boolean isHasBindCellphone(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		return gameCommon.isHasBindCellphone(context);
	}
	
	/**
	 * @param context
	 * @return true查询结果已经邮箱绑定, false查询结果为未绑定邮箱
	 */
	@Override
	public final boolean isHasBindEmail(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		return gameCommon.isHasBindEmail(context);
	}

	/**
	 * @param context
	 * @return true查询结果已经实名认证, false查询结果为未实名认证
	 */
	@Override
	public final boolean isHasIdentification(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		return gameCommon.isHasIdentification(context);
	}
	
	/**
	 * 实名认证
	 * @param context
	 */
	@Override
	public final void identification(Context context,OnIdentificationListener ol) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.identification(context, ol);
	}

	/**
	 * 游戏验证手机接口
	 * @param context
	 */
	@Override
	public final void verifyPhoneState(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.verifyPhoneState(context);
	}
	
	/**
	 * This goes to NetworkUtil directly rather than through a proxy, and it touches no field of
	 * this class.
	 */
	public final void setOpenWifiPowerLock(Context context, boolean enabled) {
		NetworkUtil.getInstance(context).setWifiPowerLockEnabled(enabled);
	}
	
	public final AbstractFloatView.Direction getDirection() {
		return mDirection;
	}

	/**
	 * The value is only stored; FloatViewManager receives it the next time initAppInfo runs.
	 */
	public final void setDirection(AbstractFloatView.Direction direction) {
		this.mDirection = direction;
	}

	public final float getDirectionY() {
		return mDirectionY;
	}

	public final void setDirectionY(float directionY) {
		this.mDirectionY = directionY;
	}
	
	public final void setCanAdsorbMove(boolean canAdsorbMove) {
		
		this.mCanAdsorbMove = canAdsorbMove;
		
		// 同步到悬浮窗配置
		FloatViewManager.getInstance().setCanAdsorbMove(canAdsorbMove);
	}
	
	public final boolean getCanAdsorbMove() {
		return mCanAdsorbMove;
	}
	
	/**
	 * The value is only stored; the float view type changes the next time
	 * setFloatViewMenuHorizontal runs.
	 */
	public final void setUseSmallFloatView(boolean value) {
		
		this.mIsUseSmallFloatView = value;
	}
	
	public final void setFloatViewMenuHorizontal(Context context, boolean value) {
		
		// The context is used only for the toast, but a null context is rejected on every call,
		// even when no toast would be shown.
		if(context == null) {
			throw new IllegalArgumentException(" Context can't be null ! ");
		}
		this.mIsFloatViewMenuHorizontal = value;
		
		// Worked cases: small view with a horizontal menu gives type 3 and a not-supported toast;
		// small view with a vertical menu gives 3 with no toast; the normal view gives 1 when
		// horizontal and 2 otherwise.
		if(mIsUseSmallFloatView) {
			this.mFloatViewType = 3;
			if (mIsFloatViewMenuHorizontal) {
				
				ToastUtil.show(context, ResourceHelper.getString(context,"lib_EvdavanPlatform_not_support"));
			}
		}else {
			int type = mIsFloatViewMenuHorizontal ? 1 : 2;
			this.mFloatViewType = (short) type;
		}
	}
	
	@Override
	public final void setHideFloatView(Activity activity,String mark,boolean isHide) {
		
		// The GameSystem calls below follow the same proxy-and-forward path as the GameCommon ones
		// above.
		GameSystem gameSystem = (GameSystem) initProxy(getGameSystemImpl());
		gameSystem.setHideFloatView(activity, mark, isHide);
	}
	
    /**
     * 设置全屏方法
     * @param context
     * @param enabled 是否全屏
     */
	@Override
	public final void setFullScreen(Context context,boolean enabled) {
		
		GameSystem gameSystem = (GameSystem) initProxy(getGameSystemImpl());
		gameSystem.setFullScreen(context,enabled);
	}
	
	/**
     * <p>方法描述：判断当前是否全屏 </p>
     * @param context
     * @return true 是全屏  false 不是全屏;
     */
	@Override
	public final boolean isFullScreen(Context context) {
		
		GameSystem gameSystem = (GameSystem) initProxy(getGameSystemImpl());
		return gameSystem.isFullScreen(context);
	}

	/**
	 *  Enables or disables debug logging.
	 */
	@Override
	public final void setDebugMode(Context context,boolean isDebug) {
		
		GameSystem gameSystem = (GameSystem) initProxy(getGameSystemImpl());
		gameSystem.setDebugMode(context, isDebug);
	}
	
	/**
	 * be called under the onCreate() method
	 */
	@Override
	public final void onCreate(String mark) {
		
		GameSystem gameSystem = (GameSystem) initProxy(getGameSystemImpl());
		gameSystem.onCreate(mark);
	}
	
	/**
	 * be called under the onResume() method
	 */
	@Override
	public final void onResume(Activity activity,String mark) {
		
		GameSystem gameSystem = (GameSystem) initProxy(getGameSystemImpl());
		gameSystem.onResume(activity, mark);
	}
	
	/**
	 * be called under the onPause() method
	 */
	@Override
	public final void onPause(Activity activity,String mark) {
		
		GameSystem gameSystem = (GameSystem) initProxy(getGameSystemImpl());
		gameSystem.onPause(activity, mark);
	}

	/**
	 * be called under the onAttachedToWindow() method
	 */
	@Override
	public final void onAttachedToWindow(Activity activity,String mark) {
		
		GameSystem gameSystem = (GameSystem) initProxy(getGameSystemImpl());
		gameSystem.onAttachedToWindow(activity,mark);
	}
	
	/**
	 * be called under the onDestroy() method
	 */
	@Override
	public final void onDestroy(String mark) {
		
		GameSystem gameSystem = (GameSystem) initProxy(getGameSystemImpl());
		gameSystem.onDestroy(mark);
	}
	
	/**
	 * get the device ID
	 */
	@Override
	public final String getDeviceId(Context context) {
		
		GameSystem gameSystem = (GameSystem) initProxy(getGameSystemImpl());
		return gameSystem.getDeviceId(context);
	}

	@Override
	public final void hidePersonChargeInfo(Context context, boolean hidePersonChargeInfo) {
		
		GameSystem gameSystem = (GameSystem) initProxy(getGameSystemImpl());
		gameSystem.hidePersonChargeInfo(context, hidePersonChargeInfo);
	}

	@Override
	public final boolean isHidePersonChargeInfo(Context context) {
		
		GameSystem gameSystem = (GameSystem) initProxy(getGameSystemImpl());
		return gameSystem.isHidePersonChargeInfo(context);
	}

	@Override
	public final boolean isCurrentAccountTemporary(Context context) {
		
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		return gameCommon.isCurrentAccountTemporary(context);
	}

	/**
	 * 绑定手机操作
	 * @param context
	 */
	@Override
	public final void startBindOrChangeBindPhone(Context context) {
		
		// Like setRoleAndServer, this checks its argument before delegating, which most delegating
		// methods do not do.
		if (context == null) {
			throw new IllegalArgumentException("Context can't be null!");
		}
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.startBindOrChangeBindPhone(context);
	}

	/**
	 * 同步角色和服务器
	 */
	@Override
	public final void setRoleAndServer(Context context, String roleId, String roleName,int serverId, String serverName) {

		// serverId is not checked; the call fails before delegation whenever StringUtil.isEmpty
		// reports roleId, roleName or serverName as empty.
		if (context == null || StringUtil.isEmpty(roleId)
				|| StringUtil.isEmpty(roleName)|| StringUtil.isEmpty(serverName)) {
			throw new IllegalArgumentException("Role and server info can't be null!");
		}
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.setRoleAndServer(context, roleId, roleName, serverId, serverName);
	}
	
	@Override
	public final void startScanCode(Context context) {
		GameCommon gameCommon = (GameCommon) initProxy(getGameCommonImpl());
		gameCommon.startScanCode(context);
	}

	public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver, String[] action) {
		// The filter is built before the empty check, but if no actions are given the method
		// returns without registering anything.
		IntentFilter filter = new IntentFilter();
		if (action == null || action.length == 0) {
			return;
		}
		for (String item : action) {
			// Empty entries are skipped; if every entry is empty, the receiver is still
			// registered, but with a filter that has no action, so no broadcast is delivered to
			// it.
			if (!StringUtil.isEmpty(item)) {
				filter.addAction(item);
			}
		}
		// LocalBroadcastManager delivers only within this app process; to remove the receiver,
		// pass the same instance to unRegisterReceiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
	}

	public static void unRegisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * 登录结果监听器
	 */
	public interface OnLoginListener {
		
		public void finishLoginProgress(int errorCode);
	}

	
	public interface OnInitListener {
		
		/**
		 * @param state 
		 * {
		 *   1.{0,INIT_SUCCESS}--> completed initialization
		 *   2.{-1,INIT_FAILED }--> >uninitialized,
		 * } 
		 */
		public void initFinished(int state);

	}
	
	/**
	 * 支付回调监听器
	 */
	public interface OnPayProcessListener {
		
		public void finishPayProcess(int data);
	}
	
	/**
	 * 分享回调结果监听器
	 */
	public interface OnShareListener {
		
		public void onShareCallBack(int errorCode);
	}
	
	/**
	 * 绑定回调监听器
	 */
	public interface OnAccountListener {
		
		public void onCallBack(int bindCode);
	}
	
	/**
	 * 注册成功监听
	 */
	public interface OnRegisterSuccessListener {
		
		/**
		* @param type 注册类型
		* @param isAtuoLoginComplete 是否已完成自动登录
		*/
		public void onRegisterSucceeded(short type, boolean isAtuoLoginComplete);
	}
	
	public interface OnValidAccountListener {
		
		public void onValidAccount(Account accout);
	}
	
	public interface OnIdentificationListener {
		
		public void identificationFinished();
	}
}
