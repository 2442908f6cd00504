/*
 * Base for the Robolectric tests. It starts TeenAppServer once per class, clears the app's
 * singletons before each test, and after each test waits until the main looper and both background
 * thread pools are quiet. Tests add members straight into the server's member map and drive
 * screens by filling fields and clicking. They move between screens with follow, which launches
 * the started activity with that screen's own intent. waitUntil is how a test meets asynchronous
 * work: it keeps idling the main looper so results posted from loader and request threads get
 * delivered.
 */
package com.dalreno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import com.dalreno.account.AccountManager;
import com.dalreno.server.Member;
import com.dalreno.server.TeenAppServer;
import com.dalreno.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend replacement, which it starts once. Helpers
 * drive screens the way the app joins them: the activity a screen starts is launched with the
 * intent it was given.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		TeenAppServer.start();
	}

	/** The app keeps singletons over the context of their first caller; each test has a new application. */
	@Before
	public void resetSingletons() throws Exception {
		String[] singletons = {"account.AccountManager", "content.LocalNewsCache", "content.LocalEventsCache",
				"content.LocalSquareCache", "content.LocalSquareCache1", "content.LocalMySquareCache",
				"content.LocalSquareCommentCache", "content.LocalSquareMyReplyCache", "manager.ContributeManager",
				"manager.LastSavedStatesManager"};
		for (String name : singletons) {
			// Every listed class must declare a static field named sInstance; a renamed class or
			// field fails every test here with a reflective exception.
			Field f = Class.forName("com.dalreno." + name).getDeclaredField("sInstance");
			f.setAccessible(true);
			// The static is set to null, so no instance built over the previous test's application
			// survives.
			f.set(null, null);
		}
	}

	/**
	 * Lets the test's loader and request threads finish and deliver, so that nothing they post
	 * reaches the next test.
	 */
	@After
	public void settle() throws Exception {
		// The support library's loader pool is reached reflectively by class name, while request
		// work is watched on AsyncTask's own pool.
		Field f = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
		ThreadPoolExecutor loaders = (ThreadPoolExecutor) f.get(null), requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The loop ends after ten quiet passes in a row, about 300 ms of sleep, or after 300
		// passes, about nine seconds plus idling, whichever comes first.
		for (int i = 0, quiet = 0; quiet < 10 && i < 300; i++, quiet++) {
			// A pending main-looper task or any running thread restarts the quiet count, because
			// either may hand new work to the other.
			if (!shadowOf(Looper.getMainLooper()).isIdle() || loaders.getActiveCount() > 0 || requests.getActiveCount() > 0)
				quiet = 0;
			idle();
			Thread.sleep(30);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; network and loader work runs on threads. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// Thirty-second deadline; the looper is idled before each check, and each failed check is
		// followed by a 20 ms sleep.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last check after the deadline, so a timeout becomes a failed assertion that names
		// what was awaited.
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Answers an action of the replacement with the given handler; returns the one it replaced. */
	public static TeenAppServer.Handler answer(String action, TeenAppServer.Handler handler) throws Exception {
		// on registers the handler and returns the previous one, so a test can put that one back
		// in a finally block.
		return TeenAppServer.start().on(action, handler);
	}

	private static int sMemberSeq;

	/** A new member in the running replacement (test fixture); its mobile, password "pw123456". */
	public static String newMember() throws Exception {
		TeenAppServer server = TeenAppServer.start();
		// The size read and the put run under the server's lock, as one step against other code
		// that locks the server.
		synchronized (server) {
			Member m = new Member();
			// Example: three members in the map and a first call give 1000 + 3 + 1 = 1004;
			// sMemberSeq grows on every call, so the sum keeps rising between calls.
			m.accessToken.memberId = String.valueOf(1000 + server.members.size() + (++sMemberSeq));
			m.accessToken.memberCode = "T" + m.accessToken.memberId;
			m.memberCode = m.accessToken.memberCode;
			// The id is parsed as an int and zero-padded to eight digits, so an id of 1004 gives
			// 15800001004; a non-numeric id throws NumberFormatException.
			m.mobile = "158" + String.format("%08d", Integer.parseInt(m.id()));
			m.nickName = "测试" + m.id();
			m.password = "pw123456";
			// Empty strings rather than null, so tests can call startsWith, contains and
			// concatenation on these fields directly.
			m.headPortrait = m.birthday = m.schoolName = m.userName = "";
			server.members.put(m.id(), m);
			return m.mobile;
		}
	}

	/** The replacement's member with this mobile, or null. */
	public static Member member(String mobile) {
		// Any exception is wrapped unchecked, so this can be called inside the lambdas given to
		// waitUntil.
		try {
			for (Member m : TeenAppServer.start().members.values())
				if (mobile.equals(m.mobile))
					return m;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	/** Logs in through LoginActivity as a user does; returns, once that member is the default account, the screen it went back to. */
	public static LoginActivity login(String mobile, String password) {
		// The member is looked up first, so an unknown mobile fails here at once with a
		// NullPointerException instead of after a thirty-second wait.
		String code = member(mobile).memberCode;
		LoginActivity login = launch(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.username)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		AccountManager am = AccountManager.get(login);
		// Both must hold: the default account alone does not show that its token was saved too.
		waitUntil("login", () -> code.equals(am.getDefaultAccount()) && am.getAuthToken(code) != null);
		return login;
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the activity returned is
		// fully shown.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Launches the activity that the given one started last, with the intent it was given. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so a started screen can be
		// followed once only.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from, next != null);
		// Class names are compared here, so a wrong screen fails with the started component in the
		// message rather than with a later ClassCastException.
		assertTrue("started " + next.getComponent(), expected.getName().equals(next.getComponent().getClassName()));
		return (T) Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static String visibleText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden or gone view returns before its children are visited, so its whole subtree is
		// left out.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// An empty TextView adds nothing, not even a newline.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		// Children are visited in index order, which is the order their texts appear in the
		// result.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** A test's content provider that only answers queries (a phone book, a gallery). */
	public abstract static class QueryProvider extends ContentProvider {
		/**
		 * onCreate reports the provider ready; the write methods below change nothing and return
		 * null or zero, so subclasses supply only query.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
