/*
 * Exercises contributions end to end: writing in ContributionUpdateActivity with pictures picked
 * through the gallery screens, sending through AssistService, then listing, paging, refreshing,
 * retrying, deleting and viewing them. Gallery acts as MediaStore's "media" provider over PNG
 * files written into the cache directory, and registers each file's input stream so its content
 * URI can be opened. Helpers act as a user would, with menu clicks, item clicks and touch pulls.
 * They then run the last started service, hand results back with receiveResult, or wait on the
 * provider's rows and the lists. known adds or removes the member on the TeenAppServer, which is
 * how tests make its requests fail and then succeed again.
 */
package com.dalreno.contrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalreno.AppTestBase;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.manager.ContributeManager;
import com.dalreno.net.api.ContributeAPI;
import com.dalreno.provider.StatusesContract.Contributions;
import com.dalreno.server.Member;
import com.dalreno.server.TeenAppServer;
import com.dalreno.service.AssistService;
import com.dalreno.ui.activity.AlbumPreviewActivity;
import com.dalreno.ui.activity.AlbumViewActivity;
import com.dalreno.ui.activity.BaseActivity;
import com.dalreno.ui.activity.ContributionContentActivity;
import com.dalreno.ui.activity.ContributionContentDeleteActivity;
import com.dalreno.ui.activity.ContributionListActivity;
import com.dalreno.ui.activity.ContributionTimeLineActivity;
import com.dalreno.ui.activity.ContributionUpdateActivity;
import com.dalreno.ui.activity.GalleryPickActivity;
import com.dalreno.ui.activity.GalleryPickActivity2;
import com.dalreno.ui.activity.MainActivity;
import com.dalreno.ui.activity.PersonInfoActivity;
import com.dalreno.ui.widget.LoadMoreLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ContributionJobsTest extends AppTestBase {
	/**
	 * Colours are 24-bit RGB, one byte per channel; tests give pictures distinct colours so shows
	 * can tell them apart by their centre pixel.
	 */
	private static final int RED = 0xff0000, BLUE = 0x0000ff;

	/** The phone's gallery for the run: MediaStore's "media" provider over image files the test writes. */
	public static class Gallery extends QueryProvider {
		/**
		 * files and buckets are parallel lists: index i holds picture i+1 and its bucket id, and
		 * i+1 is that picture's _id and the id in its URI.
		 */
		final List<File> files = new ArrayList<>();
		final List<String> buckets = new ArrayList<>();

		/**
		 * Writes count 40x30 PNGs named IMG_0 onwards, all in bucket 1. Picture n takes the nth
		 * colour given, or green when fewer colours are given; with(2, RED, BLUE) makes id 1 red
		 * and id 2 blue.
		 */
		static Gallery with(int count, int... rgbs) throws Exception {
			Gallery g = Robolectric.setupContentProvider(Gallery.class, "media");
			for (int i = 0; i < count; i++)
				g.add(write(i < rgbs.length ? rgbs[i] : 0x00ff00, new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + i + ".png")));
			return g;
		}

		static File write(int rgb, File f) throws Exception {
			BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 40; x++)
				for (int y = 0; y < 30; y++)
					img.setRGB(x, y, rgb);
			ImageIO.write(img, "png", f);
			return f;
		}

		Uri add(File f) {
			return add(f, "1");
		}

		/**
		 * Synchronized with query and call so that the two lists always grow together. The id is
		 * the new size, so ids start at 1 and are never reused.
		 */
		synchronized Uri add(File f, String bucket) {
			files.add(f);
			buckets.add(bucket);
			Uri uri = uri(files.size());
			// The supplier opens the file anew on each request, so the same URI can be read any
			// number of times.
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
				try {
					return new FileInputStream(f);
				} catch (FileNotFoundException e) {
					throw new RuntimeException(e);
				}
			});
			return uri;
		}

		static Uri uri(long id) {
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		}

		/** Newest first, only the bucket a bucket_id selection names; grouped by bucket when counted. */
		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A projection containing the count column marks the folder query; any other
			// projection is the picture query.
			boolean grouped = projection != null && Arrays.asList(projection).contains("COUNT(*) AS _count");
			MatrixCursor c = new MatrixCursor(grouped ? new String[] {"bucket_id", "bucket_display_name", "_id", "_count"}
					: new String[] {"_id", "_display_name", "_data", "date_modified", "bucket_id"});
			Map<String, Object[]> groups = new LinkedHashMap<>();
			// Walking from the last added picture down gives newest first: with three pictures the
			// rows are ids 3, 2, 1, and date_modified equals the id, so it sorts the same way.
			for (int i = files.size(); i > 0; i--) {
				String bucket = buckets.get(i - 1);
				Object[] row = {i, files.get(i - 1).getName(), files.get(i - 1).getPath(), i, bucket};
				if (grouped) {
					// A folder row takes the _id of the first picture met, its newest, and counts
					// every picture in its bucket. LinkedHashMap keeps folders in order of their
					// newest picture: with ids 1 and 2 in bucket 1 and ids 3 and 4 in bucket 2,
					// bucket 2 comes first with _id 4 and a count of 2.
					Object[] group = groups.computeIfAbsent(bucket, b -> new Object[] {b, "相册" + b, row[0], 0});
					group[3] = (Integer) group[3] + 1;
				} else if (!"bucket_id=?".equals(selection) || args[0].equals(bucket))
					c.addRow(row);
			}
			groups.values().forEach(c::addRow);
			return c;
		}

		/** The media scanner's "scan_file": the camera's photo joins the gallery. */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
			return b;
		}
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static AuthToken token() {
		AccountManager am = AccountManager.get(app());
		return am.getAuthToken(am.getDefaultAccount());
	}

	/** The logged-in member as the replacement keeps it. */
	private static Member me() throws Exception {
		// The server's members are keyed by the member id in the default account's auth token.
		return TeenAppServer.start().members.get(token().getMemberId());
	}

	/** The replacement knows the member, or refuses it for now. */
	private static void known(Member m, boolean known) throws Exception {
		TeenAppServer s = TeenAppServer.start();
		// Locks the same server monitor that the three-picture test holds to delay answers, so the
		// map isn't changed halfway through an answer.
		synchronized (s) {
			if (known)
				s.members.put(m.id(), m);
			else
				s.members.remove(m.id());
		}
	}

	/** The options menu as the screen and its fragments build and prepare it. */
	private static Menu menu(Activity a) {
		// A fresh menu built through the create and prepare callbacks, so item titles and enabled
		// states reflect the screen as it is now.
		Menu m = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		return m;
	}

	private static String text(Activity a) {
		return visibleText(a.getWindow().getDecorView());
	}

	private static String title(BaseActivity a) {
		return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString();
	}

	private static void click(AdapterView<?> v, int position) {
		// The adapter's fresh view, the position and the item id are passed as a real tap would
		// pass them, and idle then runs whatever the click posted.
		v.performItemClick(v.getAdapter().getView(position, null, v), position, v.getAdapter().getItemId(position));
		idle();
	}

	/** The position of the list's row with this content, -1 if none. */
	private static int position(ListView list, String content) {
		ListAdapter a = list.getAdapter();
		// Only cursor items are compared, so the list's extra items, whose items are not cursors,
		// are skipped.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof Cursor && content.equals(((Cursor) a.getItem(i)).getString(((Cursor) a.getItem(i)).getColumnIndexOrThrow("content"))))
				return i;
		return -1;
	}

	/** The list's row with this content as its adapter draws it. */
	private static View row(ListView list, String content) {
		// The content must be listed, since position gives -1 when no row matches.
		return list.getAdapter().getView(position(list, content), null, list);
	}

	private static String rowText(ListView list, String content) {
		return visibleText(row(list, content));
	}

	/** The picker's result handed back to the editor, as the gallery gives it. */
	private static void pick(ContributionUpdateActivity edit, Uri... pictures) {
		// Bypasses the picker screen: the request that the pick item started is answered at once
		// with the given URIs, under the extra the picker uses.
		shadowOf(edit).clickMenuItem(R.id.action_pick);
		Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
		Intent result = new Intent().putParcelableArrayListExtra("com.dalreno.extra.data", new ArrayList<>(Arrays.asList(pictures)));
		shadowOf(edit).receiveResult(request, Activity.RESULT_OK, result);
	}

	/** Writes and sends a contribution in the editor; the upload service runs. */
	private static void send(String content, Uri... pictures) {
		ContributionUpdateActivity edit = launch(ContributionUpdateActivity.class, null);
		if (pictures.length > 0)
			pick(edit, pictures);
		((EditText) edit.findViewById(R.id.content)).setText(content);
		shadowOf(edit).clickMenuItem(R.id.action_send);
		runService();
	}

	/** Runs the service intent the app started last, as the system would. */
	private static void runService() {
		// getNextStartedService takes the intent off the recorded queue, so each call runs the
		// next start that has not yet been handled.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(AssistService.class, started).create().handleIntent();
		idle();
	}

	/** The contents and states of the member's local contribution rows, in the provider's order. */
	private static List<String> rows() {
		List<String> rows = new ArrayList<>();
		String[] account = {AccountManager.get(app()).getDefaultAccount()};
		try (Cursor c = app().getContentResolver().query(Contributions.CONTENT_URI, null, "_creator=?", account, null)) {
			while (c.moveToNext())
				rows.add(c.getString(c.getColumnIndexOrThrow("content")) + ":" + c.getString(c.getColumnIndexOrThrow("state")));
		}
		return rows;
	}

	private static ContributionTimeLineActivity myContributions(String shown) {
		ContributionTimeLineActivity list = launch(ContributionTimeLineActivity.class, null);
		waitUntil("list", () -> text(list).contains(shown));
		return list;
	}

	/** A pull on a refreshable view, let go: its refresh starts once it has scrolled back. */
	private static void pull(View v) {
		// Moves down from y 10 to 900 in 30-pixel steps, thirty moves in all. One second of looper
		// time then lets the list scroll back, which is when the refresh starts.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 900; y += 30)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 900, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The list's last row came into sight: its footer starts the next page. */
	private static void nextPage(ListView list) {
		ListAdapter a = list.getAdapter();
		// Searches backwards from the last item for the LoadMoreLayout footer and sets it loading,
		// which asks for the next page.
		for (int i = a.getCount() - 1; ; i--)
			if (a.getView(i, null, list) instanceof LoadMoreLayout) {
				((LoadMoreLayout) a.getView(i, null, list)).setLoading();
				return;
			}
	}

	private static ListView listView(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	@Test
	public void writeAndSendWithPicturesFromTheGallery() throws Exception {
		Gallery.with(2, RED, BLUE);
		login(newMember(), "pw123456");
		List<Intent> completions = new ArrayList<>();
		IntentFilter filter = new IntentFilter(ContributeManager.ACTION_CONTRIBUTE_COMPLETED);
		// Completion broadcasts carry a contribution item URI and its type, and Android only
		// matches an intent with a type against a filter that names that data type.
		filter.addDataType(Contributions.CONTENT_ITEM_TYPE);
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				completions.add(intent);
			}
		}, filter);

		ContributionTimeLineActivity list = launch(ContributionTimeLineActivity.class, null);
		shadowOf(list).clickMenuItem(R.id.action_add);
		ContributionUpdateActivity edit = follow(list, ContributionUpdateActivity.class);
		shadowOf(edit).clickMenuItem(R.id.action_pick);
		// peek leaves the request in the queue, so follow can still open the picker from it.
		Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
		GalleryPickActivity pick = follow(edit, GalleryPickActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.grid);
		// Three cells: the camera tile at 0, then the two pictures newest first.
		waitUntil("gallery", () -> grid.getCount() == 3);
		// Position 2 is id 1 and position 1 is id 2, so both pictures are picked, and the title
		// counts 2 of at most 9.
		click(grid, 2);
		click(grid, 1);
		assertEquals("完成(2/9)", menu(pick).findItem(R.id.action_finish).getTitle().toString());
		shadowOf(pick).clickMenuItem(R.id.action_finish);
		shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals(2, ((GridView) edit.findViewById(R.id.thumbnail_group)).getCount());

		EditText content = (EditText) edit.findViewById(R.id.content);
		// Whitespace-only text disables sending, and real text enables it.
		content.setText("  \n ");
		assertFalse(menu(edit).findItem(R.id.action_send).isEnabled());
		content.setText("春天的校园");
		assertTrue(menu(edit).findItem(R.id.action_send).isEnabled());
		shadowOf(edit).clickMenuItem(R.id.action_send);
		// The draft row exists as soon as send is clicked, with no state, before the service
		// uploads it.
		assertEquals(Arrays.asList("春天的校园:null"), rows());
		ContributionTimeLineActivity shown = follow(edit, ContributionTimeLineActivity.class);
		waitUntil("draft", () -> text(shown).contains("发送中…"));

		runService();
		assertEquals(1, completions.size());
		assertTrue(completions.get(0).getBooleanExtra(ContributeManager.EXTRA_RESULT, false));
		waitUntil("sent", () -> text(shown).contains("已投稿"));
		try (Cursor c = app().getContentResolver().query(completions.get(0).getData(), null, null, null, null)) {
			assertTrue(c.moveToNext());
			assertTrue(c.getLong(c.getColumnIndexOrThrow("cid")) > 0);
			String pictures = c.getString(c.getColumnIndexOrThrow("pictures"));
			// Both pictures are listed in upload order, with links ending -1 and -2.
			assertTrue(pictures, pictures.matches("\\[\\{\"picId\":\"\\d+\",\"smallPicLink\":\"http://127.0.0.1:7990/teenAppServer/files/\\d+-1.jpg\"},.*-2.jpg\"}]"));
		}
		thumbnail(listView(shown), "春天的校园").performClick();
		ViewPager pager = (ViewPager) follow(shown, AlbumViewActivity.class).findViewById(R.id.view_pager);
		waitUntil("the sent pictures", () -> pager.getChildCount() == 2 && loaded(pager.getChildAt(0)) && loaded(pager.getChildAt(1)));
	}

	@Test
	public void myContributionsFromTheProfileTabWithStatesRefreshAndNextPage() throws Exception {
		login(newMember(), "pw123456");
		ContributeAPI api = new ContributeAPI(app(), token());
		// Created through the API, so the list's first load has to bring all 21 contributions from
		// the server.
		for (int i = 1; i <= 21; i++)
			api.createSync("投稿" + i, null);
		MainActivity main = launch(MainActivity.class, null);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		idle();
		main.findViewById(R.id.ll_wd_mtbjb).performClick();
		ContributionTimeLineActivity activity = follow(main, ContributionTimeLineActivity.class);
		ListView list = listView(activity);
		// The first page keeps 20 rows locally. The adapter shows three items besides the
		// contributions, here and in the other lists (21 rows give 24, one row gives 4).
		waitUntil("first page", () -> rows().size() == 20 && list.getAdapter().getCount() == 23);
		// the editors' states by order of sending: checked, adopted with a reply, rejected, checked with a reply
		assertTrue(rowText(list, "投稿21").contains("已审阅"));
		assertTrue(rowText(list, "投稿19").contains("未采用"));
		assertTrue(rowText(list, "投稿18").matches("已回复\\n(?s).*写得真好，已刊登在下期杂志上。\\n"));
		assertTrue(rowText(list, "投稿16").matches("已回复\\n(?s).*题材不错，结尾再改改会更好。\\n"));

		// The next page brings contribution 1, the 21st row.
		nextPage(list);
		waitUntil("next page", () -> rows().size() == 21 && list.getAdapter().getCount() == 24);
		assertTrue(rowText(list, "投稿1").contains("已审阅"));
		api.createSync("投稿22", null);
		// The pull fetches contribution 22, which is 2 mod 4 and so has a reply.
		pull(activity.findViewById(R.id.list));
		waitUntil("refreshed", () -> rows().size() == 22);
		waitUntil("new one shown", () -> rowText(list, "投稿22").contains("写得真好"));
		api.createSync("投稿23", null);
		ListView again = listView(launch(ContributionTimeLineActivity.class, null)); // a second visit shows its rows, then refreshes
		waitUntil("second visit refreshed", () -> position(again, "投稿23") >= 0);
	}

	@Test
	public void unsentDraftIsRetriedOrDeletedFromItsRow() throws Exception {
		login(newMember(), "pw123456");
		Member me = me();
		// With the member unknown, both uploads fail and the drafts keep an empty state.
		known(me, false);
		send("草稿一");
		send("草稿二");
		assertEquals(new HashSet<>(Arrays.asList("草稿二:null", "草稿一:null")), new HashSet<>(rows()));
		ListView list = listView(myContributions("草稿一"));
		assertTrue(rowText(list, "草稿一").contains("发送失败"));
		assertTrue(rowText(list, "草稿二").contains("发送失败"));

		known(me, true);
		// Retry starts the upload service again, so runService must follow it. Delete acts on the
		// row directly.
		row(list, "草稿一").findViewById(R.id.retry).performClick();
		runService();
		row(list, "草稿二").findViewById(R.id.delete).performClick();
		// Only the retried draft is left, and it now has a state.
		waitUntil("retried and deleted", () -> rows().size() == 1 && rows().get(0).matches("草稿一:[01]"));
		waitUntil("shown", () -> list.getAdapter().getCount() == 4 && !rowText(list, "草稿一").contains("发送"));
	}

	@Test
	public void oneContributionShowsItsStateHistoryAndReplyAndRefreshes() throws Exception {
		login(newMember(), "pw123456");
		send("第一篇");
		send("第二篇"); // the editors adopt the second one and reply
		Member me = me();
		// The detail shows the history stored locally until the pull below brings the server's
		// replies.
		known(me, false); // the list can't bring the editors' states
		ContributionTimeLineActivity activity = myContributions("第二篇");
		ListView list = listView(activity);
		int position = position(list, "第二篇");
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		ContributionContentActivity detail = follow(activity, ContributionContentActivity.class);
		assertTrue(text(detail).startsWith("已投稿\n"));
		assertTrue(text(detail).endsWith("\n投稿成功，等待审阅\n第二篇\n删除\n投稿详情\n"));

		known(me, true);
		pull(detail.findViewById(R.id.scroll_view));
		waitUntil("refreshed", () -> text(detail).startsWith("已回复\n"));
		assertTrue(text(detail).endsWith("\n十几岁回复：写得真好，已刊登在下期杂志上。\n稿件已被采用\n稿件已审阅\n投稿成功，等待审阅\n第二篇\n删除\n投稿详情\n"));
		// After the refresh, the locally stored state of the adopted contribution reads 2.
		assertTrue(rows().contains("第二篇:2"));
	}

	@Test
	public void deletingASentContributionTakesItFromServerListAndOnlyItsRow() throws Exception {
		login(newMember(), "pw123456");
		send("留下的");
		send("要删的");
		ContributionTimeLineActivity activity = myContributions("要删的");
		ListView list = listView(activity);
		int position = position(list, "要删的");
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		ContributionContentActivity detail = follow(activity, ContributionContentActivity.class);
		detail.findViewById(R.id.delete_button).performClick();
		waitUntil("deleted", detail::isFinishing);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).startsWith("留下的:"));
		// Deleting on the detail screen reaches the list too, leaving one row plus the three other
		// items.
		waitUntil("list", () -> list.getAdapter().getCount() == 4);
		String left = (String) new ContributeAPI(app(), token()).timelineSync(0, 0, 20, 1);
		assertTrue(left.contains("留下的") && !left.contains("要删的"));
	}

	@Test
	public void aFailedDeleteIsToldAndTheScreenStays() throws Exception {
		login(newMember(), "pw123456");
		// The JSON the API returns is the status extra that both detail screens read.
		String json = (String) new ContributeAPI(app(), token()).createSync("删不掉的", null);
		known(me(), false); // the replacement refuses the delete
		for (Class<? extends Activity> screen : Arrays.asList(ContributionContentDeleteActivity.class, ContributionContentActivity.class)) {
			Activity detail = launch(screen, new Intent(app(), screen).putExtra("com.dalreno.extra.status_json", json));
			// The count is taken before each click, so only a toast shown after it ends the wait.
			int toasts = ShadowToast.shownToastCount();
			detail.findViewById(R.id.delete_button).performClick();
			waitUntil("told", () -> ShadowToast.shownToastCount() > toasts);
			assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
			assertFalse(detail.isFinishing());
		}
	}

	@Test
	public void aPullOnTheEmptyOldListEndsWhenItsAnswerComes() throws Exception {
		login(newMember(), "pw123456");
		Member me = me();
		ContributionListActivity old = launch(ContributionListActivity.class, null);
		PullToRefreshListView ptr = (PullToRefreshListView) old.findViewById(R.id.list);
		// Pull-to-refresh is enabled only once the first answer has come.
		waitUntil("first answer", ptr::isPullToRefreshEnabled);
		// One answered pull and one refused pull: either way the refresh must stop.
		for (boolean answered : new boolean[] {true, false}) {
			known(me, answered);
			int toasts = ShadowToast.shownToastCount();
			pull(ptr);
			waitUntil("answer", () -> ShadowToast.shownToastCount() > toasts);
			assertFalse(ptr.isRefreshing());
		}
	}

	@Test
	public void picturesOpenFullSizeInOrder() throws Exception {
		Gallery.with(2, RED, BLUE);
		login(newMember(), "pw123456");
		send("两张图", Gallery.uri(1), Gallery.uri(2));
		ContributionTimeLineActivity activity = myContributions("两张图");
		thumbnail(listView(activity), "两张图").performClick();
		AlbumViewActivity album = follow(activity, AlbumViewActivity.class);
		ViewPager pager = (ViewPager) album.findViewById(R.id.view_pager);
		waitUntil("pictures", () -> pager.getChildCount() == 2 && loaded(pager.getChildAt(0)) && loaded(pager.getChildAt(1)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lays the pages out
		// thumbnail taps the second picture, so the pager opens on page 1.
		assertEquals(1, pager.getCurrentItem());
		View first = pager.getChildAt(0), second = pager.getChildAt(1);
		// Child order need not match page order, so the children are ordered by left edge before
		// their colours are checked: page 0 red, page 1 blue.
		if (first.getLeft() > second.getLeft()) {
			first = second;
			second = pager.getChildAt(0);
		}
		assertTrue(shows(first, RED) && shows(second, BLUE));
	}

	@Test
	public void aPageTurnedToStaysWhileLaterPicturesComeIn() throws Exception {
		Gallery.with(3, RED, BLUE);
		login(newMember(), "pw123456");
		send("三张图", Gallery.uri(1), Gallery.uri(2), Gallery.uri(3));
		ContributionTimeLineActivity activity = myContributions("三张图");
		AlbumViewActivity album;
		// Holding the server's monitor keeps it from answering while the album opens, so every
		// picture arrives afterwards.
		synchronized (TeenAppServer.start()) { // no picture is answered while the screen opens
			thumbnail(listView(activity), "三张图").performClick();
			album = follow(activity, AlbumViewActivity.class);
		}
		ViewPager pager = (ViewPager) album.findViewById(R.id.view_pager);
		// Runs main looper tasks one at a time, for at most thirty seconds, until two pages exist,
		// so the page turn happens before the third picture is in.
		for (long end = System.currentTimeMillis() + 30000; pages(pager) < 2 && System.currentTimeMillis() < end; ) // the answers one by one
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(5);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		pager.setCurrentItem(0);
		waitUntil("all pictures", () -> pages(pager) == 3);
		// The third picture's arrival must not move the pager off the page turned to.
		assertEquals(0, pager.getCurrentItem());
	}

	private static int pages(ViewPager pager) {
		return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	/** The second thumbnail of the row with this content. */
	private static View thumbnail(ListView list, String content) {
		// Returns child 1 of the row's GridLayout; the row must have pictures, or the
		// AssertionError names the content.
		ViewGroup row = (ViewGroup) row(list, content);
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof GridLayout)
				return ((GridLayout) row.getChildAt(i)).getChildAt(1);
		throw new AssertionError("no thumbnails in " + content);
	}

	/** The page's picture has come from the replacement. */
	private static boolean loaded(View page) {
		return page.findViewById(R.id.progress).getVisibility() == View.GONE;
	}

	private static boolean shows(View page, int rgb) {
		Bitmap b = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.image)).getDrawable()).getBitmap();
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Compares the centre pixel's blue, green and red bytes (shifts 0, 8, 16) with the
		// expected colour, allowing up to 8 per channel and ignoring alpha. Against BLUE, a blue
		// byte of 0xfa differs by 5 and still passes.
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((p >> shift & 0xff) - (rgb >> shift & 0xff)) > 8)
				return false;
		return true;
	}

	@Test
	public void galleryPicksUpToNineKeepingThePickedTakesAPhotoAndPicksOneForAPortrait() throws Exception {
		Gallery.with(10);
		login(newMember(), "pw123456");
		ContributionUpdateActivity edit = launch(ContributionUpdateActivity.class, null);
		// Ids 10 and 9 are preselected, so with the camera tile at 0 they are grid positions 1 and
		// 2.
		pick(edit, Gallery.uri(10), Gallery.uri(9));
		GalleryPickActivity several = openPicker(edit, R.id.action_pick);
		GridView grid = (GridView) several.findViewById(R.id.grid);
		assertTrue(checked(grid, 1) && checked(grid, 2) && !checked(grid, 3));
		// Positions 3 to 9 are ids 8 to 2, reaching nine; position 10, id 1, is refused with a
		// toast and stays unchecked.
		for (int position = 3; position <= 9; position++)
			click(grid, position);
		assertEquals("完成(9/9)", menu(several).findItem(R.id.action_finish).getTitle().toString());
		click(grid, 10);
		assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(checked(grid, 10));
		shadowOf(several).clickMenuItem(R.id.action_finish);
		List<Uri> picked = shadowOf(several).getResultIntent().getParcelableArrayListExtra("com.dalreno.extra.data");
		// The result keeps the order of picking, preselected pictures first.
		assertEquals(Arrays.asList(Gallery.uri(10), Gallery.uri(9), Gallery.uri(8), Gallery.uri(7), Gallery.uri(6),
				Gallery.uri(5), Gallery.uri(4), Gallery.uri(3), Gallery.uri(2)), picked);

		// The camera tile needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GalleryPickActivity camera = openPicker(edit, R.id.action_pick);
		click((GridView) camera.findViewById(R.id.grid), 0);
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The picture is written at the output path the capture intent names, as a camera would
		// do.
		Gallery.write(RED, new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		waitUntil("photo scanned", camera::isFinishing);
		// The scan adds the photo as id 11, which alone is returned.
		assertEquals(Arrays.asList(Gallery.uri(11)), shadowOf(camera).getResultIntent().getParcelableArrayListExtra("com.dalreno.extra.data"));

		PersonInfoActivity person = launch(PersonInfoActivity.class, null);
		GalleryPickActivity one = openPicker(person, R.id.icon_relative);
		// In the single-pick mode for the portrait, one tap finishes the picker. Position 2 is id
		// 10, because the camera's photo, id 11, is now the newest.
		click((GridView) one.findViewById(R.id.grid), 2);
		assertTrue(one.isFinishing());
		assertEquals(Gallery.uri(10), shadowOf(one).getResultIntent().getData());
	}

	@Test
	public void cameraTileTellsWhenThePhotoHasNoFolderAndItsPhotoOutlivesARecreate() throws Exception {
		Gallery.with(1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContributionUpdateActivity edit = launch(ContributionUpdateActivity.class, null);
		shadowOf(edit).clickMenuItem(R.id.action_pick);
		ActivityController<GalleryPickActivity> picker = Robolectric.buildActivity(GalleryPickActivity.class, shadowOf(edit).getNextStartedActivity()).setup();
		GridView grid = (GridView) picker.get().findViewById(R.id.grid);
		// The camera tile plus the one picture.
		waitUntil("gallery", () -> grid.getCount() == 2);
		Path teen = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "teen").toPath();
		// The link points inside a regular file, so the teen folder under Pictures cannot be
		// created and the camera tile shows the storage toast. Deleting the link lets the next tap
		// start the camera.
		Files.createSymbolicLink(teen, new File(Gallery.write(RED, new File(app().getCacheDir(), "photo.png")), "teen").toPath()); // no folder can be made there
		click(grid, 0);
		assertEquals("存储卡不可用，无法拍照", ShadowToast.getTextOfLatestToast());
		Files.delete(teen);

		click(grid, 0);
		Intent capture = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
		Gallery.write(RED, new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The picker is re-created while the camera is open, so the result is delivered to the new
		// instance, which must still know the photo's path.
		picker.recreate(); // while the camera is open
		shadowOf(picker.get()).receiveResult(capture, Activity.RESULT_OK, null);
		waitUntil("photo scanned", picker.get()::isFinishing);
		// The scanned photo is the second picture.
		assertEquals(Arrays.asList(Gallery.uri(2)), shadowOf(picker.get()).getResultIntent().getParcelableArrayListExtra("com.dalreno.extra.data"));
	}

	@Test
	public void pickedPicturesOpenedAtTheFirstShowItsNumberAndCheck() throws Exception {
		Gallery.with(3);
		// Browses bucket 1 from position 0 with id 3 selected. Its three pictures run newest
		// first, so the first page is id 3, checked, and the title reads 1/3.
		Intent intent = GalleryPickActivity2.createBrowseIntent(app(), new ArrayList<>(Arrays.asList(Gallery.uri(3))), "1", 0);
		GalleryPickActivity2 browse = launch(GalleryPickActivity2.class, intent.putExtra("com.dalreno.extra.gallery.max_choice", 9));
		ViewPager pager = (ViewPager) browse.findViewById(R.id.view_pager);
		waitUntil("gallery", () -> pager.getAdapter().getCount() == 3);
		assertEquals("1/3", title(browse));
		assertTrue(((CheckBox) browse.findViewById(R.id.check_box)).isChecked());
		intent = GalleryPickActivity2.createPreviewIntent(app(), new ArrayList<>(Arrays.asList(Gallery.uri(3), Gallery.uri(1))));
		assertEquals("1/2", title(launch(GalleryPickActivity2.class, intent.putExtra("com.dalreno.extra.gallery.max_choice", 9))));
	}

	/** Opens the gallery picker from the screen's menu item or view, as a user does. */
	private static GalleryPickActivity openPicker(Activity from, int id) {
		if (from.findViewById(id) != null)
			from.findViewById(id).performClick();
		else
			shadowOf(from).clickMenuItem(id);
		GalleryPickActivity pick = follow(from, GalleryPickActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.grid);
		waitUntil("gallery", () -> grid.getCount() > 1);
		return pick;
	}

	private static boolean checked(GridView grid, int position) {
		return ((CheckBox) grid.getAdapter().getView(position, null, grid).findViewById(R.id.check_box)).isChecked();
	}

	@Test
	public void pickerShowsOneFolderAndPreviewsThePickedToUncheckOrFinish() throws Exception {
		Gallery gallery = Gallery.with(2);
		// Ids 3 and 4 are blue and in bucket 2, making it the newest folder.
		for (int i = 3; i <= 4; i++)
			gallery.add(Gallery.write(BLUE, new File(app().getCacheDir(), "IMG_" + i + ".png")), "2");
		ContributionUpdateActivity edit = launch(ContributionUpdateActivity.class, null);
		GalleryPickActivity pick = openPicker(edit, R.id.action_pick);
		GridView grid = (GridView) pick.findViewById(R.id.grid);
		click(grid, 3); // the older folder's newer picture
		pick.findViewById(R.id.bucket).performClick();
		ShadowAlertDialog buckets = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		waitUntil("folders", () -> buckets.getAdapter().getCount() == 2);
		// Item 0 is bucket 2, listed first because it holds the newest picture. Its grid is the
		// camera tile then ids 4 and 3, and the earlier pick from bucket 1 is kept.
		buckets.clickOnItem(0);
		waitUntil("one folder", () -> grid.getCount() == 3 && grid.getItemIdAtPosition(2) == 3);
		click(grid, 1);
		click(grid, 2);
		assertEquals("完成(3/9)", menu(pick).findItem(R.id.action_finish).getTitle().toString());

		pick.findViewById(R.id.preview).performClick();
		GalleryPickActivity2 preview = follow(pick, GalleryPickActivity2.class);
		ViewPager pager = (ViewPager) preview.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1); // picked second: the shown folder's newest
		preview.findViewById(R.id.check_box).performClick();
		assertFalse(((CheckBox) preview.findViewById(R.id.check_box)).isChecked());
		preview.onBackPressed();
		shadowOf(pick).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		idle();
		// Unchecking id 4 in the preview leaves 2 of 9; in the grid, id 4 at position 1 is
		// unchecked and id 3 at position 2 stays checked.
		assertEquals("完成(2/9)", menu(pick).findItem(R.id.action_finish).getTitle().toString());
		assertFalse(((CheckBox) grid.getChildAt(1).findViewById(R.id.check_box)).isChecked());
		assertTrue(((CheckBox) grid.getChildAt(2).findViewById(R.id.check_box)).isChecked());

		pick.findViewById(R.id.preview).performClick();
		preview = follow(pick, GalleryPickActivity2.class);
		shadowOf(preview).clickMenuItem(R.id.action_finish);
		shadowOf(pick).receiveResult(preview.getIntent(), Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		assertTrue(pick.isFinishing());
		shadowOf(edit).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		GridView thumbs = (GridView) edit.findViewById(R.id.thumbnail_group);
		// The editor receives the picks in the order made: id 2, then id 3.
		assertEquals(Arrays.asList(Gallery.uri(2), Gallery.uri(3)), Arrays.asList(thumbs.getItemAtPosition(0), thumbs.getItemAtPosition(1)));
	}

	@Test
	public void pickedPicturesArePreviewedAndRemoved() throws Exception {
		Gallery.with(3);
		ContributionUpdateActivity edit = launch(ContributionUpdateActivity.class, null);
		pick(edit, Gallery.uri(1), Gallery.uri(2), Gallery.uri(3));
		GridView thumbs = (GridView) edit.findViewById(R.id.thumbnail_group);
		// Tapping the second thumbnail opens the preview at 2 of 3.
		click(thumbs, 1);
		Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
		AlbumPreviewActivity preview = follow(edit, AlbumPreviewActivity.class);
		assertEquals("2/3", title(preview));
		shadowOf(preview).clickMenuItem(R.id.action_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// After deleting, the preview shows the next picture, id 3, as 2 of 2, and the editor's
		// thumbnails keep ids 1 and 3.
		assertEquals("2/2", title(preview));
		shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		assertEquals(2, thumbs.getCount());
		assertEquals(Gallery.uri(1), thumbs.getItemAtPosition(0));
		assertEquals(Gallery.uri(3), thumbs.getItemAtPosition(1));
		// Deleting the last two empties the preview, which then finishes.
		for (int i = 0; i < 2; i++) {
			shadowOf(preview).clickMenuItem(R.id.action_delete);
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertTrue(preview.isFinishing());
	}

	@Test
	public void screensNothingStartsOpenWithTheExtrasTheyRead() throws Exception {
		Gallery.with(3);
		login(newMember(), "pw123456");
		ContributeAPI api = new ContributeAPI(app(), token());
		api.createSync("旧列表里的", null);
		String json = (String) api.createSync("另一篇", null);
		Member me = me();
		// With the member unknown, the old list fails and shows its retry text; clicking the empty
		// view retries once the member is known again.
		known(me, false);
		ContributionListActivity old = launch(ContributionListActivity.class, null);
		waitUntil("failed", () -> text(old).contains("加载失败，点击重试"));
		known(me, true);
		old.findViewById(android.R.id.empty).performClick();
		ListView list = listView(old);
		// Two rows plus the three other items. By sending order the first is checked and the
		// second adopted.
		waitUntil("old list", () -> rows().size() == 2 && list.getAdapter().getCount() == 5);
		assertTrue(rowText(list, "旧列表里的").contains("已审阅"));
		assertTrue(rowText(list, "另一篇").contains("已采用"));
		int position = position(list, "另一篇");
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		assertTrue(text(follow(old, ContributionContentActivity.class)).contains("另一篇"));

		Intent intent = new Intent(app(), ContributionContentDeleteActivity.class).putExtra("com.dalreno.extra.status_json", json);
		ContributionContentDeleteActivity delete = launch(ContributionContentDeleteActivity.class, intent);
		assertTrue(text(delete).contains("已投稿") && text(delete).contains("另一篇"));
		delete.findViewById(R.id.delete_button).performClick();
		// timelineSync throws checked exceptions, which the wait's condition has to wrap.
		waitUntil("deleted", () -> {
			try {
				return !api.timelineSync(0, 0, 20, 1).toString().contains("另一篇");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		intent = GalleryPickActivity2.createPreviewIntent(app(), new ArrayList<>(Arrays.asList(Gallery.uri(3), Gallery.uri(1))));
		GalleryPickActivity2 preview = launch(GalleryPickActivity2.class, intent.putExtra("com.dalreno.extra.gallery.max_choice", 9));
		assertEquals(2, ((ViewPager) preview.findViewById(R.id.view_pager)).getAdapter().getCount());
		assertTrue(((CheckBox) preview.findViewById(R.id.check_box)).isChecked());
		// Browsing from position 1 with only id 1 selected: page 1 is id 2, unchecked, and page 2
		// is id 1, checked, titled 3/3.
		intent = GalleryPickActivity2.createBrowseIntent(app(), new ArrayList<>(Arrays.asList(Gallery.uri(1))), "1", 1);
		GalleryPickActivity2 browse = launch(GalleryPickActivity2.class, intent.putExtra("com.dalreno.extra.gallery.max_choice", 9));
		ViewPager pager = (ViewPager) browse.findViewById(R.id.view_pager);
		waitUntil("gallery", () -> pager.getAdapter().getCount() == 3);
		assertEquals(1, pager.getCurrentItem());
		assertFalse(((CheckBox) browse.findViewById(R.id.check_box)).isChecked());
		pager.setCurrentItem(2, false);
		assertEquals("3/3", title(browse));
		assertTrue(((CheckBox) browse.findViewById(R.id.check_box)).isChecked());
		shadowOf(browse).clickMenuItem(R.id.action_finish);
		assertEquals(Arrays.asList(Gallery.uri(1)), shadowOf(browse).getResultIntent().getParcelableArrayListExtra("com.dalreno.extra.data"));
	}
}
