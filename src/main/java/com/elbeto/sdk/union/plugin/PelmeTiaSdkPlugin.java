/*
 * Adapts the aggregate SDK plugin base class to the SYSDK channel SDK by forwarding activity
 * lifecycle calls and turning SYSDK callbacks into the base class's login, logout and pay
 * notifications. Login goes through initChannelSDK, which keeps the caller's chain listener and
 * starts SYSDK init only when needed. The listener registered in onUSDKInit then resumes the
 * chain, and a channel token is verified on a worker thread before the user is stored. onUSDKInit
 * must run before any init or login so that no SYSDK result is lost. The token and the last
 * reported role id and name are kept in fields and reused when building pay orders.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.pelmetia.sdk.core.ConfigInfo;
import com.pelmetia.sdk.core.model.SYOrderInfo;
import com.pelmetia.sdk.core.model.SYRoleInfo;
import com.pelmetia.sdk.core.model.SYUserInfo;
import com.pelmetia.sdk.open.ISdkResultListener;
import com.pelmetia.sdk.open.SYSDK;

import java.util.Hashtable;

import org.json.JSONObject;

public class PelmeTiaSdkPlugin extends AbsSDKPlugin
{
	
	
	/**
	 * Set on the first onResume, so the view tree is searched only once per plugin instance, even
	 * when no WebView was found.
	 */
	private boolean isFinishFindWebView;
	/**
	 * First WebView found in a depth-first walk of the decor view; it stays null if none existed
	 * at the first resume.
	 */
	private WebView mTargetWebView;
	/**
	 * Kept so onDestroy can unregister the same instance that onCreate registered.
	 */
	private ComponentCallbacks mComponentCallbacks;
	
	@Override
	public void onApplicationCreate(Application application) {
		debug("onApplicationCreate");
	}

	/**
	 * Only initChannelSDK moves the state to INIT_ING, and only the SYSDK init callbacks set the
	 * two final states. After INIT_FAIL, the next login starts init again, because only
	 * INIT_SUCCESS and INIT_ING short-circuit.
	 */
	public enum SDKInitState {
		UN_INIT, // 未初始化
		INIT_ING, // 正在初始化
		INIT_SUCCESS, // 初始化成功
		INIT_FAIL // 初始化失败
	}
	
	/**
	 * Filled by onReportRoleInfo and used by pay only when the caller's PayInfo has an empty role
	 * id or name.
	 */
	private String mCacheRoleId; // 缓存的角色id
	private String mCacheRoleName; // 缓存的角色名
	
	public PelmeTiaSdkPlugin(Context context) {
		super(context);
	}

	private SDKInitState mSDKInitState = SDKInitState.UN_INIT;

	/**
	 * Installs the single SYSDK result listener that handles init, login, account switch, logout,
	 * exit, role and pay results.
	 */
	@Override
	public void onUSDKInit() {
		debug("onUSDKInit");
		SYSDK.getInstance().setSdkResultListener(new ISdkResultListener() {

			@Override
			public void onInitSuccess() {
				debug("SYSDK.onInitSuccess");
				// The state is set before the chain listener runs, so a login that arrives later
				// answers immediately from initChannelSDK.
				mSDKInitState = SDKInitState.INIT_SUCCESS;
				if (mOnLoginEventChainListener != null) {
					mOnLoginEventChainListener.onExecute(true, "渠道SDK初始化成功");
				}
			}

			@Override
			public void onInitFailed(String errMsg) {
				debug("SYSDK.onInitFailed->errMsg:" + errMsg);
				mSDKInitState = SDKInitState.INIT_FAIL;
				if (mOnLoginEventChainListener != null) {
					mOnLoginEventChainListener.onExecute(false, "渠道SDK初始化失败->errMsg:" + errMsg);
				}
			}

			@Override
			public void onLoginSuccess(String token) {
				debug("SYSDK.onLoginSuccess");
				// Saved before verification, so pay sends this token as the uid even if the
				// verification then fails.
				mSyToken = token;
				tokenCheck("", token);
			}

			@Override
			public void onLoginCancel() {
				debug("SYSDK.onLoginCancel");
				notifyLoginFailed("登录取消");
			}

			@Override
			public void onLoginFailed(String errMsg) {
				debug("SYSDK.onLoginFailed->errMsg:" + errMsg);
				notifyLoginFailed("登录失败->" + errMsg);
			}

			@Override
			public void onSwitchAccountSuccess(SYUserInfo syUserInfo) {
				debug("SYSDK.onSwitchAccountSuccess" + (syUserInfo != null ? "" : "->SYUserInfo is null"));
				// An account switch first clears the current user and tells the game it was logged
				// out. It then verifies the new token exactly like a fresh login. With no token,
				// the game stays logged out.
				if (isLogin()) {
					debug("聚合SDK清空用户信息（退出登录）");
					setCurrentUser(null);
				}
				if (getOnSdkLogoutListener() != null) {
					debug("SYSDK.onSwitchAccountSuccess->通知游戏登出");
					getOnSdkLogoutListener().onLogout(null);
				} else {
					debug("SYSDK.onSwitchAccountSuccess->getOnSdkLogoutListener() is null");
				}
				if (syUserInfo != null && !TextUtils.isEmpty(syUserInfo.getToken())) {
					mSyToken = syUserInfo.getToken();
					tokenCheck("", syUserInfo.getToken());
				} else {
					debug("SYSDK.onSwitchAccountSuccess->token is null");
				}
			}

			@Override
			public void onSwitchAccountCancel() {
				debug("SYSDK.onSwitchAccountCancel");
			}

			@Override
			public void onSwitchAccountFailed(String errMsg) {
				debug("SYSDK.onSwitchAccountFailed->errMsg:" + errMsg);
			}

			@Override
			public void onLogoutSuccess() {
				// Clears the user only when one is logged in, and reports the logout to the game
				// with a null argument.
				if (isLogin()) {
					debug("聚合SDK清空用户信息（退出登录）");
					setCurrentUser(null);
				}
				if (getOnSdkLogoutListener() != null) {
					debug("SYSDK.onLogoutSuccess->通知游戏登出");
					getOnSdkLogoutListener().onLogout(null);
				} else {
					debug("SYSDK.onLogoutSuccess->getOnSdkLogoutListener() is null");
				}
			}

			@Override
			public void onLogoutFailed(String errMsg) {
				debug("SYSDK.onLogoutFailed->errMsg:" + errMsg);
			}

			@Override
			public void onExitSuccess() {
				debug("SYSDK.onExitSuccess");
				// Finishes every activity before the process is killed.
				finishAllActivity();
				killProcess();
			}

			@Override
			public void onExitFailed(String errMsg) {
				debug("SYSDK.onExitFailed->errMsg:" + errMsg);
			}

			@Override
			public void onSetRoleInfoSuccess() {
				debug("SYSDK.onSetRoleInfoSuccess");
			}

			@Override
			public void onSetRoleInfoFailed(String errMsg) {
				debug("SYSDK.onSetRoleInfoFailed->errMsg:" + errMsg);
			}

			@Override
			public void onPaySuccess(String orderId, String cpOrderId, String extString) {
				// The channel order id and extra string are only logged; the game is told only
				// whether the payment succeeded, was cancelled or failed.
				debug("SYSDK.onPaySuccess->orderId:" + orderId + ",cpOrderId:" + cpOrderId + ",extString:" + extString);
				notifyPaySuccess();
			}

			@Override
			public void onPayCancel(String cpOrderId) {
				debug("SYSDK.onPayCancel->cpOrderId:" + cpOrderId);
				notifyPayCancel();
			}

			@Override
			public void onPayFailed(String cpOrderId, String errMsg) {
				debug("SYSDK.onPayFailed->cpOrderId:" + cpOrderId + ",errMsg:" + errMsg);
				notifyPayFailed(errMsg);
			}

		});
	}

	@Override
	public void onCreate(final Activity activity) {
		debug("onCreate");
		if (activity != null) {
			// Forwards configuration changes of this activity to SYSDK; low-memory events are
			// ignored.
			activity.registerComponentCallbacks(mComponentCallbacks = new ComponentCallbacks() {

				@Override
				public void onConfigurationChanged(Configuration newConfig) {
					SYSDK.getInstance().onConfigurationChanged(activity, newConfig);
				}

				@Override
				public void onLowMemory() {

				}
			});
		}
		// Called even when activity is null, in which case no component callbacks were registered.
		SYSDK.getInstance().onCreate(activity);
	}

	@Override
	public void onStart(Activity activity) {
		debug("onStart");
		SYSDK.getInstance().onStart(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		debug("onRestart");
		SYSDK.getInstance().onRestart(activity);
	}

	@Override
	public void onPause(Activity activity) {
		debug("onPause");
		SYSDK.getInstance().onPause(activity);
	}

	@Override
	public void onResume(Activity activity) {
		debug("onResume");
		if (!isFinishFindWebView) {
			debug("开始遍历查询当前页面视图包含的WebView");
			isFinishFindWebView = true;
			mTargetWebView = findWebView(activity);
			if (mTargetWebView != null) {
				debug("目标WebView已找到");
			} else {
				debug("目标WebView未找到");
			}
		}
		if (mTargetWebView != null) {
			debug("主动调用目标WebView的resumeTimers()");
			// WebView.resumeTimers resumes JavaScript and layout timers for every WebView in the
			// process, not only this one, and it runs on every resume.
			mTargetWebView.resumeTimers();
		}
		SYSDK.getInstance().onResume(activity);
	}

	@Override
	public void onStop(Activity activity) {
		debug("onStop");
		SYSDK.getInstance().onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		debug("onDestroy");
		// Removes the instance stored by onCreate; mComponentCallbacks keeps the value from the
		// most recent onCreate.
		activity.unregisterComponentCallbacks(mComponentCallbacks);
		SYSDK.getInstance().onDestroy(activity);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		debug("onNewIntent");
		SYSDK.getInstance().onNewIntent(activity, intent);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		debug("onActivityResult");
		SYSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed(Activity activity) {
		debug("onBackPressed");
		SYSDK.getInstance().onBackPressed(activity);
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		debug("onRequestPermissionsResult");
		SYSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	@Override
	public void login(final Activity activity) {
		debug("login");
		// Init and login are chained: an init failure becomes a login failure, and success goes on
		// to the SYSDK login screen.
		initChannelSDK(activity, new OnEventChainListener() {

			@Override
			public void onExecute(boolean success, String message) {
				if (!success) {
					notifyLoginFailed(message);
					return;
				}
				channelSDKLogin(activity);
			}
		});
	}

	@Override
	public void logout(Activity activity) {
		debug("logout");
		SYSDK.getInstance().logout(activity);
	}

	@Override
	public void pay(Activity activity, PayInfo payInfo) {
		debug("pay");
		// serverPayData is a JSON object. Missing keys fall back to the opt defaults: "" for
		// strings and 0 for numbers. For example,
		// {"cpOrderId":"A1","count":1,"money":600,"time":1} gives count "1", money "600" and time
		// "1".
		String serverPayData = payInfo.getServerPayData();
		if (TextUtils.isEmpty(serverPayData)) {
			notifyPayFailed("server pay data is null");
			return;
		}
		try {
			 JSONObject job = new JSONObject(serverPayData);
	         String cpOrderId = job.optString("cpOrderId");
	         int count = job.optInt("count");
	         String quantifier = job.optString("quantifier");
	         int money = job.optInt("money");
	         long time = job.optLong("time");
	         String extString = job.optString("extString");
			
			SYOrderInfo orderInfo = new SYOrderInfo();
			// The channel token saved at login or account switch is passed as the uid. It is null
			// if no channel login has succeeded in this process.
			orderInfo.setUid(mSyToken);
			// If the config lookup yields null, String.valueOf makes the app id the text "null".
			String appId = String.valueOf(ConfigInfo.getInstance().getConfigInfo().get("cp_game_id"));
			orderInfo.setAppId(appId);
			orderInfo.setServerId(payInfo.getServerId() != null ? payInfo.getServerId() : "");
			orderInfo.setServerName(payInfo.getServerName() != null ? payInfo.getServerName() : "");
			// The cached id is used only when the caller's id is empty and a cached one exists.
			// Otherwise the caller's id is used, with null turned into "".
			if (TextUtils.isEmpty(payInfo.getRoleId()) && (!TextUtils.isEmpty(mCacheRoleId))) {
				debug("CP支付传的角色id为空，用缓存的角色id代替");
				orderInfo.setRoleId(mCacheRoleId);
			} else {
				orderInfo.setRoleId(payInfo.getRoleId() != null ? payInfo.getRoleId() : "");
			}
			if (TextUtils.isEmpty(payInfo.getRoleName()) && (!TextUtils.isEmpty(mCacheRoleName))) {
				debug("CP支付传的角色名为空，用缓存的角色名代替");
				orderInfo.setRoleName(mCacheRoleName);
			} else {
				orderInfo.setRoleName(payInfo.getRoleName() != null ? payInfo.getRoleName() : "");
			}
			orderInfo.setRoleLevel(payInfo.getRoleLevel() != null ? payInfo.getRoleLevel() : "");
			orderInfo.setCpOrderId(cpOrderId);
			orderInfo.setMoney(String.valueOf(money));
			orderInfo.setProductId(payInfo.getProductId() != null ? payInfo.getProductId() : "");
			orderInfo.setProductName(!TextUtils.isEmpty(payInfo.getProductName()) ? payInfo.getProductName() : "游戏充值");
			// The description is also taken from the product name, with the same default text.
			orderInfo.setProductDesc(!TextUtils.isEmpty(payInfo.getProductName()) ? payInfo.getProductName() : "游戏充值");
			orderInfo.setCount(String.valueOf(count));
			orderInfo.setQuantifier(quantifier);
			orderInfo.setTime(String.valueOf(time));
			orderInfo.setExtString(extString);
			SYSDK.getInstance().pay(orderInfo, activity);
		} catch (Exception e) {
			e.printStackTrace();
			debug("pay->payError->catch=" + e.getMessage());
			notifyPayFailed(!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "支付失败.");
		}
	}

	@Override
	public void onReportRoleInfo(RoleInfo roleInfo) {
		if (roleInfo != null) {
			debug("onReportRoleInfo->" + roleInfo.getType());
			// The cache is overwritten on every report, including with null fields, so it always
			// reflects the last report.
			mCacheRoleId = roleInfo.getRoleId();
			mCacheRoleName = roleInfo.getRoleName();
			debug("缓存角色信息->cacheRoleId=" + mCacheRoleId + ",cacheRoleName=" + mCacheRoleName);
		}else{
			debug("onReportRoleInfo->null");
		}
		reportRoleInfo(roleInfo);
	}

	@Override
	public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
		debug("退出");
		// The result arrives through onExitSuccess, which ends the process, or through
		// onExitFailed, which only logs it.
		SYSDK.getInstance().exit(activity);
	}

	private OnEventChainListener mOnLoginEventChainListener;

	/**
	 * Starts the search at the window's decor view; returns null when there is no activity, no
	 * window, or the decor view is not a ViewGroup.
	 */
	private WebView findWebView(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return null;
		}
		View view = activity.getWindow().getDecorView();
		if (view instanceof ViewGroup) {
			return findWebView((ViewGroup) view);
		}
		return null;
	}

	/**
	 * Does a pre-order depth-first search and returns the first WebView found. The WebView check
	 * comes before the ViewGroup check because a WebView is itself a ViewGroup and would otherwise
	 * be walked into.
	 */
	private WebView findWebView(ViewGroup vg) {
		if (vg == null || vg.getChildCount() == 0) {
			return null;
		}
		int childNum = vg.getChildCount();
		for (int i = 0; i < childNum; i++) {
			if (vg.getChildAt(i) instanceof WebView) {
				return (WebView) vg.getChildAt(i);
			}
			if (vg.getChildAt(i) instanceof ViewGroup) {
				WebView targetWebView = findWebView((ViewGroup) vg.getChildAt(i));
				if (targetWebView != null) {
					return targetWebView;
				}
			}
		}
		return null;
	}

	private String mSyToken; // 蜀游的用户令牌

	/**
	 * Both callers pass an empty uid. A null response, a failed response or any exception becomes
	 * a login failure; the failed response case passes along the server message. On success, the
	 * user is stored and the game is notified on this worker thread. Only the float window is
	 * posted to the UI thread, because it touches views.
	 */
	private void tokenCheck(final String uid, final String token) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Hashtable<String, Object> params = new Hashtable<String, Object>();
					params.put("token", token);
					TokenVerifyResponse resp = tokenVerify(getCurrentActivity(), uid, params);
					if (resp != null) {
						if (resp.isSuccess()) {
							UserInfo ui = createUsdkUserInfo(resp);
							setCurrentUser(ui);
							notifyLoginSuccess(ui);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									SYSDK.getInstance().showFloatWindow(getCurrentActivity());
								}
							});
						} else {
							notifyLoginFailed(resp.getRespMsg());
						}
					} else {
						notifyLoginFailed("登录失败.");
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyLoginFailed("登录失败.");
				}
			}
		}).start();
	}

	/**
	 * Maps the game's role to SYRoleInfo. Null strings become "", and a missing server name falls
	 * back to the server id.
	 */
	private void reportRoleInfo(RoleInfo roleInfo) {
		if (roleInfo == null) {
			return;
		}
		SYRoleInfo syRoleInfo = new SYRoleInfo();
		syRoleInfo.setRoleId(roleInfo.getRoleId() != null ? roleInfo.getRoleId() : "");
		syRoleInfo.setRoleName(roleInfo.getRoleName() != null ? roleInfo.getRoleName() : "");
		syRoleInfo.setRoleLevel(roleInfo.getRoleLevel() != null ? roleInfo.getRoleLevel() : "");
		String serverId = roleInfo.getServerId() != null ? roleInfo.getServerId() : "";
		syRoleInfo.setServerId(serverId);
		syRoleInfo.setServerName(!TextUtils.isEmpty(roleInfo.getServerName()) ? roleInfo.getServerName() : serverId);
		
		// Epoch seconds by integer division; for example, 1700000000999 ms gives "1700000000". The
		// same value is used for both the create time and the level time.
		String time = String.valueOf(System.currentTimeMillis() / 1000L);
		syRoleInfo.setRoleCreateTime(time);
		syRoleInfo.setFightValue(roleInfo.getRolePower() != null ? roleInfo.getRolePower() : "");
		// Fields the game does not supply are sent as empty strings, an empty JSON array or an
		// empty JSON object.
		syRoleInfo.setMoneyNum("");
		syRoleInfo.setVip("");
		syRoleInfo.setRoleLevelTime(time);
		syRoleInfo.setPartyId("");
		syRoleInfo.setPartyName("");
		syRoleInfo.setPartyRoleId("");
		syRoleInfo.setPartyRoleName("");
		syRoleInfo.setGender("");
		syRoleInfo.setProfessionId("");
		syRoleInfo.setProfession("");
		syRoleInfo.setFriendList("[]");
		syRoleInfo.setAttach("{}");
		SYSDK.getInstance().submitRoleInfo(syRoleInfo, getCurrentActivity());
	}

	private void channelSDKLogin(Activity activity) {
		SYSDK.getInstance().login(activity);
	}

	/**
	 * The listener is always replaced first, so the init callback resumes only the most recent
	 * login. During INIT_ING, the call just returns and waits for that callback. From UN_INIT or
	 * INIT_FAIL, a new init is started.
	 */
	private void initChannelSDK(Activity activity, OnEventChainListener listener) {
		mOnLoginEventChainListener = listener;
		if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
			if (listener != null) {
				listener.onExecute(true, "渠道SDK已初始化成功");
			}
			return;
		}

		if (mSDKInitState == SDKInitState.INIT_ING) {
			debug("渠道SDK正在初始化，请稍候");
			return;
		}

		mSDKInitState = SDKInitState.INIT_ING;
		SYSDK.getInstance().initSdk(activity, true);
	}

}
