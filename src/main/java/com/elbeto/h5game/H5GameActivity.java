/*
 * Hosts an HTML5 game in a WebView and connects it to a channel SDK plugin in both directions.
 * Calls the page makes on its USDK object are sent to the UI thread and forwarded to the plugin.
 * The plugin's login, logout and pay listeners answer by evaluating page functions such as
 * onPaySuccess(). onCreate registers those listeners before the plugin's start-up calls and then
 * loads the game address from meta-data, and later lifecycle callbacks are passed on to the
 * plugin.
 */
package com.elbeto.h5game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.union.plugin.PelmeTiaSdkPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5游戏页面: 游戏经 JavaScript 接口 "USDK" 调用聚合SDK, 结果经页面函数回到游戏.
 */
public class H5GameActivity extends Activity {

	private WebView mWebView;
	PelmeTiaSdkPlugin mPlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		// The page reaches GameBridge as window.USDK, and only its @JavascriptInterface methods
		// are visible to script.
		mWebView.addJavascriptInterface(new GameBridge(), "USDK");
		setContentView(mWebView);

		mPlugin = new PelmeTiaSdkPlugin(this);
		// Listeners are set before any plugin call because AbsSDKPlugin's notify methods do
		// nothing while a listener is null, so earlier results would be lost.
		mPlugin.setOnSdkLoginListener(new AbsSDKPlugin.OnSdkLoginListener() {

			@Override
			public void onLoginSuccess(UserInfo userInfo) {
				// JSONObject.quote escapes each value and wraps it in double quotes, so uid u_sy1
				// and name sy1 become onLoginSuccess("u_sy1","sy1"), a well-formed call whatever
				// characters the values contain.
				callPage("onLoginSuccess(" + JSONObject.quote(userInfo.getUid()) + "," + JSONObject.quote(userInfo.getUserName()) + ")");
			}

			@Override
			public void onLoginFailed(String message) {
				callPage("onLoginFailed(" + JSONObject.quote(message) + ")");
			}
		});
		mPlugin.setOnSdkLogoutListener(new AbsSDKPlugin.OnSdkLogoutListener() {

			@Override
			public void onLogout(String message) {
				callPage("onLogout()");
			}
		});
		mPlugin.setOnSdkPayListener(new AbsSDKPlugin.OnSdkPayListener() {

			@Override
			public void onPaySuccess() {
				callPage("onPaySuccess()");
			}

			@Override
			public void onPayCancel() {
				callPage("onPayCancel()");
			}

			@Override
			public void onPayFailed(String message) {
				callPage("onPayFailed(" + JSONObject.quote(message) + ")");
			}
		});
		// Start-up runs once, in the order application, init, activity; the lifecycle test expects
		// exactly this order in the USDK log.
		mPlugin.onApplicationCreate(getApplication());
		mPlugin.onUSDKInit();
		mPlugin.onCreate(this);
		try {
			// The game address is the application meta-data value h5_game_url, and
			// NameNotFoundException is rethrown unchecked, so creation fails instead of going on
			// without a page.
			mWebView.loadUrl(getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("h5_game_url"));
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 在UI线程调用页面函数, 如 onPayFailed("...") */
	private void callPage(final String script) {
		// evaluateJavascript must run on the UI thread, whichever thread the plugin reports from;
		// Activity.runOnUiThread runs the script at once when already on that thread and posts it
		// otherwise.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mWebView.evaluateJavascript(script, null);
			}
		});
	}

	/** 页面调用的 JavaScript 接口, 每个调用都在UI线程执行; JSON 有误时页面得到异常 */
	public class GameBridge {

		/**
		 * The WebView invokes bridge methods on its own background thread, so each method hands
		 * its plugin call to the UI thread.
		 */
		@JavascriptInterface
		public void login() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mPlugin.login(H5GameActivity.this);
				}
			});
		}

		@JavascriptInterface
		public void logout() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mPlugin.logout(H5GameActivity.this);
				}
			});
		}

		@JavascriptInterface
		public void pay(String json) throws JSONException {
			// Parsing happens on the bridge thread before posting, so malformed JSON throws back
			// to the page and nothing reaches the plugin, while missing keys only become empty
			// strings in PayInfo.
			final PayInfo payInfo = new PayInfo(new JSONObject(json));
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mPlugin.pay(H5GameActivity.this, payInfo);
				}
			});
		}

		@JavascriptInterface
		public void reportRoleInfo(String json) throws JSONException {
			final RoleInfo roleInfo = new RoleInfo(new JSONObject(json));
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mPlugin.onReportRoleInfo(roleInfo);
				}
			});
		}

		@JavascriptInterface
		public void exit() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The page passes no role or exit listener, so both arguments are null.
					mPlugin.exit(H5GameActivity.this, null, null);
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mPlugin.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mPlugin.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPlugin.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlugin.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPlugin.onStop(this);
	}

	/**
	 * The plugin tears down before super.onDestroy, while the activity is still intact.
	 */
	@Override
	protected void onDestroy() {
		mPlugin.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mPlugin.onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPlugin.onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * The plugin sees the back press before super, whose default behaviour finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		mPlugin.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mPlugin.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
