package com.pelmetia.sdk.open;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelmetia.sdk.core.ConfigInfo;
import com.pelmetia.sdk.core.model.SYOrderInfo;
import com.pelmetia.sdk.core.model.SYRoleInfo;
import com.pelmetia.sdk.core.model.SYUserInfo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the channel SDK (a sign-in and billing service, not rebuilt). It signs in local
 * accounts and issues their tokens, and answers each call through the result listener. Billing
 * answers unpaid unless a test has called {@link #setPaid(boolean)}; the lifecycle calls do nothing.
 */
public class SYSDK {

	private static final SYSDK INSTANCE = new SYSDK();

	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private ISdkResultListener listener;
	private boolean paid;
	private Button floatWindow;
	private SYOrderInfo lastOrder;
	private SYRoleInfo lastRole;

	public static SYSDK getInstance() {
		return INSTANCE;
	}

	public void setSdkResultListener(ISdkResultListener listener) {
		this.listener = listener;
	}

	public void initSdk(Activity activity, boolean landscape) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (ConfigInfo.getInstance().getConfigInfo().get("cp_game_id") != null) {
					listener.onInitSuccess();
				} else {
					listener.onInitFailed("cp_game_id is not set");
				}
			}
		});
	}

	public void login(Activity activity) {
		listener.onLoginSuccess(signIn());
	}

	private String signIn() {
		String token = UUID.randomUUID().toString();
		accounts.put(token, "sy" + (accounts.size() + 1));
		return token;
	}

	/** The account that the token was issued to, or null; the login server asks. */
	public String getAccount(String token) {
		return accounts.get(token);
	}

	public void logout(Activity activity) {
		listener.onLogoutSuccess();
	}

	/** Adds a button over the game that switches to another account. */
	public void showFloatWindow(Activity activity) {
		if (floatWindow != null && floatWindow.getContext() == activity) {
			return;
		}
		floatWindow = new Button(activity);
		floatWindow.setText("切换账号");
		floatWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSwitchAccountSuccess(new SYUserInfo(signIn()));
			}
		});
		activity.addContentView(floatWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void pay(SYOrderInfo orderInfo, Activity activity) {
		lastOrder = orderInfo;
		if (paid) {
			listener.onPaySuccess(UUID.randomUUID().toString(), orderInfo.get("cpOrderId"), orderInfo.get("extString"));
		} else {
			listener.onPayFailed(orderInfo.get("cpOrderId"), "unpaid");
		}
	}

	/** Only a test sets the stand-in paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public SYOrderInfo getLastOrder() {
		return lastOrder;
	}

	public void submitRoleInfo(SYRoleInfo roleInfo, Activity activity) {
		lastRole = roleInfo;
		listener.onSetRoleInfoSuccess();
	}

	public SYRoleInfo getLastRole() {
		return lastRole;
	}

	public void exit(Activity activity) {
		listener.onExitSuccess();
	}

	public void onCreate(Activity activity) {}
	public void onStart(Activity activity) {}
	public void onRestart(Activity activity) {}
	public void onPause(Activity activity) {}
	public void onResume(Activity activity) {}
	public void onStop(Activity activity) {}
	public void onDestroy(Activity activity) {}
	public void onNewIntent(Activity activity, Intent intent) {}
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
	public void onBackPressed(Activity activity) {}
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {}
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {}
}
