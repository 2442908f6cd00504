/*
 * Drives the paper-boy authentication screens, the contacts invitation screen and the update
 * service through Robolectric, with a logged-in member talking to the TeenAppServer. Answers
 * arrive after the triggering call, so each check waits with waitUntil or runs the main looper
 * with idle. Robolectric only records started activities, services and results, so the tests build
 * the next screen from the recorded intent and hand results back with receiveResult. PhoneBook is
 * registered per test as the contacts provider. DownloadsWithType is installed for the whole class
 * through @Config, so every DownloadManager query in these tests has a media type column.
 */
package com.dalreno.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalreno.AppTestBase;
import com.dalreno.R;
import com.dalreno.manager.UpdateManager;
import com.dalreno.provider.ContactsContract;
import com.dalreno.server.TeenAppServer;
import com.dalreno.service.UpdateService;
import com.dalreno.ui.activity.ApplyAuthenticatuionInfoActivity;
import com.dalreno.ui.activity.AuthenticationActivity;
import com.dalreno.ui.activity.ContactsInvitationActivity;
import com.dalreno.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

/** Paper-boy authentication, the contact invitation, and the update service with its downloads. */
@Config(shadows = AuthenticationAndContactsTest.DownloadsWithType.class)
public class AuthenticationAndContactsTest extends AppTestBase {

	/**
	 * Tab 3 of the main tab host holds the profile row whose click starts AuthenticationActivity.
	 * The recorded intent is rebuilt with buildActivity, so the test keeps the controller and can
	 * pause and resume the list around the apply form.
	 */
	@Test
	public void profileRowListsTheYearsAndAnAppliedYearShowsUnderReview() throws Exception {
		login(newMember(), "pw123456");
		MainActivity main = launch(MainActivity.class, null);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// The tab's fragment is attached through posted work, so idle runs it before its row is
		// looked up.
		idle();
		main.findViewById(R.id.ll_wd_xbtrz).performClick();
		ActivityController<AuthenticationActivity> c = Robolectric.buildActivity(AuthenticationActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ListView list = (ListView) c.get().findViewById(R.id.authentication_list);
		// Each year row draws a title line and a state line, joined by visibleText with newlines,
		// and 2015 comes first, so the rows run newest year first.
		waitUntil("years", () -> list.getChildCount() == 3);
		assertEquals("2015年小报童认证\n未认证\n2014年小报童认证\n未认证\n2013年小报童认证\n未认证\n", visibleText(list));

		list.getChildAt(0).findViewById(R.id.authentication_title).performClick();
		// Pausing here mirrors the list going to the background while the form is in front; the
		// resume after the result is what reloads the list.
		c.pause();
		ApplyAuthenticatuionInfoActivity apply = follow(c.get(), ApplyAuthenticatuionInfoActivity.class);
		fill(apply, "小明", "一中", "岳麓社区", "王芳", "13912345678");
		apply.findViewById(R.id.authent_sign_bt).performClick();
		waitUntil("apply", apply::isFinishing);
		// The apply screen's own intent is given as the request, and its result code is passed
		// back so the list can react to the finished application.
		shadowOf(c.get()).receiveResult(apply.getIntent(), shadowOf(apply).getResultCode(), null);
		c.resume();
		waitUntil("reload", () -> visibleText(list).startsWith("2015年小报童认证\n认证中\n2014年小报童认证\n未认证"));
	}

	@Test
	public void authenticationAnswersMistakesAndRefusals() throws Exception {
		login(newMember(), "pw123456");
		// A result arriving before the list has loaded (e.g. after a re-creation) is taken quietly.
		ActivityController<AuthenticationActivity> c = Robolectric.buildActivity(AuthenticationActivity.class).create().start();
		// Request code 10 with RESULT_OK arrives after only create and start, before any year has
		// loaded; this step passes as long as nothing throws.
		shadowOf(c.get()).callOnActivityResult(10, Activity.RESULT_OK, null);

		// The form takes an event sign-up's inputs when it has none of its own.
		RuntimeEnvironment.getApplication().getSharedPreferences("signupdata", Context.MODE_PRIVATE).edit()
				.putString("sName", "小红").putString("sGuardianMobile", "13912345678").commit();
		// The history id 99 is a year the server has no record of, which produces the refusal
		// checked at the end.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyAuthenticatuionInfoActivity.class);
		ApplyAuthenticatuionInfoActivity apply = launch(ApplyAuthenticatuionInfoActivity.class, intent.putExtra("apaperBoyHistoryId", "99"));
		assertEquals("小红", text(apply, R.id.authent_sign_name));
		assertEquals("13912345678", text(apply, R.id.authent_sign_guardian_phone));

		// The dialog recorded before any click lets the assertSame below prove that no input
		// mistake opened a new progress dialog, so validation stops before any request goes out.
		Dialog loginProgress = ShadowProgressDialog.getLatestDialog();
		// Each row is name, school, community, guardian name, guardian phone and the toast
		// expected, with exactly one field wrong per row. The long community is 201 characters,
		// made by replacing the nul characters of a fresh char array, and the bad phone has ten
		// digits where the good one has eleven.
		String[][] mistakes = {{"", "一中", "社区", "王芳", "13912345678", "姓名不能为空"},
				{"小红", "一中", new String(new char[201]).replace('\0', '长'), "王芳", "13912345678", "输入的内容过长"},
				{"小红", "", "社区", "王芳", "13912345678", "学校不能为空"},
				{"小红", "一中", "", "王芳", "13912345678", "社区不能为空"},
				{"小红", "一中", "社区", "", "13912345678", "监护人姓名不能为空"},
				{"小红", "一中", "社区", "王芳", "", "监护人电话不能为空"},
				{"小红", "一中", "社区", "王芳", "1391234567", "请输入正确的手机号码"}};
		// The toast is read right after each click without waiting, so validation runs
		// synchronously in the click handler, and the rows are checked in order of the form's
		// checks.
		for (String[] m : mistakes) {
			fill(apply, m[0], m[1], m[2], m[3], m[4]);
			apply.findViewById(R.id.authent_sign_bt).performClick();
			assertEquals(m[5], ShadowToast.getTextOfLatestToast());
		}
		assertSame(loginProgress, ShadowProgressDialog.getLatestDialog());

		// A year the replacement doesn't have: its refusal is shown and the form stays.
		fill(apply, "小红", "一中", "社区", "王芳", "13912345678");
		apply.findViewById(R.id.authent_sign_bt).performClick();
		waitUntil("refusal", () -> "没有这一年的认证".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, the progress dialog shown for the request is no longer showing and
		// the form stays open, so the inputs can be corrected.
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertFalse(apply.isFinishing());
	}

	/** A reload whose answer holds no list empties the shown list. */
	@Test
	public void aReloadWithoutAListEmptiesIt() throws Exception {
		login(newMember(), "pw123456");
		ActivityController<AuthenticationActivity> c = Robolectric.buildActivity(AuthenticationActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.authentication_list);
		waitUntil("years", () -> list.getChildCount() == 3);
		// answer swaps the handler for the pagerboy/list route and returns the previous one. The
		// empty body is an answer that holds no list.
		TeenAppServer.Handler years = answer("pagerboy/list", r -> "");
		// The finally puts the previous handler back even when a wait times out.
		try {
			// The resume starts the reload, just as it did after the apply form.
			c.pause().resume();
			waitUntil("reload", c.get().authenticationList::isEmpty);
			// The field empties before the ListView redraws, so idle lets the adapter's change
			// reach the view before its children are counted.
			idle();
			assertEquals(0, list.getChildCount());
		} finally {
			answer("pagerboy/list", years);
		}
	}

	/**
	 * Sets all five fields in the order of the mistakes table, so no text from the previous call
	 * lingers in any field.
	 */
	private static void fill(Activity a, String name, String school, String community, String guardian, String phone) {
		int[] ids = {R.id.authent_sign_name, R.id.authent_sign_school, R.id.authent_sign_shequ,
				R.id.authent_sign_guardian_name, R.id.authent_sign_guardian_phone};
		String[] values = {name, school, community, guardian, phone};
		for (int i = 0; i < ids.length; i++)
			((EditText) a.findViewById(ids[i])).setText(values[i]);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search returning the first view of the class, the given view included, or null
	 * when the tree has none. It reaches the SearchView and ActionMenuView in the toolbar, which
	 * are found by type rather than by id.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/**
	 * Asks the adapter for a fresh view at every position instead of reading laid-out children, so
	 * items beyond the visible ones are included too.
	 */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(visibleText(list.getAdapter().getView(i, null, list)));
		return sb.toString();
	}

	/** The phone's contacts: rows of CommonDataKinds.Phone (display_name, data1). */
	public static class PhoneBook extends QueryProvider {
		/**
		 * Set after registration and before the screen queries. Each row is a display name, then a
		 * number. Empty by default, so a query then returns the two columns and no rows.
		 */
		Object[][] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] {"display_name", "data1"});
			for (Object[] row : rows)
				c.addRow(row);
			return c;
		}
	}

	@Test
	public void contactsAreMatchedSortedByLetterAndInvitedBySms() throws Exception {
		// This first member is never logged in. Its identifier goes into the phone book as a
		// contact's number, so the upload can match that contact to a registered member.
		String member = newMember();
		login(newMember(), "pw123456");
		PhoneBook phone = Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		// The rows cover a number with spaces, lower- and upper-case Latin names, a member's
		// number, a contact with no name and a five-digit number. Five items are expected: the
		// member's contact and the short number are left out, the spaces are dropped, every item
		// draws its section letter above its name and number, and the nameless contact goes under
		// # with its number shown in place of the name.
		phone.rows = new Object[][] {{"张三", "139 1111 2222"}, {"bob", "18633334444"}, {"Alice", "15044445555"},
				{"王五", member}, {"李四", "13655556666"}, {"", "17766667777"}, {"短号", "12345"}};

		ContactsInvitationActivity a = launch(ContactsInvitationActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.list);
		waitUntil("contacts", () -> list.getAdapter().getCount() == 5);
		assertEquals("A\nAlice\n15044445555\nB\nbob\n18633334444\nL\n李四\n13655556666\nZ\n张三\n13911112222\n"
				+ "#\n17766667777\n17766667777\n", rows(list));
		// The matched member's contact is kept in the app's own contacts table under that number,
		// with its name and a uid starting with T.
		Cursor stored = a.getContentResolver().query(ContactsContract.AndroidContacts.CONTENT_URI, null,
				"phone_number=?", new String[] {member}, null);
		assertTrue(stored.moveToFirst());
		assertEquals("王五", stored.getString(stored.getColumnIndexOrThrow("display_name")));
		assertTrue(stored.getString(stored.getColumnIndexOrThrow("uid")).startsWith("T"));
		stored.close();

		// Position 3 is the fourth item, under Z, whose number was given with spaces; the SMS
		// intent carries it without them.
		list.performItemClick(null, 3, 0);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13911112222", sms.getDataString());
		assertEquals(a.getString(R.string.invitation_sms_content), sms.getStringExtra("sms_body"));

		// The search filters by number or name; no match says so.
		SearchView search = find(a.getWindow().getDecorView(), SearchView.class);
		search.setIconified(false);
		// Two numbers contain 555. "Bo" then matches bob regardless of case. "nobody" matches
		// nothing, and the empty view's text shows the no-match message.
		search.setQuery("555", false);
		waitUntil("filter", () -> list.getAdapter().getCount() == 2);
		assertEquals("A\nAlice\n15044445555\nL\n李四\n13655556666\n", rows(list));
		search.setQuery("Bo", false);
		waitUntil("filter", () -> list.getAdapter().getCount() == 1);
		search.setQuery("nobody", false);
		waitUntil("no match", () -> list.getAdapter().getCount() == 0);
		assertEquals("没有找到匹配的联系人", text(a, R.id.text));
	}

	/** The search action is enabled once the contacts are shown. */
	@Test
	public void searchIsEnabledOnceContactsLoad() throws Exception {
		login(newMember(), "pw123456");
		PhoneBook phone = Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		phone.rows = new Object[][] {{"张三", "13911112222"}};
		ContactsInvitationActivity a = launch(ContactsInvitationActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.list);
		waitUntil("contacts", () -> list.getAdapter().getCount() == 1);
		ActionMenuView bar = find(a.getWindow().getDecorView(), ActionMenuView.class);
		// The search item is enabled only after the contacts load, so this waits instead of
		// checking once.
		waitUntil("search enabled", () -> bar.getMenu().findItem(R.id.action_search).isEnabled());
	}

	/** A stored phone contact reads through its own URI. */
	@Test
	public void aStoredContactReadsByItsUri() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("_creator", "T1");
		values.put("phone_number", "13911112222");
		values.put("display_name", "张三");
		// The query goes to the item URI that insert returned, with no selection, so the provider
		// must pick out the row from the id in the URI.
		Cursor c = cr.query(cr.insert(ContactsContract.AndroidContacts.CONTENT_URI, values), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("张三", c.getString(c.getColumnIndexOrThrow("display_name")));
		c.close();
	}

	@Test
	public void withoutAPhoneBookTheUploadFails() throws Exception {
		login(newMember(), "pw123456");
		// No PhoneBook is registered in this test, so reading contacts fails. Resetting toasts
		// first keeps an earlier toast from satisfying the wait.
		ShadowToast.reset();
		launch(ContactsInvitationActivity.class, null);
		waitUntil("failure", () -> "通讯录上传失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The download shadow's rows lack the MIME type the receiver reads. */
	@Implements(DownloadManager.class)
	public static class DownloadsWithType extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			// Every query cursor is wrapped: asking for the media type column gives index 99, and
			// reading index 99 gives the package-archive MIME type. All other columns pass through
			// to the cursor underneath.
			return new CursorWrapper(super.query(query)) {
				@Override
				public int getColumnIndexOrThrow(String column) {
					return DownloadManager.COLUMN_MEDIA_TYPE.equals(column) ? 99 : super.getColumnIndexOrThrow(column);
				}

				@Override
				public String getString(int column) {
					return column == 99 ? "application/vnd.android.package-archive" : super.getString(column);
				}
			};
		}
	}

	@Test
	public void updateServiceNotifiesAndItsDownloadIsEnqueuedThenOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UpdateManager.showLatestVersion(app);
		// showLatestVersion starts UpdateService. The test runs the recorded intent itself,
		// because Robolectric only records the start.
		Robolectric.buildIntentService(UpdateService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 carries the new version name as its content text.
		Notification found = shadowOf(nm).getNotification(0);
		assertEquals("1.1", shadowOf(found).getContentText());

		// Sending the content intent enqueues the download; idle runs what that posts.
		found.contentIntent.send();
		idle();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager sdm = shadowOf(dm);
		assertEquals(1, sdm.getRequestCount());
		Cursor queued = dm.query(new DownloadManager.Query());
		queued.moveToFirst();
		// The first queued row's id looks up the request the download shadow recorded, so its URI,
		// title and destination can be checked.
		long id = queued.getLong(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
		ShadowDownloadManager.ShadowRequest request = shadowOf(sdm.getRequest(id));
		assertEquals("http://127.0.0.1:7990/teenAppServer/static/teen-1.1.apk", request.getUri().toString());
		assertEquals(app.getString(R.string.app_name) + " 1.1", request.getTitle().toString());
		assertTrue(request.getDestination().toString().endsWith("/Download/teen-1.1.apk"));

		// Marking the request successful and broadcasting completion with its id makes the
		// receiver open the file, using the MIME type that DownloadsWithType supplies.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertTrue(view.getData() != null);
	}

	/** A failed download is not opened. */
	@Test
	public void aFailedDownloadOpensNothing() {
		downloadEnds(DownloadManager.STATUS_FAILED);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A finished download that no installed app opens stays where it is, and nothing crashes. */
	@Test
	public void aDownloadNoAppOpensIsLeft() {
		// With activity checking on, starting an activity that nothing resolves throws. The test
		// therefore proves that the receiver copes with an APK no installed app opens, and starts
		// nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		downloadEnds(DownloadManager.STATUS_SUCCESSFUL);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Enqueues the update's download, ends it with the status and sends the completion broadcast. */
	private static void downloadEnds(int status) {
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download is enqueued directly rather than through the notification, so these tests
		// need neither the update service nor the server's version answer.
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:7990/teenAppServer/static/teen-1.1.apk")));
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// idle delivers the broadcast to the receiver before the caller checks started activities.
		idle();
	}
}
