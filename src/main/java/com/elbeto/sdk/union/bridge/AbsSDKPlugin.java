/*
 * Base for channel plugins: the host activity forwards lifecycle and game calls into the abstract
 * methods. A subclass reports outcomes through the protected notify methods to the single login
 * listener and single pay listener the host registered. Login state is only whether a current
 * UserInfo is set. tokenVerify posts a uid and channel parameters to a login server named in
 * meta-data, and createUsdkUserInfo turns the reply into that UserInfo. Logout has no notify
 * method; subclasses fetch its listener with getOnSdkLogoutListener.
 */
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 聚合SDK插件的基类: 渠道插件实现游戏的各个调用, 结果经这里的 notify 方法回到游戏.
 */
public abstract class AbsSDKPlugin {

	private final Context mContext;
	/** 创建插件的游戏页面 */
	private final Activity mActivity;
	/**
	 * Volatile so that a user set on one thread is seen by isLogin on any other; null means logged
	 * out.
	 */
	private volatile UserInfo mCurrentUser;
	private OnSdkLoginListener mOnSdkLoginListener;
	private OnSdkLogoutListener mOnSdkLogoutListener;
	private OnSdkPayListener mOnSdkPayListener;

	public interface OnEventChainListener {
		void onExecute(boolean success, String message);
	}

	public interface OnSdkLoginListener {
		void onLoginSuccess(UserInfo userInfo);

		void onLoginFailed(String message);
	}

	public interface OnSdkLogoutListener {
		void onLogout(String message);
	}

	public interface OnSdkPayListener {
		void onPaySuccess();

		void onPayCancel();

		void onPayFailed(String message);
	}

	/** 登录服务器校验令牌的应答 */
	public static class TokenVerifyResponse {
		/**
		 * Holds the whole reply object; isSuccess, getRespMsg and createUsdkUserInfo each read one
		 * key from it, and a missing key reads as false or as an empty string.
		 */
		private final JSONObject json;

		TokenVerifyResponse(JSONObject json) {
			this.json = json;
		}

		public boolean isSuccess() {
			return json.optBoolean("success");
		}

		public String getRespMsg() {
			return json.optString("msg");
		}
	}

	public AbsSDKPlugin(Context context) {
		mContext = context.getApplicationContext();
		// Only an Activity context gives getCurrentActivity() and finishAllActivity() an activity;
		// any other context leaves this field null.
		mActivity = context instanceof Activity ? (Activity) context : null;
	}

	public static void debug(String msg) {
		Log.d("USDK", msg);
	}

	/**
	 * The host calls onApplicationCreate and onUSDKInit first, then the lifecycle hooks in
	 * Activity order, and the game calls whenever the page asks.
	 */
	public abstract void onApplicationCreate(Application application);
	public abstract void onUSDKInit();
	public abstract void onCreate(Activity activity);
	public abstract void onStart(Activity activity);
	public abstract void onRestart(Activity activity);
	public abstract void onPause(Activity activity);
	public abstract void onResume(Activity activity);
	public abstract void onStop(Activity activity);
	public abstract void onDestroy(Activity activity);
	public abstract void onNewIntent(Activity activity, Intent intent);
	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	public abstract void onBackPressed(Activity activity);
	public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
	public abstract void login(Activity activity);
	public abstract void logout(Activity activity);
	public abstract void pay(Activity activity, PayInfo payInfo);
	public abstract void onReportRoleInfo(RoleInfo roleInfo);
	public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

	public void setCurrentUser(UserInfo userInfo) {
		mCurrentUser = userInfo;
	}

	public boolean isLogin() {
		return mCurrentUser != null;
	}

	public Activity getCurrentActivity() {
		return mActivity;
	}

	public void setOnSdkLoginListener(OnSdkLoginListener listener) {
		mOnSdkLoginListener = listener;
	}

	public void setOnSdkLogoutListener(OnSdkLogoutListener listener) {
		mOnSdkLogoutListener = listener;
	}

	public OnSdkLogoutListener getOnSdkLogoutListener() {
		return mOnSdkLogoutListener;
	}

	public void setOnSdkPayListener(OnSdkPayListener listener) {
		mOnSdkPayListener = listener;
	}

	protected void notifyLoginSuccess(UserInfo userInfo) {
		if (mOnSdkLoginListener != null) {
			mOnSdkLoginListener.onLoginSuccess(userInfo);
		}
	}

	protected void notifyLoginFailed(String message) {
		if (mOnSdkLoginListener != null) {
			mOnSdkLoginListener.onLoginFailed(message);
		}
	}

	protected void notifyPaySuccess() {
		if (mOnSdkPayListener != null) {
			mOnSdkPayListener.onPaySuccess();
		}
	}

	protected void notifyPayCancel() {
		if (mOnSdkPayListener != null) {
			mOnSdkPayListener.onPayCancel();
		}
	}

	protected void notifyPayFailed(String message) {
		if (mOnSdkPayListener != null) {
			mOnSdkPayListener.onPayFailed(message);
		}
	}

	/**
	 * Unlike Activity.runOnUiThread, this always posts through a new main-looper Handler, so the
	 * runnable runs later even when called on the main thread, and no activity is needed.
	 */
	public void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** 结束游戏页面及任务中在它之下的本应用页面 */
	public void finishAllActivity() {
		mActivity.finishAffinity();
	}

	public void killProcess() {
		Process.killProcess(Process.myPid());
	}

	/** 把参数 POST 到 meta-data 中配置的登录服务器地址 */
	protected TokenVerifyResponse tokenVerify(Activity activity, String uid, Hashtable<String, Object> params) throws Exception {
		StringBuilder body = new StringBuilder("uid=").append(URLEncoder.encode(uid, "UTF-8"));
		for (Map.Entry<String, Object> param : params.entrySet()) {
			body.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		// The address is read from the meta-data key usdk_token_verify_url on every call.
		String url = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("usdk_token_verify_url");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// A Scanner with the \\A delimiter reads the whole body as one token. An empty body throws
		// NoSuchElementException, an HTTP error status throws IOException, and a reply that is not
		// a JSON object throws JSONException.
		return new TokenVerifyResponse(new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next()));
	}

	protected UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
		// The uid and name come from the same reply as success; either one is an empty string when
		// its key is missing.
		return new UserInfo(resp.json.optString("uid"), resp.json.optString("userName"));
	}
}
