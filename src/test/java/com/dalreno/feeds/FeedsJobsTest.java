/*
 * Robolectric tests that drive the app's feed screens end to end against the TeenAppServer: each
 * test launches screens with the AppTestBase helpers, taps or fills views, and waits with
 * waitUntil for replies before it asserts on text, rows, toasts or started intents. The private
 * helpers at the bottom find the feed tab's list inside MainActivity, count data rows past the
 * header and footer, imitate finger gestures and paging, and set up data by calling FeedsAPI
 * directly. join and news use the default account's token, so they only make sense after a login.
 * Detail pages are opened either by tapping rows or by setting NewsTimeLineFragment's static
 * fields before a launch.
 */
package com.dalreno.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalreno.AppTestBase;
import com.dalreno.Constants;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.content.LocalNewsCache;
import com.dalreno.model.NewsInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.FeedsAPI;
import com.dalreno.server.TeenAppServer;
import com.dalreno.ui.activity.EventInfoActivity;
import com.dalreno.ui.activity.FeedEventActivity;
import com.dalreno.ui.activity.FeedEventActivity1;
import com.dalreno.ui.activity.FeedNewsActivity;
import com.dalreno.ui.activity.FeedNewsImagesActivity;
import com.dalreno.ui.activity.LoginActivity;
import com.dalreno.ui.activity.MainActivity;
import com.dalreno.ui.activity.MyEventActivity;
import com.dalreno.ui.activity.MyEventActivity1;
import com.dalreno.ui.activity.MyEventExperienceActivity;
import com.dalreno.ui.activity.MyEventInfoActivity;
import com.dalreno.ui.activity.MyEventZysxInfoActivity;
import com.dalreno.ui.activity.MyMapActivity;
import com.dalreno.ui.activity.PracticeFootprintActivity;
import com.dalreno.ui.activity.ReCommendActivity;
import com.dalreno.ui.activity.ReleaseSquareTalkActivity;
import com.dalreno.ui.activity.SignUpActivity;
import com.dalreno.ui.fragment.EventTimeLineFragment;
import com.dalreno.ui.fragment.FeedsFragment;
import com.dalreno.ui.fragment.NewsTimeLineFragment;
import com.dalreno.ui.widget.LoadMoreLayout;
import com.dalreno.ui.widget.ScrollDetector;
import com.dalreno.util.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The feeds tab: news, headlines, events, sign-up and map, my events, and the screens nothing starts. */
public class FeedsJobsTest extends AppTestBase {

	@Test
	public void newsListPagesByTheLastIdRefreshesAndKeepsItsRowsOnAnEmptyPage() {
		// A page is 20 rows, and rows counts only the wrapped adapter, so the headline header and
		// the load-more footer never add to the count.
		ListView list = feedList(launch(MainActivity.class, null), NewsTimeLineFragment.class);
		waitUntil("first page", () -> rows(list) == 20);
		assertEquals("新学期开学安全提醒", title(list, 0));
		// nextPage sets the footer loading, which asks for the next page, so the count grows from
		// 20 to 40.
		nextPage(list);
		waitUntil("second page", () -> rows(list) == 40);
		assertEquals("市青少年科技节开幕", title(list, 39));
		// The third request brings nothing; the list must keep all 40 rows rather than clear, and
		// the footer must leave its loading state.
		LoadMoreLayout footer = nextPage(list);
		waitUntil("empty page", () -> !footer.isLoading());
		assertEquals(40, rows(list));

		// The list is the refreshable view inside the PullToRefreshListView, and its grandparent
		// is that widget, so the drag must go there; a refresh brings the count back to one page
		// of 20.
		pull((View) list.getParent().getParent());
		waitUntil("refresh", () -> rows(list) == 20);
	}

	@Test
	public void newsRefreshIsShownFromItsCacheAtTheNextStart() throws Exception {
		// This first start fills the news cache that the second launch reads.
		ListView first = feedList(launch(MainActivity.class, null), NewsTimeLineFragment.class);
		waitUntil("first start", () -> rows(first) == 20);
		// the replacement holds its replies while the next start shows the list
		synchronized (TeenAppServer.start()) {
			// Because the server's replies are held inside this block, the 20 rows and the first
			// title seen here can only come from what the first start cached.
			ListView next = feedList(launch(MainActivity.class, null), NewsTimeLineFragment.class);
			waitUntil("cached rows", () -> rows(next) == 20);
			assertEquals("新学期开学安全提醒", title(next, 0));
		}
	}

	@Test
	public void theNewsCacheHandsItsEntriesBackUnderTheirIds() {
		// getInstance hands back the cache shared by the app, so entries written here live beside
		// those the screens write.
		LocalNewsCache cache = LocalNewsCache.getInstance(RuntimeEnvironment.getApplication());
		cache.put(39L, JSONUtils.fromJson("{\"id\":39,\"title\":\"新学期开学安全提醒\"}", NewsInfo.class));
		Map<Object, NewsInfo> all = cache.getAll();
		// Writing the whole map back must replace entries under the same keys, so the count stays
		// at one, not two.
		cache.putAll(all);
		assertEquals("新学期开学安全提醒", cache.get(all.keySet().iterator().next()).getTitle());
		assertEquals(1, cache.getAll().size());
	}

	@Test
	public void theListScrollDetectorReportsTheFirstRowOnlyWhileItShows() {
		int[] calls = {0};
		// Only the first argument, the callback, is given; it counts how many times the detector
		// fires.
		ScrollDetector detector = new ScrollDetector(v -> calls[0]++, null);
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// The first call has first visible position 0 of 40 rows and fires; the second has
		// position 12 and must not, leaving the count at 1.
		detector.onScroll(list, 0, 5, 40);
		detector.onScroll(list, 12, 5, 40);
		assertEquals(1, calls[0]);
	}

	@Test
	public void aTappedHeadlineOpensItsPage() {
		MainActivity main = launch(MainActivity.class, null);
		ListView list = feedList(main, NewsTimeLineFragment.class);
		// The headline gallery sits in a list header, so it is found through the list, not the
		// activity.
		AdapterView<?> gallery = (AdapterView<?>) list.findViewById(R.id.ad_gallery);
		waitUntil("headlines", () -> gallery.getAdapter() != null);
		gallery.performItemClick(null, 1, 1);
		FeedNewsImagesActivity page = follow(main, FeedNewsImagesActivity.class);
		// The headline at position 1 is expected to open the page for news id 902.
		assertTrue(loadedUrl(page).endsWith("news.html?id=902"));
	}

	@Test
	public void theHeadlineCarouselStartsMidwayAndCaptionsTheImageShown() {
		ListView list = feedList(launch(MainActivity.class, null), NewsTimeLineFragment.class);
		AdapterView<?> gallery = (AdapterView<?>) list.findViewById(R.id.ad_gallery);
		// The gallery must be attached and idle before its first selection and layout are settled.
		waitUntil("headlines", () -> gallery.getAdapter() != null && gallery.isAttachedToWindow());
		idle();
		// The carousel begins at the middle of the int range, so there are positions on both sides
		// of the first image.
		assertEquals(Integer.MAX_VALUE / 2, gallery.getSelectedItemPosition());
		// a finger moves the picture a little and lets go: the next one shows in part, the first stays
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
		for (int x = 190; x >= 140; x -= 10)
			gallery.dispatchTouchEvent(MotionEvent.obtain(0, (200 - x) * 40, MotionEvent.ACTION_MOVE, x, 50, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 140, 50, 0));
		// the picture slides back while the clock runs
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		idle();
		// The caption must name the image that stayed in view after the drag, not the one that
		// showed in part.
		assertEquals("冬季长跑活动启动", ((TextView) list.findViewById(R.id.news_name)).getText().toString());
	}

	@Test
	public void aNewsItemReadsLikesWhenLoggedInAndShares() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		ListView list = feedList(main, NewsTimeLineFragment.class);
		waitUntil("news", () -> rows(list) == 20);
		// Past the header views this is the second data row, expected to be news id 39.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		FeedNewsActivity page = follow(main, FeedNewsActivity.class);
		assertTrue(loadedUrl(page).endsWith("news.html?id=39"));
		TextView likes = (TextView) page.getWindow().getDecorView().findViewById(R.id.tv_feed_zan_num);
		// With no likes the count view shows the plain label rather than a number.
		assertEquals("赞", likes.getText().toString());
		((View) likes.getParent()).performClick();
		// A like while logged out opens the login screen instead of sending.
		follow(page, LoginActivity.class);

		// A fresh member has not liked the item, so the count and the follow status both start
		// from zero.
		login(newMember(), "pw123456");
		((View) likes.getParent()).performClick();
		// The screen shows the new count at once; news reads the item back from the server to
		// prove the like was stored.
		assertEquals("1", likes.getText().toString());
		waitUntil("like stored", () -> news(39).getFollowStatus() == 1);
		assertEquals(1, news(39).getFollows());

		shadowOf(page).clickMenuItem(R.id.action_share);
		// The share dialog's first choice is taken, and success is read from the toast.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		waitUntil("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNewsLikeStaysWhenTheMenuIsDrawnAgainAndIsUndoneWhenItFails() throws Exception {
		login(newMember(), "pw123456");
		// The page takes its item from this static field, so it is set before the launch.
		NewsTimeLineFragment.selectedNews = news(38);
		FeedNewsActivity page = launch(FeedNewsActivity.class, null);
		((View) likes(page).getParent()).performClick();
		waitUntil("like stored", () -> news(38).getFollowStatus() == 1);
		// Drawing the menu again must keep the server's count instead of resetting the label.
		page.supportInvalidateOptionsMenu();
		idle();
		assertEquals(String.valueOf(news(38).getFollows()), likes(page).getText().toString());

		// an item the replacement no longer has: the like fails
		NewsTimeLineFragment.selectedNews = JSONUtils.fromJson("{\"id\":9999,\"newUrl\":\"" + Constants.WebServerAddr + "/teenAppServer/static/news.html?id=9999\"}", NewsInfo.class);
		FeedNewsActivity gone = launch(FeedNewsActivity.class, null);
		((View) likes(gone).getParent()).performClick();
		// The count shows 1 at once, and the failure must put the label back.
		assertEquals("1", likes(gone).getText().toString());
		waitUntil("like undone", () -> "赞".equals(likes(gone).getText().toString()));
	}

	@Test
	public void newsPagesComeBackAfterTheProcessWasKilled() {
		MainActivity main = launch(MainActivity.class, null);
		ListView list = feedList(main, NewsTimeLineFragment.class);
		AdapterView<?> gallery = (AdapterView<?>) list.findViewById(R.id.ad_gallery);
		waitUntil("news", () -> rows(list) == 20 && gallery.getAdapter() != null);
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		// killedWith takes the intent just started, so each tap must come right before its own
		// call.
		Bundle news = killedWith(main, FeedNewsActivity.class);
		gallery.performItemClick(null, 1, 1);
		Bundle headline = killedWith(main, FeedNewsImagesActivity.class);
		// Clearing the statics leaves the rebuilt pages only the saved bundles to find their item.
		NewsTimeLineFragment.selectedNews = null;
		NewsTimeLineFragment.selectedNewsImage = null;
		// A null intent and a saved bundle stand for a page the system recreates after killing the
		// process.
		assertTrue(loadedUrl(Robolectric.buildActivity(FeedNewsActivity.class, null).setup(news).get()).endsWith("news.html?id=39"));
		assertTrue(loadedUrl(Robolectric.buildActivity(FeedNewsImagesActivity.class, null).setup(headline).get()).endsWith("news.html?id=902"));
	}

	@Test
	public void eventsListShowsEndedJoinedFeeAndCityPagesAndRefreshesAfterItsCache() throws Exception {
		// Joining event 26 before the list loads puts a joined event among the rows.
		login(newMember(), "pw123456");
		join(26);
		MainActivity first = launch(MainActivity.class, null);
		ListView loaded = feedList(first, EventTimeLineFragment.class);
		// The events tab is page 1 of the view pager; the list fills only after the pager shows
		// it.
		showEvents(first);
		waitUntil("events", () -> rows(loaded) == 20);
		// at the next start the tab shows its cache, then refreshes
		MainActivity main = launch(MainActivity.class, null);
		ListView list = feedList(main, EventTimeLineFragment.class);
		PullToRefreshListView ptr = (PullToRefreshListView) list.getParent().getParent();
		synchronized (TeenAppServer.start()) {
			showEvents(main);
			// Rows and a running refresh at the same time show the cached rows came first while
			// the refresh waits on the server.
			waitUntil("rows from the cache", () -> rows(list) == 20 && ptr.isRefreshing());
		}
		waitUntil("refresh after the cache", () -> !ptr.isRefreshing());
		// Row 0 is expected to be an open event and row 19 an ended one; only the ended row
		// enables its past marker.
		View open = row(list, 0), ended = row(list, 19);
		// visibleText gives each visible text followed by a newline, so the title, time, place and
		// fee of the row appear in that order.
		assertEquals("寒假研学营\n2099-05-27 09:00~2099-05-27 17:00\n株洲\n免费\n", visibleText(open));
		assertEquals(View.VISIBLE, open.findViewById(R.id.bt_baoming).getVisibility());
		assertFalse(open.findViewById(R.id.event_past).isEnabled());
		assertTrue(ended.findViewById(R.id.event_past).isEnabled());
		nextPage(list);
		// The second page adds 6 rows, for 26 events in all.
		waitUntil("second page", () -> rows(list) == 26);
		// Row 23 lies on the second page; it shows a fee and hides the sign-up button.
		assertEquals("¥40", ((TextView) row(list, 23).findViewById(R.id.fee)).getText().toString());
		assertEquals(View.GONE, row(list, 23).findViewById(R.id.bt_baoming).getVisibility());
	}

	@Test
	public void anEventJoinsWithoutAFormAndOpensItsMapPageAndShare() throws Exception {
		login(newMember(), "pw123456");
		// openEvent waits until the fee text is filled, which shows the detail reply has arrived.
		EventInfoActivity info = openEvent(0);
		assertEquals("寒假研学营", text(info, R.id.event_info_title));
		assertEquals("立即报名", text(info, R.id.tv_sign_up));
		// For this event a tap joins directly, with no form, and the button text changes once the
		// reply comes.
		info.findViewById(R.id.tv_sign_up).performClick();
		waitUntil("joined", () -> "已报名".equals(text(info, R.id.tv_sign_up)));
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.layout_map).performClick();
		// peek leaves the intent in place, so follow can still open the map screen next.
		Intent map = shadowOf(info).peekNextStartedActivity();
		assertEquals("27.8352", map.getStringExtra("map_lat"));
		assertEquals("113.0813", map.getStringExtra("map_lng"));
		follow(info, MyMapActivity.class);
		info.findViewById(R.id.event_info_more).performClick();
		assertTrue(loadedUrl(follow(info, FeedEventActivity.class)).endsWith("event.html?id=26"));
		info.findViewById(R.id.linearLayout_share).performClick();
		// The second share choice is taken this time.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		waitUntil("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theSignUpFormChecksPrefillsAndAnswersAnAlreadySignedUpMember() throws Exception {
		login(newMember(), "pw123456");
		// Both screens show event 1 before any sign-up; the first keeps its old state to test a
		// repeated sign-up.
		EventInfoActivity stale = openEvent(1), info = openEvent(1);
		assertEquals("新年义卖", text(info, R.id.event_info_title));
		info.findViewById(R.id.tv_sign_up).performClick();
		SignUpActivity form = follow(info, SignUpActivity.class);
		// With every field empty, the name check is the first to fail.
		form.findViewById(R.id.sign_bt).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		// Values go to name, school, community, guardian name and guardian phone in that order; a
		// 5-digit phone fails the phone check.
		fill(form, "张三", "一中", "天心社区", "张父", "12345");
		form.findViewById(R.id.sign_bt).performClick();
		assertEquals(form.getString(R.string.toast_input_phone_number), ShadowToast.getTextOfLatestToast());
		fill(form, "张三", "一中", "天心社区", "张父", "13912345678");
		// submit passes the form's result back to the screen, which must then show the joined
		// text.
		submit(form, info);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已报名", text(info, R.id.tv_sign_up));

		// the screen opened before the sign-up still offers it: the form comes prefilled
		stale.findViewById(R.id.tv_sign_up).performClick();
		SignUpActivity again = follow(stale, SignUpActivity.class);
		// The phone typed in the first form comes back filled in.
		assertEquals("13912345678", ((EditText) again.findViewById(R.id.sign_guardian_phone)).getText().toString());
		submit(again, stale);
		// The server answers the repeated sign-up with a refusal, yet the screen still ends in the
		// joined state.
		assertEquals("您已报名过该活动", ShadowToast.getTextOfLatestToast());
		assertEquals("已报名", text(stale, R.id.tv_sign_up));
	}

	@Test
	public void theAddButtonOpensPostingWhenLoggedInElseLogin() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		// The add item opens login when no one is logged in and posting after a login.
		shadowOf(main).clickMenuItem(R.id.action_add);
		follow(main, LoginActivity.class);
		login(newMember(), "pw123456");
		shadowOf(main).clickMenuItem(R.id.action_add);
		follow(main, ReleaseSquareTalkActivity.class);
	}

	@Test
	public void myEventsShowTheSignInCodeAndRemindersUnreadThenRead() throws Exception {
		login(newMember(), "pw123456");
		join(26);
		join(24);
		// profileTab shows tab 3, where the unread count and the my-events entry are.
		MainActivity main = profileTab();
		waitUntil("unread count", () -> "3".equals(text(main, R.id.wd_hd_red_num)));
		main.findViewById(R.id.ll_wd_hd).performClick();
		MyEventActivity mine = follow(main, MyEventActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.practice_footprint_list);
		// Two joined events give two rows.
		waitUntil("my events", () -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("寒假研学营\n提醒(2)\n2\n", visibleText(row));
		row.findViewById(R.id.practice_footprint_title).performClick();
		MyEventInfoActivity code = follow(mine, MyEventInfoActivity.class);
		assertEquals("寒假研学营", text(code, R.id.tvEventInfo));
		ImageView image = (ImageView) code.findViewById(R.id.ivErWeiMa);
		waitUntil("sign-in code", () -> image.getDrawable() instanceof BitmapDrawable);

		// The same row opens the reminders twice; the first pass expects one text color and the
		// second another, so the first opening changes the reminders' state.
		for (int unread : new int[] {Color.rgb(76, 182, 100), Color.rgb(85, 85, 85)}) {
			row.findViewById(R.id.relativeLayout_zysx).performClick();
			MyEventZysxInfoActivity reminders = follow(mine, MyEventZysxInfoActivity.class);
			ListView rl = (ListView) reminders.findViewById(R.id.zysx_listView);
			waitUntil("reminders", () -> rl.getAdapter().getCount() == 2);
			View first = rl.getAdapter().getView(0, null, rl);
			assertEquals("2026-12-12 10:00\n研学营集合地点改为市青少年活动中心正门。\n", visibleText(first));
			assertEquals(unread, ((TextView) first.findViewById(R.id.zysx_content)).getCurrentTextColor());
		}
		// After the reminders are read, a fresh start shows an unread count of 1 instead of 3.
		MainActivity next = profileTab();
		waitUntil("unread count", () -> "1".equals(text(next, R.id.wd_hd_red_num)));
	}

	@Test
	public void aMyEventsRowWithoutRemindersOpensNoneWhenReused() throws Exception {
		login(newMember(), "pw123456");
		join(26);
		join(25);
		MyEventActivity mine = launch(MyEventActivity.class, null);
		ListView list = (ListView) mine.findViewById(R.id.practice_footprint_list);
		waitUntil("my events", () -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		// Passing row 0's view as the old view for row 1 must give back the same view, now filled
		// for event 25, which has no reminders.
		assertEquals(row, list.getAdapter().getView(1, row, list));
		assertEquals("新年义卖\n提醒(0)\n", visibleText(row));
		// Clearing first makes sure a null below means this tap started nothing, not that an
		// earlier intent was used up.
		shadowOf(mine).clearNextStartedActivities();
		row.findViewById(R.id.relativeLayout_zysx).performClick();
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	@Test
	public void myEventListsEmptyWhenAnotherMemberComesBack() throws Exception {
		login(newMember(), "pw123456");
		join(26);
		// The three screens are built at once and stay alive through the change of member.
		List<ActivityController<?>> screens = new ArrayList<>();
		for (Class<? extends Activity> c : Arrays.asList(MyEventActivity.class, MyEventActivity1.class, PracticeFootprintActivity.class))
			screens.add(Robolectric.buildActivity(c, null).setup());
		for (ActivityController<?> s : screens)
			waitUntil("my events", () -> events(s).getAdapter().getCount() == 1);
		// Pausing all three first lets the next login happen while they wait in the background.
		for (ActivityController<?> s : screens)
			s.pause();
		login(newMember(), "pw123456");
		List<Integer> shown = new ArrayList<>();
		for (ActivityController<?> s : screens) {
			s.resume();
			// On resume each screen must drop the first member's event, not keep it.
			waitUntil("none of the other's", () -> events(s).getAdapter().getCount() == 0);
			shown.add(events(s).getCount());
		}
		assertEquals(Arrays.asList(0, 0, 0), shown);
	}

	@Test
	public void theUnstartedEventPageSignsUpAndLikesFromTheReply() throws Exception {
		login(newMember(), "pw123456");
		// The page takes its event from this extra as JSON, with the page URL inside it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedEventActivity1.class).putExtra(EventInfoActivity.EXTRA_EVENT_INFO,
				"{\"id\":23,\"activityName\":\"春节写春联\",\"activityUrl\":\"" + Constants.WebServerAddr + "/teenAppServer/static/event.html?id=23\",\"activityTimeStr\":\"2099-02-24 09:00\"}");
		FeedEventActivity1 page = launch(FeedEventActivity1.class, intent);
		assertTrue(loadedUrl(page).endsWith("event.html?id=23"));
		// The sign-up button on this page opens the form.
		page.findViewById(R.id.sign_up).performClick();
		follow(page, SignUpActivity.class);
		TextView likes = (TextView) page.getWindow().getDecorView().findViewById(R.id.tv_feed_zan_num);
		assertEquals("赞", likes.getText().toString());
		((View) likes.getParent()).performClick();
		// The count is set from the like reply, so it reaches 1 only once the server answers.
		waitUntil("like reply", () -> "1".equals(likes.getText().toString()));
	}

	@Test
	public void theUnstartedMyEventScreensListEventsAndPostAndEditThoughts() throws Exception {
		login(newMember(), "pw123456");
		join(26);
		// The footprint list shows one row for the one joined event.
		PracticeFootprintActivity footprint = launch(PracticeFootprintActivity.class, null);
		ListView steps = (ListView) footprint.findViewById(R.id.practice_footprint_list);
		waitUntil("footprint", () -> steps.getAdapter().getCount() == 1);
		assertEquals("寒假研学营\n", visibleText(steps.getAdapter().getView(0, null, steps)));

		MyEventActivity1 mine = launch(MyEventActivity1.class, null);
		ListView list = (ListView) mine.findViewById(R.id.practice_footprint_list);
		waitUntil("my events", () -> list.getAdapter().getCount() == 1);
		// The talk button in the row opens the thoughts screen for that event.
		list.getAdapter().getView(0, null, list).findViewById(R.id.practice_footprint_talk).performClick();
		MyEventExperienceActivity thoughts = follow(mine, MyEventExperienceActivity.class);
		EditText content = (EditText) thoughts.findViewById(R.id.experience_content);
		ListView posted = (ListView) thoughts.findViewById(R.id.experience_list);
		// An empty entry is refused with a toast before any request.
		shadowOf(thoughts).clickMenuItem(R.id.action_send);
		assertEquals("心得不能为空", ShadowToast.getTextOfLatestToast());
		content.setText("第一次参加研学营");
		shadowOf(thoughts).clickMenuItem(R.id.action_send);
		waitUntil("posted", () -> posted.getAdapter().getCount() == 1);
		// Tapping a posted thought loads it into the editor, so the next send edits it instead of
		// adding one.
		posted.performItemClick(null, 0, 0);
		assertEquals("第一次参加研学营", content.getText().toString());
		content.setText("研学营收获很多");
		shadowOf(thoughts).clickMenuItem(R.id.action_send);
		waitUntil("edited", () -> "研学营收获很多".equals(posted.getAdapter().getItem(0)));
		// The edit must replace the entry, leaving one.
		assertEquals(1, posted.getAdapter().getCount());
	}

	@Test
	public void theUnstartedRecommendScreenListsWhomTheMemberRecommended() {
		// This account is expected on the server with two members it recommended.
		login("13800138000", "123456");
		ReCommendActivity recommend = launch(ReCommendActivity.class, null);
		ListView list = (ListView) recommend.findViewById(R.id.lv_recommend);
		waitUntil("recommended", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("阿琳\n13900139000\n", visibleText(list.getAdapter().getView(0, null, list)));
	}

	/**
	 * Tab 3 is picked on a fresh MainActivity, then idle lets the tab's fragment attach before its
	 * views are read.
	 */
	private static MainActivity profileTab() {
		MainActivity main = launch(MainActivity.class, null);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		idle();
		return main;
	}

	/**
	 * Idling first commits the fragment transactions; the feeds fragment is found by its
	 * class-name tag, and the child of the wanted class gives the refreshable ListView inside its
	 * pull-to-refresh widget. If no child matches, an AssertionError names the class.
	 */
	private static ListView feedList(MainActivity main, Class<? extends Fragment> page) {
		idle();
		FeedsFragment feeds = (FeedsFragment) main.getSupportFragmentManager().findFragmentByTag(FeedsFragment.class.getName());
		for (Fragment f : feeds.getChildFragmentManager().getFragments())
			if (page.isInstance(f))
				return ((PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView();
		throw new AssertionError(page + " not shown");
	}

	private static void showEvents(MainActivity main) {
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
		idle();
	}

	/**
	 * The feed lists carry a header and a footer, so their adapter is a HeaderViewListAdapter, and
	 * the wrapped adapter counts data rows only.
	 */
	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Adding the header count turns a data row number into an adapter position; a new view is made
	 * each time, not the one on screen.
	 */
	private static View row(ListView list, int row) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
	}

	private static String title(ListView list, int row) {
		return ((TextView) row(list, row).findViewById(R.id.title)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the URL the page's WebView was last asked to load, as the shadow records it.
	 */
	private static String loadedUrl(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	/**
	 * Searches the whole decor view, since the count is redrawn with the options menu and not
	 * found through the content view alone.
	 */
	private static TextView likes(Activity page) {
		return (TextView) page.getWindow().getDecorView().findViewById(R.id.tv_feed_zan_num);
	}

	/** Opens the page the given screen started, and the state it saves when the system kills the process. */
	private static Bundle killedWith(Activity from, Class<? extends Activity> page) {
		// Taking the intent consumes it, so a second call sees the next one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), next.getComponent().getClassName());
		Bundle saved = new Bundle();
		// The page is paused and stopped before its state is saved, as the system does before
		// killing a process.
		Robolectric.buildActivity(page, next).setup().pause().stop().saveInstanceState(saved);
		return saved;
	}

	private static ListView events(ActivityController<?> screen) {
		// All three my-events screens use the same list id, so one lookup serves each.
		return (ListView) screen.get().findViewById(R.id.practice_footprint_list);
	}

	/** A finger pulling the list down from its top. */
	private static void pull(View v) {
		// The finger goes down at y 10 and moves in 30 steps of 30 to y 900, far enough to start a
		// refresh.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 900; y += 30)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 900, 0));
	}

	/** What the list does when its last row shows: the footer starts the next page. */
	private static LoadMoreLayout nextPage(ListView list) {
		// The search starts at the end because the footer is the last item; the adapter hands back
		// the footer's own view, so both getView calls give the same layout.
		ListAdapter a = list.getAdapter();
		for (int i = a.getCount() - 1; ; i--)
			if (a.getView(i, null, list) instanceof LoadMoreLayout) {
				LoadMoreLayout footer = (LoadMoreLayout) a.getView(i, null, list);
				footer.setLoading();
				return footer;
			}
	}

	/** The events tab's row, tapped; its detail as loaded from the replacement. */
	private static EventInfoActivity openEvent(int row) {
		// A fresh MainActivity is launched each time, so each call opens a new detail screen.
		MainActivity main = launch(MainActivity.class, null);
		ListView list = feedList(main, EventTimeLineFragment.class);
		showEvents(main);
		waitUntil("events", () -> rows(list) > row);
		list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
		EventInfoActivity info = follow(main, EventInfoActivity.class);
		// The fee text is filled only by the detail reply, so a non-empty fee shows the screen is
		// complete.
		waitUntil("detail", () -> text(info, R.id.event_info_fee).length() > 0);
		return info;
	}

	private static void fill(Activity form, String... values) {
		// The ids follow the order of the values the callers pass.
		int[] ids = {R.id.sign_name, R.id.sign_school, R.id.sign_shequ, R.id.sign_guardian_name, R.id.sign_guardian_phone};
		for (int i = 0; i < ids.length; i++)
			((EditText) form.findViewById(ids[i])).setText(values[i]);
	}

	/** Sends the form and hands its result to the screen that opened it. */
	private static void submit(SignUpActivity form, Activity caller) {
		// Results are handed over by hand: the form is waited on until it finishes, then its
		// result code and intent go to the caller.
		form.findViewById(R.id.sign_bt).performClick();
		waitUntil("sign-up reply", form::isFinishing);
		shadowOf(caller).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	/** Joins an event as the logged-in member (fixture). */
	private static void join(long event) {
		// An array lets the listener, a separate object, set the flag that waitUntil polls.
		boolean[] done = {false};
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		new FeedsAPI(RuntimeEnvironment.getApplication(), am.getAuthToken(am.getDefaultAccount()))
				.joinSignUp(event, null, null, null, null, null, new RequestListenerWrapper(new RequestListener() {
					public void onComplete(Object response) {
						done[0] = true;
					}

					public void onException(RequestException e) {
						throw new AssertionError(e);
					}
				}));
		waitUntil("join", () -> done[0]);
	}

	/** The news item as the replacement now answers it to the logged-in member. */
	private static NewsInfo news(long id) {
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		try {
			// One row is asked for with id + 1 as the bound, and the first row of the reply is
			// taken as item id; news(39) passes 40.
			Object page = new FeedsAPI(RuntimeEnvironment.getApplication(), am.getAuthToken(am.getDefaultAccount())).showNewsSync(0, id + 1, 1, 1);
			WrapperList<NewsInfo> l = JSONUtils.fromJson(page.toString(), new TypeToken<WrapperList<NewsInfo>>() {
			}.getType());
			return l.getContent().get(0);
		} catch (RequestException e) {
			// A failed request ends the test with the request's exception as cause.
			throw new AssertionError(e);
		}
	}
}
