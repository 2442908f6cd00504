/*
 * Checks how the app starts. The splash screen shows its login button only after a delay, browsing
 * opens MainActivity, a stored account goes straight to MainActivity, and pressing back cancels
 * the delayed start. Login started from the splash comes back through it, and each of
 * MainActivity's four tabs opens its fragment. Delays are covered by advancing the main looper
 * 1600 ms.
 */
package com.dalreno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;

import com.dalreno.AppTestBase;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.ui.activity.LoginActivity;
import com.dalreno.ui.activity.MainActivity;
import com.dalreno.ui.activity.SplashActivity;
import com.dalreno.ui.fragment.ExploreFragment;
import com.dalreno.ui.fragment.FeedsFragment;
import com.dalreno.ui.fragment.ProfileFragment1;
import com.dalreno.ui.fragment.SquareTalkTimeLineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

	@Test
	public void splashOffersLoginAndBrowseThenBrowseOpensMain() {
		SplashActivity splash = launch(SplashActivity.class, null);
		View login = splash.findViewById(com.dalreno.R.id.login);
		assertEquals(View.GONE, login.getVisibility());
		// 1600 ms of main-looper time is enough for the delayed login button to appear.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(View.VISIBLE, login.getVisibility());
		assertTrue(splash.findViewById(com.dalreno.R.id.guang).performClick());
		follow(splash, MainActivity.class);
		// Browsing leaves the splash open underneath MainActivity.
		assertTrue(!splash.isFinishing());
	}

	@Test
	public void loggedInAccountGoesStraightToMain() {
		// A token with memberCode and memberId, the same fields as() sends.
		AuthToken token = com.dalreno.util.JSONUtils.fromJson("{\"memberCode\":\"TA0001\",\"memberId\":\"1\"}", AuthToken.class);
		AccountManager.get(RuntimeEnvironment.getApplication()).addAccount("TA0001", "123456", token, true);
		SplashActivity splash = launch(SplashActivity.class, null);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		// With an account stored, the splash finishes itself after the delay and opens
		// MainActivity.
		assertTrue(splash.isFinishing());
		follow(splash, MainActivity.class);
	}

	@Test
	public void backDuringTheSplashOpensNothingLater() {
		AuthToken token = com.dalreno.util.JSONUtils.fromJson("{\"memberCode\":\"TA0001\",\"memberId\":\"1\"}", AuthToken.class);
		AccountManager.get(RuntimeEnvironment.getApplication()).addAccount("TA0001", "123456", token, true);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		// Back followed by destruction must drop the delayed start, so nothing is opened 1600 ms
		// later.
		splash.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void loginFromTheSplashComesBackThroughItToMain() throws Exception {
		String mobile = newMember();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		splash.get().findViewById(com.dalreno.R.id.login).performClick();
		LoginActivity login = follow(splash.get(), LoginActivity.class);
		((EditText) login.findViewById(com.dalreno.R.id.username)).setText(mobile);
		((EditText) login.findViewById(com.dalreno.R.id.password)).setText("pw123456");
		login.findViewById(com.dalreno.R.id.login).performClick();
		// Waits until the login request answers and the login screen starts its next screen.
		waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
		// The login screen's outgoing intent reaches the splash as a new intent, after which the
		// splash finishes and opens MainActivity.
		splash.newIntent(shadowOf(login).getNextStartedActivity());
		assertTrue(splash.get().isFinishing());
		follow(splash.get(), MainActivity.class);
	}

	@Test
	public void eachMainTabOpens() {
		MainActivity main = launch(MainActivity.class, null);
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		Class<?>[] expected = {FeedsFragment.class, SquareTalkTimeLineFragment.class, ExploreFragment.class, ProfileFragment1.class};
		String[] labels = {"资讯", "广场", "发现", "我的"};
		for (int i = 0; i < expected.length; i++) {
			View indicator = tabs.getTabWidget().getChildTabViewAt(i);
			assertEquals(labels[i], visibleText(indicator).trim());
			indicator.performClick();
			idle();
			// Each tab's fragment is tagged with its class name and must be resumed after its
			// indicator is clicked.
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(expected[i].getName());
			assertTrue(expected[i].getSimpleName(), f != null && f.isResumed());
		}
	}
}
