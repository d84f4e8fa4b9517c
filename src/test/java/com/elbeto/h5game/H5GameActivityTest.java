/*
 * Robolectric tests that drive H5GameActivity through the object it registers as USDK, as the page
 * would. They then check the page function last evaluated, the number of views over the game, and
 * what the channel SDK recorded. Tests run on the main thread, so bridge calls run inline, while
 * answers posted for later appear only once shows() idles the main looper.
 */
package com.elbeto.h5game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elbeto.sdk.union.server.LoginServer;
import com.pelmetia.sdk.core.ConfigInfo;
import com.pelmetia.sdk.core.model.SYOrderInfo;
import com.pelmetia.sdk.open.SYSDK;
import com.pelmetia.sdkDemo.SplashActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {

	private static final String ROLE = "{'roleId':'r1','roleName':'hero','serverId':'s1'}";

	private ActivityController<H5GameActivity> mController;
	private H5GameActivity mGame;
	private H5GameActivity.GameBridge mPage;

	@Before
	public void setUp() throws Exception {
		LoginServer.start();
		// SYSDK is a shared singleton, so the paid flag that a test sets is reset before each
		// test.
		SYSDK.getInstance().setPaid(false);
		mController = Robolectric.buildActivity(H5GameActivity.class).setup();
		mGame = mController.get();
		// The bridge is fetched from the shadow WebView's registered interfaces, so tests call its
		// methods directly.
		mPage = (H5GameActivity.GameBridge) shadowOf(webView(mGame)).getJavascriptInterface("USDK");
	}

	private static ViewGroup content(H5GameActivity activity) {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	private static WebView webView(H5GameActivity game) {
		return (WebView) content(game).getChildAt(0);
	}

	/** Waits until "views over the game, last page call" starts with the prefix. */
	private String shows(String prefix) throws InterruptedException {
		String shown = "";
		// Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper each round. A
		// value such as "2 onLoginSuccess(..." means the WebView plus one added view, with a login
		// success as the last page call.
		for (int i = 0; i < 250 && !shown.startsWith(prefix); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			shown = content(mGame).getChildCount() + " " + shadowOf(webView(mGame)).getLastEvaluatedJavascript();
		}
		assertTrue(shown, shown.startsWith(prefix));
		return shown;
	}

	@Test
	public void startShowsTheGameAfterTheSplash() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Advances the main looper by 2 s so the splash's delayed step finishes it and starts the
		// game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		String url = shadowOf(webView(game)).getLastLoadedUrl();
		System.out.println("splash finished, then " + game.getLocalClassName() + " shows its WebView at " + url);
		assertEquals("http://127.0.0.1:18849/index.html", url);
	}

	@Test
	public void loginFailsWithoutInitOrTokenCheckElseHandsTheUserAndShowsTheFloatWindow() throws Exception {
		// Without cp_game_id the channel init fails, so a login failure is expected and no float
		// window, which keeps the view count at 1.
		ConfigInfo.getInstance().getConfigInfo().remove("cp_game_id");
		mPage.login();
		// Makes a second login while the first is still pending; the USDK log is then expected to
		// contain 正在.
		mPage.login();
		shows("1 onLoginFailed(\"渠道SDK初始化失败");
		assertTrue(ShadowLog.getLogsForTag("USDK").toString().contains("正在"));
		ConfigInfo.getInstance().getConfigInfo().put("cp_game_id", 1001);
		// With the login server down the token check fails, which gives the plain login failure.
		LoginServer.stop();
		mPage.login();
		shows("1 onLoginFailed(\"登录失败.\")");
		LoginServer.start();
		mPage.login();
		// A success gives a uid starting with u_sy and adds the float window as the second view.
		shows("2 onLoginSuccess(\"u_sy");
	}

	@Test
	public void logoutClearsTheUser() throws Exception {
		mPage.login();
		shows("2 onLoginSuccess");
		mPage.logout();
		shows("2 onLogout()");
		assertFalse(mGame.mPlugin.isLogin());
	}

	@Test
	public void floatWindowSwitchesTheAccount() throws Exception {
		mPage.login();
		String first = shows("2 onLoginSuccess");
		// Clicking the float window switches account: onLogout() is expected at once because the
		// click runs on the main thread, followed by a login with a different account.
		content(mGame).getChildAt(1).performClick();
		assertEquals("onLogout()", shadowOf(webView(mGame)).getLastEvaluatedJavascript());
		String second = shows("2 onLoginSuccess");
		assertNotEquals(first, second);
		mPage.pay("{'serverPayData':'{}'}");
		// The next order must carry the switched user's uid: the account behind that uid is the
		// quoted name at the end of the second login call.
		assertTrue(second.contains(SYSDK.getInstance().getAccount(SYSDK.getInstance().getLastOrder().get("uid")) + "\""));
	}

	@Test
	public void payTakesTheOrderFromServerPayDataAndTheReportedRole() throws Exception {
		SYOrderInfo before = SYSDK.getInstance().getLastOrder();
		// Empty serverPayData is rejected before the channel is called, so the last order stays
		// the same object.
		mPage.pay("{'serverPayData':''}");
		shows("1 onPayFailed(\"server pay data is null\")");
		assertSame(before, SYSDK.getInstance().getLastOrder());

		mPage.reportRoleInfo(ROLE);
		String order = "{'serverPayData':\"{'cpOrderId':'c1','money':6}\"}";
		// The order combines cpOrderId and money from serverPayData with roleId and roleName from
		// the reported role, giving c1 6 r1 hero.
		mPage.pay(order);
		shows("1 onPayFailed(\"unpaid\")");
		SYOrderInfo sent = SYSDK.getInstance().getLastOrder();
		assertEquals("c1 6 r1 hero", sent.get("cpOrderId") + " " + sent.get("money") + " " + sent.get("roleId") + " " + sent.get("roleName"));
		SYSDK.getInstance().setPaid(true);
		mPage.pay(order);
		shows("1 onPaySuccess()");
	}

	@Test
	public void roleInfoReachesTheChannel() throws Exception {
		mPage.reportRoleInfo(ROLE);
		assertEquals("hero", SYSDK.getInstance().getLastRole().get("roleName"));
		// serverName is expected to be s1 even though ROLE, single-quoted JSON that org.json
		// accepts, gives only serverId.
		assertEquals("s1", SYSDK.getInstance().getLastRole().get("serverName"));
	}

	@Test
	public void exitFinishesEveryActivityAndKillsTheProcess() {
		mPage.exit();
		assertTrue(mGame.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void everyLifecycleCallReachesThePluginAndTheWebViewIsFound() {
		mController.pause().stop().restart().resume().newIntent(new Intent());
		mGame.onActivityResult(1, 0, null);
		mGame.onRequestPermissionsResult(1, new String[0], new int[0]);
		mGame.onBackPressed();
		mController.destroy();
		String logs = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("USDK")) {
			// Keeps only messages that start with on or 目标, each followed by a space; setUp's
			// setup() accounts for the first five expected entries.
			logs += item.msg.matches("on.*|目标.*") ? item.msg + " " : "";
		}
		assertEquals("onApplicationCreate onUSDKInit onCreate onStart onResume 目标WebView已找到 onPause onStop onRestart onStart onResume "
				+ "onNewIntent onActivityResult onRequestPermissionsResult onBackPressed onDestroy ", logs);
	}
}
