/*
 * Exercises the talk square end to end under Robolectric. Fixtures seed talks and comments
 * straight over HTTP, signed with a member's server-side session (as, post, talk). The tests then
 * build MainActivity on its square tab, find board rows by their visible text, and click through
 * to the comment, posting, album and "my talks" screens. They check both what the views show and
 * what the server answers afterwards. Each seeded text carries the fresh member's mobile, so a
 * text search finds only this test's talks. started() consumes the application's queue of
 * started-activity intents, so screens must be collected in the order they were opened.
 */
package com.dalreno.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalreno.AppTestBase;
import com.dalreno.Constants;
import com.dalreno.R;
import com.dalreno.content.LocalSquareCommentCache;
import com.dalreno.model.SquareCommentInfo;
import com.dalreno.model.MySquareTalkInfo;
import com.dalreno.net.HttpUtils;
import com.dalreno.net.RequestParams;
import com.dalreno.net.ResponseResult;
import com.dalreno.server.Member;
import com.dalreno.server.TeenAppServer;
import com.dalreno.ui.activity.AlbumViewActivity;
import com.dalreno.ui.activity.GalleryPickActivity;
import com.dalreno.ui.activity.LoginActivity;
import com.dalreno.ui.activity.MainActivity;
import com.dalreno.ui.activity.ReleaseSquareTalkActivity;
import com.dalreno.ui.activity.ReleaseSquareTalkActivity1;
import com.dalreno.ui.activity.SquareTalkCommentActivity;
import com.dalreno.ui.activity.SquareTalkJoinActivity;
import com.dalreno.ui.activity.SquareTalkMyCommentActivity;
import com.dalreno.ui.activity.SquareTalkInfoActivity;
import com.dalreno.ui.activity.SquareTalkMyReplyActivity;
import com.dalreno.ui.activity.SquareTalkNoCommentActivity;
import com.dalreno.ui.activity.SquareTalkTimeLineActivity;
import com.dalreno.ui.fragment.BaseListFragment;
import com.dalreno.ui.fragment.SquareTalkFragment;
import com.dalreno.ui.fragment.SquareTalkFragment1;
import com.dalreno.ui.fragment.SquareTalkJoinFragment;
import com.dalreno.ui.fragment.SquareTalkMyCommentFragment;
import com.dalreno.ui.fragment.SquareTalkTimeLineFragment;
import com.dalreno.ui.fragment.SquareTalkTimeLineFragment1;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The talk square's jobs, from the square tab (MainActivity's second tab) on. */
public class SquareJobsTest extends AppTestBase {

	/**
	 * Action paths such as talksquare/release.action are appended to this root by as().
	 */
	private static final String ROOT = Constants.WebServerAddr + "/teenAppServer/";

	/** Fixture: a request to the replacement as the member with this mobile; its result. */
	private static String as(String mobile, String action, Object... kv) throws Exception {
		// Keys from kv are put after the member's, so a caller passing memberCode or memberId
		// overrides the looked-up session.
		Map<String, Object> p = new HashMap<>();
		// If no member has this mobile, the request goes out without memberCode or memberId, which
		// is how the not-logged-in cases would look.
		for (Member m : TeenAppServer.start().members.values())
			if (m.mobile.equals(mobile)) {
				p.put("memberCode", m.accessToken.memberCode);
				p.put("memberId", m.accessToken.memberId);
			}
		// kv alternates key and value, so an odd length throws on kv[i + 1] and a non-String key
		// fails the cast.
		for (int i = 0; i < kv.length; i += 2)
			p.put((String) kv[i], kv[i + 1]);
		RequestParams params = new RequestParams();
		params.putAll(p);
		// request returns the ResponseResult itself, so the fixture has the server's answer before
		// the test goes on.
		ResponseResult r = HttpUtils.request(null, ROOT + action, params, "POST");
		// Any nonzero result code fails the test with the server's message, so callers only ever
		// parse a success body.
		assertEquals(r.getResultMessage(), 0, r.getResultCode());
		return r.getResult();
	}

	/** Small PNG files as a gallery hands them on, as file Uris. */
	private static ArrayList<Uri> pictures(int n) throws Exception {
		ArrayList<Uri> l = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// The nanoTime suffix keeps file names distinct within one call and across calls in
			// the same run.
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
			BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			// Setting pixel (1,1) to 0xff0000 + i makes each file differ in content too, e.g. i =
			// 1 gives 0xff0001.
			img.setRGB(1, 1, 0xff0000 + i);
			ImageIO.write(img, "png", f);
			l.add(Uri.fromFile(f));
		}
		return l;
	}

	/** The next screen started (past those that login and MainActivity's version check start). */
	private static Intent started(Class<?> expected) {
		Intent i;
		// Login and MainActivity's version check start their own screens first, so the loop drops
		// Splash and UpdateVersion intents until another one, or none, is left.
		do
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (i != null && i.getComponent().getClassName().matches(".*\\.(Splash|UpdateVersion)Activity"));
		// An empty queue compares as null, so the failure message names the expected class instead
		// of throwing.
		assertEquals(expected.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	/** Launches the next screen started with its intent, as follow() does. */
	private static <T extends Activity> ActivityController<T> open(Class<T> expected) {
		// Building with the started intent hands the screen the extras its opener put in; setup()
		// takes it through create to resume.
		return Robolectric.buildActivity(expected, started(expected)).setup();
	}

	/** MainActivity on its square tab; the boards reload each time it resumes. */
	private static ActivityController<MainActivity> squareTab() {
		// Each call builds a new MainActivity whose boards load from the server, which
		// likeAndUnlike... uses to see stored state rather than the old view.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Lets the tab switch's fragment transaction and the boards' first requests run.
		idle();
		return main;
	}

	private static BaseListFragment board(MainActivity main, int page) {
		// Tab fragments are found by their class name as tag, the same lookup
		// StartTest.eachMainTabOpens checks.
		Fragment square = main.getSupportFragmentManager().findFragmentByTag(SquareTalkTimeLineFragment.class.getName());
		// Exact class equality maps page 0 to SquareTalkFragment and page 1 to
		// SquareTalkFragment1; null comes back while neither page is attached yet.
		for (Fragment f : square.getChildFragmentManager().getFragments())
			if (f.getClass() == (page == 0 ? SquareTalkFragment.class : SquareTalkFragment1.class))
				return (BaseListFragment) f;
		return null;
	}

	private static ListAdapter rows(ListView l) {
		// The cast holds only while the list carries header or footer views, which is when
		// ListView wraps its adapter; indices here exclude headers.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	/** The index of the first row showing this text, -1 if none. */
	private static int find(ListView l, String text) {
		// Each row is inflated afresh with getView(i, null, l), so rows outside the visible area
		// are searched too.
		for (int i = 0; i < rows(l).getCount(); i++)
			if (visibleText(rows(l).getView(i, null, l)).contains(text))
				return i;
		return -1;
	}

	/** The row showing this text, once the list has it. */
	private static View row(ListView l, String text) {
		// Boards load asynchronously, so this waits for the text, then looks the index up again
		// since rows may have shifted meanwhile.
		waitUntil(text, () -> find(l, text) >= 0);
		return rows(l).getView(find(l, text), null, l);
	}

	private static void clickRow(ListView l, String text) {
		View row = row(l, text);
		int i = find(l, text);
		// performItemClick takes the position counted with headers: with one header, adapter row 0
		// is clicked at position 1, id 0.
		l.performItemClick(row, i + l.getHeaderViewsCount(), i);
		// Running the click's queued work puts the started intent in place before started() reads
		// it.
		idle();
	}

	/** The talk as the replacement answers it to this member. */
	private static JsonObject talk(String mobile, int type, long id) {
		// Fetching up to 200 talks as this member gives that member's view of fields such as
		// followStatus; null if the id is not among them.
		try {
			for (JsonElement e : JsonParser.parseString(as(mobile, "talksquare/pageView.action", "type", type, "pageSize", 200))
					.getAsJsonObject().getAsJsonArray("content"))
				if (e.getAsJsonObject().get("id").getAsLong() == id)
					return e.getAsJsonObject();
		} catch (Exception e) {
			// Checked failures become AssertionError so this can be called inside waitUntil
			// lambdas.
			throw new AssertionError(e);
		}
		return null;
	}

	/** Fixture: a talk posted by this member; its id. */
	private static long post(String mobile, int type, String content, int pictures) throws Exception {
		List<Object> kv = new ArrayList<>(Arrays.asList("type", type, "content", content));
		if (pictures > 0) {
			kv.add("imgfiles");
			// Picture Uris from pictures() are file Uris, so their paths turn back into the Files
			// the release action uploads as imgfiles.
			kv.add(pictures(pictures).stream().map(u -> new File(u.getPath())).toArray(File[]::new));
		}
		// The release response carries the new talk, whose id the tests later match in talk().
		return JsonParser.parseString(as(mobile, "talksquare/release.action", kv.toArray())).getAsJsonObject().get("id").getAsLong();
	}

	/** Re-created (as on rotation), a screen still holds one list of this kind. */
	private static void recreateKeepsOne(ActivityController<? extends FragmentActivity> c, Class<?> list) {
		// Re-creation restores the fragments the manager held; a screen that also added its list
		// again in onCreate would now count two.
		c.recreate();
		int n = 0;
		// Only top-level fragments of the activity's support manager are counted, not child
		// fragments.
		for (Fragment f : c.get().getSupportFragmentManager().getFragments())
			n += list.isInstance(f) ? 1 : 0;
		assertEquals(1, n);
	}

	/** The picture thumbnails a talk shows. */
	private static List<View> thumbnails(View v) {
		List<View> l = new ArrayList<>();
		// GONE and INVISIBLE subtrees count for nothing, so a hidden picture grid reads as zero
		// thumbnails.
		if (v.getVisibility() != View.VISIBLE)
			return l;
		// Any visible view whose parent is a GridLayout counts as one thumbnail and is not
		// searched further.
		if (v.getParent() instanceof GridLayout)
			l.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(thumbnails(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	/** The list header that shows the talk (comment screens). */
	private static View header(ListView l) {
		for (int i = 0; i < l.getHeaderViewsCount(); i++) {
			// HeaderViewListAdapter hands back the header view object itself, so the returned view
			// keeps showing later updates, as openATalkAndCommentOnIt relies on.
			View v = l.getAdapter().getView(i, null, l);
			// The header holding R.id.comment_num is the talk's; null if no header has it.
			if (v.findViewById(R.id.comment_num) != null)
				return v;
		}
		return null;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** Opens the popup of a talk (its expand button) and clicks delete or report in it. */
	private static void popup(View expand, int item) {
		expand.performClick();
		// The popup is read from the application shadow's latest popup window, so it must be the
		// one the click just opened.
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, v.findViewById(item).getVisibility());
		// Each talk offers only one of the two: delete on one's own talk, report on others', so
		// the other item must be GONE.
		assertEquals(View.GONE, v.findViewById(item == R.id.square_delete_layout ? R.id.square_report_layout : R.id.square_delete_layout).getVisibility());
		v.findViewById(item).performClick();
		idle();
	}

	private static void waitForToast(String text) {
		// Polls because the toast is shown after the server's answer arrives.
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int icon(View v, int id) {
		// Yields the drawable resource the icon was loaded from, e.g. R.drawable.square_zan_ok
		// once liked.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void boardsListTalksNewestFirstAndPageOnWithoutLogin() throws Exception {
		// newMember's result is used as the member's mobile, both for login and for as().
		String a = newMember();
		// The # after the mobile keeps tags apart: tag + "1条" ends "#1条", which neither "#11条" nor
		// "#21条" contains.
		String tag = "分页" + a + "#";
		// A type 0 talk so the first board has this member's row while the second board must not.
		post(a, 0, "零号" + a, 0);
		// 21 type 1 talks are one more than a page of 20.
		for (int i = 1; i <= 21; i++)
			post(a, 1, tag + i + "条", 0);
		ActivityController<MainActivity> main = squareTab();
		ListView b0 = board(main.get(), 0).getListView();
		waitUntil("board 0", () -> find(b0, "零号" + a) == 0);
		assertEquals(-1, find(b0, tag));

		// The action bar's xbt_bt button moves the view pager to the second board.
		main.get().getSupportActionBar().getCustomView().findViewById(R.id.xbt_bt).performClick();
		assertEquals(1, ((ViewPager) main.get().findViewById(R.id.view_pager)).getCurrentItem());
		BaseListFragment f1 = board(main.get(), 1);
		ListView b1 = f1.getListView();
		waitUntil("board 1", () -> find(b1, tag + "21条") == 0);
		// The first page holds 20 rows, #21 down to #2.
		assertEquals(20, rows(b1).getCount());
		// the last row comes into sight (again, if a finishing refresh reset the footer)
		waitUntil("next page", () -> {
			f1.setLoading();
			return rows(b1).getCount() > 20;
		});
		// The second page brings #1, the oldest, straight after row 19.
		assertEquals(20, find(b1, tag + "1条"));
		assertTrue(rows(b1).getCount() < 40);

		post(a, 1, tag + "22条", 0);
		// A still-pending board request would make the resume's refresh count as a duplicate and
		// be skipped.
		settle(); // a request still out would make the resume's refresh a duplicate
		// Resuming reloads the boards, so the newer #22 must now head the second board.
		main.pause().resume();
		waitUntil("refresh", () -> find(b1, tag + "22条") == 0);
		assertEquals(-1, find(b1, "零号" + a));
	}

	@Test
	public void theSecondBoardStaysShownWhenTheScreenIsRecreated() throws Exception {
		ActivityController<MainActivity> main = squareTab();
		main.get().getSupportActionBar().getCustomView().findViewById(R.id.xbt_bt).performClick();
		// After re-creation the pager and the button background are restored rather than rebuilt
		// at their defaults.
		main.recreate();
		idle();
		assertEquals(1, ((ViewPager) main.get().findViewById(R.id.view_pager)).getCurrentItem());
		View bar = main.get().getSupportActionBar().getCustomView();
		// The xbt_light background marks the second board as the one chosen.
		assertEquals(R.drawable.xbt_light, shadowOf(bar.findViewById(R.id.xbt_bt).getBackground()).getCreatedFromResId());
	}

	@Test
	public void likeAndUnlikeShowAndComeBackTheSame() throws Exception {
		String a = newMember(), b = newMember();
		long id = post(b, 0, "点赞" + b, 0);
		ActivityController<MainActivity> main = squareTab();
		ListView b0 = board(main.get(), 0).getListView();
		// Liking without a logged-in member sends the user to LoginActivity instead.
		row(b0, "点赞" + b).findViewById(R.id.square_layout_zan).performClick();
		started(LoginActivity.class);

		login(a, "pw123456");
		// The first pass likes (count shows 1, filled icon), the second unlikes (label text, plain
		// icon).
		for (int liked = 1; liked >= 0; liked--) {
			View row = row(b0, "点赞" + b);
			// The row's count and icon change on the click itself, before the server answers.
			row.findViewById(R.id.square_layout_zan).performClick();
			String shown = liked == 1 ? "1" : "赞";
			int iconShown = liked == 1 ? R.drawable.square_zan_ok : R.drawable.square_zan;
			assertEquals(shown, text(row, R.id.square_zan));
			assertEquals(iconShown, icon(row, R.id.square_zan_icon));
			// Copied into a final local so the lambda can read the pass's value.
			int n = liked;
			// The server must hold the new state for member a before a rebuilt screen is asked.
			waitUntil("like stored", () -> talk(a, 0, id).get("followStatus").getAsInt() == n);
			// A new MainActivity loads the board from the server, so the count and icon come from
			// stored state.
			View again = row(board(squareTab().get(), 0).getListView(), "点赞" + b);
			assertEquals(shown, text(again, R.id.square_zan));
			assertEquals(iconShown, icon(again, R.id.square_zan_icon));
		}
	}

	@Test
	public void deleteOwnTalkAndReportAnothers() throws Exception {
		String a = newMember(), b = newMember();
		// Both talks carry two pictures, so rows with pictures are deleted and reported.
		post(a, 0, "删除" + a, 2);
		post(b, 0, "举报" + b, 2);
		login(a, "pw123456");
		ActivityController<MainActivity> main = squareTab();
		ListView b0 = board(main.get(), 0).getListView();

		popup(row(b0, "删除" + a).findViewById(R.id.bt_expand), R.id.square_delete_layout);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除这条说说？", shadowOf(ask).getMessage());
		// Deletion only happens after the confirm dialog's positive button.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功！");
		waitUntil("gone from the board", () -> find(b0, "删除" + a) < 0);

		popup(row(b0, "举报" + b).findViewById(R.id.bt_expand), R.id.square_report_layout);
		AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		// Reporting offers six reasons; choosing the fourth (index 3) sends the report.
		assertEquals(6, shadowOf(reasons).getItems().length);
		shadowOf(reasons).clickOnItem(3);
		waitForToast("举报成功！");
		// A reported talk stays on the board.
		assertTrue(find(b0, "举报" + b) >= 0); // still there for others
	}

	@Test
	public void openATalkAndCommentOnIt() throws Exception {
		String a = newMember(), b = newMember();
		post(b, 0, "评论" + b, 0);
		ActivityController<MainActivity> main = squareTab();
		ListView b0 = board(main.get(), 0).getListView();
		// Tapping a board row opens SquareTalkCommentActivity with the talk as its list header.
		clickRow(b0, "评论" + b);
		SquareTalkCommentActivity talk = open(SquareTalkCommentActivity.class).get();
		View head = header(list(talk));
		assertTrue(visibleText(head).contains("评论" + b));
		assertEquals("0", text(head, R.id.comment_num));
		type(talk, R.id.info_et_comment, "沙发");
		// Sending without a logged-in member goes to LoginActivity rather than posting.
		talk.findViewById(R.id.info_bt_send).performClick();
		started(LoginActivity.class);

		login(a, "pw123456");
		type(talk, R.id.info_et_comment, "");
		talk.findViewById(R.id.info_bt_send).performClick();
		assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
		// A string of 201 copies of one character; 201 characters are refused with the length
		// toast.
		type(talk, R.id.info_et_comment, new String(new char[201]).replace('\0', '长'));
		talk.findViewById(R.id.info_bt_send).performClick();
		assertEquals(talk.getString(R.string.toast_text_length_not_null), ShadowToast.getTextOfLatestToast());
		type(talk, R.id.info_et_comment, "沙发" + a);
		talk.findViewById(R.id.info_bt_send).performClick();
		// The posted comment appears as a row once the server answers.
		row(list(talk), "沙发" + a);
		// Both counters on the live header go from 0 to 1 without reloading the screen.
		assertEquals("1", text(head, R.id.comment_num));
		assertEquals("1", text(head, R.id.square_comment));
		// The input is emptied after a successful send.
		assertEquals("", text(talk.getWindow().getDecorView(), R.id.info_et_comment));
	}

	@Test
	public void postATalkWithPicturesThatHeadsItsBoard() throws Exception {
		String a = newMember();
		login(a, "pw123456");
		ActivityController<MainActivity> main = squareTab();
		// bt_addTalk on the first board opens ReleaseSquareTalkActivity.
		main.get().findViewById(R.id.bt_addTalk).performClick();
		ReleaseSquareTalkActivity release = open(ReleaseSquareTalkActivity.class).get();
		type(release, R.id.release_square_content, "带图" + a);
		shadowOf(release).clickMenuItem(R.id.action_pick);
		Intent pick = started(GalleryPickActivity.class);
		// The gallery is asked to allow up to 9 pictures.
		assertEquals(9, pick.getIntExtra("com.dalreno.extra.gallery.max_choice", 0));
		// The result is fed back as the gallery would return it, with two file Uris.
		shadowOf(release).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("com.dalreno.extra.data", pictures(2)));
		idle();
		assertEquals(2, ((GridView) release.findViewById(R.id.thumbnail_group)).getAdapter().getCount());
		shadowOf(release).clickMenuItem(R.id.action_send);
		// The posting screen finishes itself once the server accepts the talk.
		waitUntil("posted", release::isFinishing);

		main.pause().resume();
		ListView b0 = board(main.get(), 0).getListView();
		waitUntil("heads board 0", () -> find(b0, "带图" + a) == 0);
		// The new row shows exactly the two uploaded pictures.
		assertEquals(2, thumbnails(row(b0, "带图" + a)).size());
	}

	@Test
	public void postChecksStopAnEmptyOrOverlongTalk() throws Exception {
		String a = newMember();
		login(a, "pw123456");
		ActivityController<MainActivity> main = squareTab();
		FragmentTabHost tabs = (FragmentTabHost) main.get().findViewById(android.R.id.tabhost);
		// Pass 0 posts from the feeds tab to ReleaseSquareTalkActivity, pass 1 from the square
		// tab's second board to ReleaseSquareTalkActivity1.
		for (int page = 0; page < 2; page++) {
			tabs.setCurrentTab(page);
			idle();
			if (page == 0) { // the feeds tab's add
				shadowOf(main.get()).clickMenuItem(R.id.action_add);
			} else {
				main.get().getSupportActionBar().getCustomView().findViewById(R.id.xbt_bt).performClick();
				main.get().findViewById(R.id.bt_addTalk).performClick();
			}
			Class<? extends Activity> screen = page == 0 ? ReleaseSquareTalkActivity.class : ReleaseSquareTalkActivity1.class;
			Activity release = open(screen).get();
			shadowOf(release).clickMenuItem(R.id.action_send);
			// Sending with no text is refused with a toast and nothing is posted.
			assertEquals("发布的说说不能为空！", ShadowToast.getTextOfLatestToast());
			// 1001 characters are refused with the length toast and the screen stays open.
			type(release, R.id.release_square_content, new String(new char[1001]).replace('\0', '长'));
			shadowOf(release).clickMenuItem(R.id.action_send);
			assertEquals(release.getString(R.string.toast_text_length_not_null), ShadowToast.getTextOfLatestToast());
			assertFalse(release.isFinishing());
			type(release, R.id.release_square_content, "板" + page + a);
			shadowOf(release).clickMenuItem(R.id.action_send);
			waitUntil("posted", release::isFinishing);
		}
		// The server lists exactly the two talks this member posted, one per pass.
		assertEquals(2, JsonParser.parseString(as(a, "talksquare/italkSquares.action")).getAsJsonObject().getAsJsonArray("content").size());
		settle(); // a board refresh sent before the post comes back, so the resume's refresh is not skipped as a duplicate
		main.pause().resume();
		waitUntil("heads board 1", () -> find(board(main.get(), 1).getListView(), "板1" + a) == 0);
	}

	@Test
	public void aFailedPostSaysSoAndKeepsTheTalk() throws Exception {
		String a = newMember();
		login(a, "pw123456");
		ActivityController<MainActivity> main = squareTab();
		main.get().getSupportActionBar().getCustomView().findViewById(R.id.xbt_bt).performClick();
		main.get().findViewById(R.id.bt_addTalk).performClick();
		ReleaseSquareTalkActivity1 release = open(ReleaseSquareTalkActivity1.class).get();
		type(release, R.id.release_square_content, "未发出" + a);
		// member(a) is the server-side record, so changing its memberCode makes the server refuse
		// the app's stored session.
		Member m = member(a);
		String code = m.accessToken.memberCode;
		m.accessToken.memberCode = "ended"; // the server no longer takes the member's session
		try {
			shadowOf(release).clickMenuItem(R.id.action_send);
			waitForToast(release.getString(R.string.feeds_send_failed));
		} finally {
			// Restored in finally so the member's session is valid again even if the wait fails.
			m.accessToken.memberCode = code;
		}
		// On failure the screen stays open and keeps the typed text.
		assertFalse(release.isFinishing());
		assertEquals("未发出" + a, text(release.getWindow().getDecorView(), R.id.release_square_content));
	}

	@Test
	public void aTalksPicturesOpenFullSize() throws Exception {
		String b = newMember();
		post(b, 0, "大图" + b, 3);
		ActivityController<MainActivity> main = squareTab();
		// Tapping the second of three thumbnails opens the album on that picture.
		thumbnails(row(board(main.get(), 0).getListView(), "大图" + b)).get(1).performClick();
		AlbumViewActivity album = open(AlbumViewActivity.class).get();
		ViewPager pager = (ViewPager) album.findViewById(R.id.view_pager);
		waitUntil("pictures", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		assertEquals(1, pager.getCurrentItem());
		waitUntil("full size shown", () -> {
			// Advancing the main looper 50 ms per poll lets the full-size image load and its
			// progress view hide.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			View page = pager.getChildAt(1);
			return page.findViewById(R.id.progress).getVisibility() == View.GONE
					&& ((ImageView) page.findViewById(R.id.image)).getDrawable() != null;
		});
	}

	@Test
	public void talksITookPartInTheirCommentsAndMyReplies() throws Exception {
		String a = newMember(), b = newMember();
		post(a, 0, "我发的" + a, 0);
		// A type 1 talk by b with two pictures, which a comments on next.
		long other = post(b, 1, "我评的" + a, 2);
		as(a, "reply/addReply.action", "releaseId", other, "content", "先评" + a, "replyType", 1);
		// b's other talk, which a never touched, must not appear in a's list.
		post(b, 0, "无关" + a, 0);
		login(a, "pw123456");
		ActivityController<MainActivity> main = squareTab();
		shadowOf(main.get()).clickMenuItem(R.id.set_squaretalk);
		SquareTalkJoinActivity join = open(SquareTalkJoinActivity.class).get();
		ListView mine = list(join);
		View with = row(mine, "我评的" + a), without = row(mine, "我发的" + a);
		// The talk a commented on sits one row above a's own earlier talk.
		assertEquals(1, find(mine, "我发的" + a) - find(mine, "我评的" + a));
		assertEquals(-1, find(mine, "无关" + a));
		assertEquals(2, thumbnails(with).size());
		// A talk posted without pictures shows no thumbnails.
		assertEquals(0, thumbnails(without).size());

		clickRow(mine, "我评的" + a);
		SquareCommentInfo cached = new SquareCommentInfo();
		cached.setContent("缓存里的");
		// An entry put in the comment cache before the screen opens, which the refreshed list must
		// replace with the server's comments.
		LocalSquareCommentCache.getInstance(main.get()).put(1L, cached); // shown first, then refreshed
		ActivityController<SquareTalkMyCommentActivity> screen = open(SquareTalkMyCommentActivity.class);
		// Re-creation keeps a single SquareTalkMyCommentFragment.
		recreateKeepsOne(screen, SquareTalkMyCommentFragment.class);
		SquareTalkMyCommentActivity talk = screen.get();
		row(list(talk), "先评" + a);
		type(talk, R.id.info_et_comment, "再评" + a);
		talk.findViewById(R.id.info_bt_send).performClick();
		// The new comment heads the list and the header's count goes to 2.
		waitUntil("new comment", () -> find(list(talk), "再评" + a) == 0);
		assertEquals("2", text(header(list(talk)), R.id.comment_num));

		// j_layout on the participation screen opens the member's own replies.
		join.findViewById(R.id.j_layout).performClick();
		SquareTalkMyReplyActivity replies = open(SquareTalkMyReplyActivity.class).get();
		// Each reply row also shows the talk it answered.
		assertTrue(visibleText(row(list(replies), "再评" + a)).contains("评论主题内容：我评的" + a));
		// The earlier comment sits below the later one.
		assertEquals(1, find(list(replies), "先评" + a));
	}

	@Test
	public void aRecycledRowOfMyTalksShowsOnlyItsOwnPictures() throws Exception {
		String a = newMember();
		post(a, 0, "无图" + a, 0);
		post(a, 0, "有图" + a, 2);
		login(a, "pw123456");
		ActivityController<SquareTalkJoinActivity> join = Robolectric.buildActivity(SquareTalkJoinActivity.class).setup();
		recreateKeepsOne(join, SquareTalkJoinFragment.class);
		ListView mine = list(join.get());
		// A row view bound to the talk with two pictures, reused next as convertView.
		View recycled = row(mine, "有图" + a);
		assertEquals(2, thumbnails(recycled).size());
		ListAdapter rows = rows(mine);
		((MySquareTalkInfo) rows.getItem(find(mine, "无图" + a))).setPicLinkList(null);
		rows.getView(find(mine, "无图" + a), recycled, mine);
		// Rebinding to a talk without pictures must clear the thumbnails left from the earlier
		// talk.
		assertEquals(0, thumbnails(recycled).size());
	}

	@Test
	public void screensNothingStartsOpenAndWork() throws Exception {
		String a = newMember(), b = newMember();
		long id = post(b, 0, "旧屏" + b, 2);
		login(a, "pw123456");
		// Member a's view of the talk, passed as JSON in the intent extra.
		String json = talk(a, 0, id).toString();

		Intent extra = new Intent().putExtra("com.dalreno.extra.talks_info", json);
		SquareTalkInfoActivity info = launch(SquareTalkInfoActivity.class, extra);
		assertTrue(visibleText(info.getWindow().getDecorView()).contains("旧屏" + b));
		assertEquals(2, thumbnails(info.getWindow().getDecorView()).size());

		// The no-comment screen takes the same extra and posts a reply for its talk.
		SquareTalkNoCommentActivity reply = launch(SquareTalkNoCommentActivity.class, extra);
		reply.findViewById(R.id.info_bt_send).performClick();
		assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.info_et_comment, "旧评" + a);
		reply.findViewById(R.id.info_bt_send).performClick();
		// The input empties once the reply is sent, and the server then counts one reply.
		waitUntil("sent", () -> text(reply.getWindow().getDecorView(), R.id.info_et_comment).isEmpty());
		assertEquals(1, talk(a, 0, id).get("replyNum").getAsInt());

		// SquareTalkTimeLineActivity shows the board on its own, without MainActivity.
		ActivityController<SquareTalkTimeLineActivity> single = Robolectric.buildActivity(SquareTalkTimeLineActivity.class).setup();
		row(list(single.get()), "旧屏" + b);
		single.get().findViewById(R.id.bt_addTalk).performClick();
		started(ReleaseSquareTalkActivity.class);
		shadowOf(single.get()).clickMenuItem(R.id.set_squaretalk);
		started(SquareTalkJoinActivity.class);
		recreateKeepsOne(single, SquareTalkFragment.class);

		ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
		// commitNow adds SquareTalkTimeLineFragment1 at once in a plain host, so it must find its
		// views and menu there.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SquareTalkTimeLineFragment1()).commitNow();
		idle();
		row(list(host.get()), "旧屏" + b);
		host.get().findViewById(R.id.bt_addTalk).performClick();
		started(ReleaseSquareTalkActivity.class);
		shadowOf(host.get()).clickMenuItem(R.id.set_squaretalk);
		started(SquareTalkJoinActivity.class);
		// Re-creating the host keeps a single SquareTalkFragment.
		recreateKeepsOne(host, SquareTalkFragment.class);
	}

}
