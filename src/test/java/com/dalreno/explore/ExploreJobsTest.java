/*
 * Robolectric tests drive the explore tab's entries end to end: the horoscope, daily English with
 * its calendar, the QR code screen, and the magazine's directory, tag and author pages. Each test
 * opens a screen from the explore list or builds it directly. It then waits for the test server's
 * answers to fill the views and follows the activity that a tap starts. Some tests swap a server
 * action's handler for a fake one and restore the previous handler in a finally block, so later
 * tests get the usual answers. Birthdays are written straight into the profile preferences, and
 * the horoscope shown changes with them.
 */
package com.dalreno.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalreno.AppTestBase;
import com.dalreno.R;
import com.dalreno.ui.activity.BaseActivity;
import com.dalreno.ui.activity.ConstellationActivity;
import com.dalreno.ui.activity.DayEnglishActivity;
import com.dalreno.ui.activity.EnglishRiLiActivity;
import com.dalreno.ui.activity.ErWeiMaActivity;
import com.dalreno.ui.activity.MagazineActivity;
import com.dalreno.ui.activity.MagazineAuthorPageInfoActivity;
import com.dalreno.ui.activity.MagazineAuthorPageInfoListActivity;
import com.dalreno.ui.activity.MagazineDirPageActivity;
import com.dalreno.ui.activity.MagazineSelectPageActivity;
import com.dalreno.ui.activity.MagazineSelectPageInfoActivity;
import com.dalreno.ui.activity.MainActivity;
import com.dalreno.ui.activity.PersonInfoActivity;
import com.dalreno.ui.fragment.ConstellationFragment;
import com.dalreno.ui.fragment.ExploreFragment;
import com.dalreno.server.TeenAppServer;
import com.dalreno.ui.preference.MyProfilePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ExploreJobsTest extends AppTestBase {

	/** A plain screen to host ConstellationFragment, which the app hosts nowhere. */
	public static class Host extends BaseActivity {
	}

	@Test
	public void horoscopeFollowsTheBirthdaySetInTheProfile() throws Exception {
		login(newMember(), "pw123456");
		ConstellationActivity c = openFromExplore(0, ConstellationActivity.class);
		// No birthday: 1 January, the capricorn
		waitUntil("horoscope", () -> text(c, R.id.constellation_overview).length() > 0);
		assertEquals("综合：稳扎稳打，计划会有收获。", text(c, R.id.constellation_overview));
		// The date label holds only the current year followed by the year character, not a full
		// date.
		assertEquals(LocalDate.now().getYear() + "年", text(c, R.id.constellation_date_text));
		findText(c.getWindow().getDecorView(), "设置").performClick();
		PersonInfoActivity p = follow(c, PersonInfoActivity.class);
		// Opening the settings finishes this horoscope screen, which is why a fresh one is opened
		// from the explore list after the birthday is saved.
		assertTrue(c.isFinishing());

		p.findViewById(R.id.birth_relative).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 2 is March; that is why the wait below
		// looks for "-03-" in the stored birthday.
		d.updateDate(2001, 2, 25);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The save is not immediate, so the test polls the profile preferences until the stored
		// birthday starts with the picked day.
		waitUntil("profile saved", () -> birth(p).startsWith("2001-03-25"));
		ConstellationActivity c2 = openFromExplore(0, ConstellationActivity.class);
		waitUntil("horoscope", () -> text(c2, R.id.constellation_overview).length() > 0);
		assertEquals("综合：精力充沛，适合开始新计划。", text(c2, R.id.constellation_overview));
		assertEquals("小心星座：巨蟹座", text(c2, R.id.constellation_beware));
		assertEquals(R.drawable.constellation_aries, iconOf(c2, R.id.constellation_icon));
		assertEquals(R.drawable.constellation_text_aries, iconOf(c2, R.id.constellation_text_icon));
	}

	/** The sign's first days (getAstro's table), in the activity and in the hosted fragment. */
	@Test
	public void signChangesOnItsFirstDayAndTheFragmentShowsTheSame() {
		// Each pair straddles a sign boundary: the last day of one sign and the first day of the
		// next. The row holds the birthday, the expected lucky colour and the drawable suffix of
		// the sign's icon.
		String[][] cases = {{"2000-01-19", "深灰色", "capricorn"}, {"2000-01-20", "天蓝色", "aquarius"},
				{"2000-12-21", "紫色", "sagittarius"}, {"2000-12-22", "深灰色", "capricorn"}};
		for (String[] k : cases) {
			setBirth(k[0] + " 00:00:00");
			ConstellationActivity c = launch(ConstellationActivity.class, null);
			waitUntil(k[0], () -> text(c, R.id.constellation_luck_color).length() > 0);
			assertEquals(k[0], "幸运颜色：" + k[1], text(c, R.id.constellation_luck_color));
			// The expected icon id is looked up by name from the sign in the row, so a wrong sign
			// shows up as a different resource id.
			assertEquals(k[0], c.getResources().getIdentifier("constellation_" + k[2], "drawable", c.getPackageName()),
					iconOf(c, R.id.constellation_icon));
		}
		setBirth("2000-08-23 00:00:00");
		Host h = launch(Host.class, null);
		// commitNow attaches the fragment synchronously, so its views are in the activity's
		// hierarchy before the wait starts polling them.
		h.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConstellationFragment()).commitNow();
		waitUntil("fragment horoscope", () -> text(h, R.id.constellation_overview).length() > 0);
		assertEquals("综合：细心让你少犯错。", text(h, R.id.constellation_overview));
		assertEquals(R.drawable.constellation_virgo, iconOf(h, R.id.constellation_icon));
		findText(h.getWindow().getDecorView(), "设置").performClick();
		// The fragment's settings link must open the profile screen, just as the activity's link
		// does.
		follow(h, PersonInfoActivity.class);
	}

	@Test
	public void dailyEnglishPlaysItsVoiceAndThePickedDayShowsOnReturn() {
		DayEnglishActivity e = openFromExplore(1, DayEnglishActivity.class);
		waitUntil("sentence", () -> text(e, R.id.english_text).length() > 0);
		assertEquals("Every day is a new beginning.", text(e, R.id.english_text));
		assertEquals("每一天都是新的开始。", text(e, R.id.chinese_text));
		assertEquals(LocalDate.now().toString(), text(e, R.id.english_date));
		assertEquals("早上好，今天也加油！", text(e, R.id.tv_tips_talk));

		String voice = e.getSharedPreferences("test", 0).getString("eVoice", "");
		// The stored voice URL must point at the test server's static wav file; the assertion
		// message shows the actual value on failure.
		assertTrue(voice, voice.startsWith("http://127.0.0.1:7990/") && voice.endsWith("/static/english.wav"));
		// Every data source is given a 1000 ms duration and no preparation delay, so the shadow
		// player knows the source and can start at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// A one-element array carries the created shadow out of the lambda, since a captured local
		// must be effectively final.
		ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer s) -> player[0] = s);
		e.findViewById(R.id.voiceButton).performClick();
		assertEquals(DataSource.toDataSource(voice), player[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

		// The calendar: back to the month of the sentence of 35 days ago, and that day picked
		e.findViewById(R.id.linearLayoutDate).performClick();
		EnglishRiLiActivity r = follow(e, EnglishRiLiActivity.class);
		LocalDate day = LocalDate.now().minusDays(35);
		// The month header reads year-month, the first seven characters of an ISO date, so the
		// test steps back one month per click until it reaches the month 35 days ago.
		while (!text(r, R.id.rili_month).equals(day.toString().substring(0, 7)))
			r.findViewById(R.id.rili_prev).performClick();
		GridView grid = (GridView) r.findViewById(R.id.rili_grid);
		// The grid has seven cells before the first day row, then one blank cell per weekday
		// before the 1st. getValue() is 1 for Monday to 7 for Sunday, so % 7 puts Sunday first.
		// For a month starting on a Wednesday, day 10 sits at 7 + 3 + 9 = 19.
		int cell = 7 + day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
		assertEquals(String.valueOf(day.getDayOfMonth()), grid.getAdapter().getItem(cell));
		// Cells become enabled only once the month's sentences have loaded, so the test waits
		// before asserting. The cell just before the picked day must stay disabled.
		waitUntil("month's sentences", () -> grid.getAdapter().isEnabled(cell));
		assertFalse(grid.getAdapter().isEnabled(cell - 1));
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		assertTrue(r.isFinishing());
		// The picker's result is handed to the sentence screen by hand. The result data is null,
		// so the picked day does not travel in the result intent.
		shadowOf(e).receiveResult(r.getIntent(), shadowOf(r).getResultCode(), null);
		assertEquals("Time is money.", text(e, R.id.english_text));
		assertEquals(day.toString(), text(e, R.id.english_date));
	}

	@Test
	public void dailyEnglishReleasesEachVoicePlayer() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer s) -> players.add(s));
		ActivityController<DayEnglishActivity> c = Robolectric.buildActivity(DayEnglishActivity.class).setup();
		waitUntil("sentence", () -> text(c.get(), R.id.english_text).length() > 0);
		c.get().findViewById(R.id.voiceButton).performClick();
		c.get().findViewById(R.id.voiceButton).performClick();
		// The second tap must release the first player (END) and start a new one.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		// Destroying the screen must also release the player that is still playing.
		c.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	@Test
	public void qrCodeScreenShowsTheCode() {
		ErWeiMaActivity q = openFromExplore(2, ErWeiMaActivity.class);
		// The QR image is the first child of the layout's root view.
		View screen = ((ViewGroup) q.findViewById(android.R.id.content)).getChildAt(0);
		ImageView code = (ImageView) ((ViewGroup) screen).getChildAt(0);
		assertEquals(R.drawable.erweima, shadowOf(code.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void directoryCategoryOpensItsArticlesAndAnArticleReloadsAfterAnError() {
		MagazineActivity m = openFromExplore(3, MagazineActivity.class);
		ListView dir = (ListView) m.findViewById(R.id.magazine_list_content);
		waitUntil("directory", () -> dir.getChildCount() == 2);
		assertEquals("校园故事\n学习方法\n", visibleText(dir.getChildAt(0)));
		assertEquals("诗歌\n小说\n", visibleText(dir.getChildAt(1)));
		click((GridView) dir.getChildAt(1), 1);
		MagazineDirPageActivity page = next(m, MagazineDirPageActivity.class);
		ListView articles = (ListView) page.findViewById(R.id.magazine_page_content);
		assertEquals("雨中的约定\n小说\n会说话的书包\n小说\n", visibleText(articles));

		click(articles, 1);
		MagazineSelectPageInfoActivity a = follow(page, MagazineSelectPageInfoActivity.class);
		WebView web = (WebView) a.findViewById(R.id.web_view);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:7990/teenAppServer/static/magazine.html?id=1&"));
		View reload = a.findViewById(R.id.reload);
		View progress = a.findViewById(R.id.progress);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. onPageFinished follows the error, as it does on a
		// device, and the finished page must not uncover the web view after a failure.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "无法连接", url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals("无法连接", ShadowToast.getTextOfLatestToast());
		// Reload must request the same URL, hide the reload button and show the progress bar. Only
		// the next successful finish makes the page visible.
		reload.performClick();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, reload.getVisibility());
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void featuredTagOpensItsArticles() {
		MagazineActivity m = openFromExplore(3, MagazineActivity.class);
		ViewPager pager = (ViewPager) m.findViewById(R.id.view_pager);
		pager.setCurrentItem(1);
		idle();
		ListView tags = (ListView) pager.getChildAt(1).findViewById(R.id.magazine_page_content);
		waitUntil("tags", () -> tags.getChildCount() == 3);
		assertEquals("成长\n友情\n梦想\n", visibleText(tags));
		click(tags, 2);
		MagazineSelectPageActivity page = next(m, MagazineSelectPageActivity.class);
		assertEquals("夏夜的星空\n诗歌\n第一次登台\n校园故事\n写给十年后的自己\n诗歌\n会说话的书包\n小说\n",
				visibleText(page.findViewById(R.id.magazine_page_content)));
		click((ListView) page.findViewById(R.id.magazine_page_content), 0);
		MagazineSelectPageInfoActivity a = follow(page, MagazineSelectPageInfoActivity.class);
		assertTrue(shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl().contains("magazine.html?id=6&"));
	}

	@Test
	public void authorOpensTheirPageAndArticles() {
		MagazineActivity m = openFromExplore(3, MagazineActivity.class);
		ViewPager pager = (ViewPager) m.findViewById(R.id.view_pager);
		pager.setCurrentItem(2);
		idle();
		ListView authors = (ListView) m.findViewById(R.id.magazine_author_content);
		waitUntil("authors", () -> authors.getChildCount() == 3);
		assertTrue(visibleText(authors.getChildAt(1)), visibleText(authors.getChildAt(1)).startsWith("王子轩\n2\n第一中学 高一\n错题本的秘密\n"));
		click(authors, 1);
		MagazineAuthorPageInfoActivity page = next(m, MagazineAuthorPageInfoActivity.class);
		assertEquals("王子轩", text(page, R.id.info_author_name));
		assertEquals("2", text(page, R.id.info_author_article_count));
		assertEquals("第一中学 高一", text(page, R.id.info_author_class));
		ListView list = (ListView) page.findViewById(R.id.author_info_list);
		assertEquals("错题本的秘密\n学习方法\n时间管理小妙招\n学习方法\n", visibleText(list));
		click(list, 1);
		MagazineAuthorPageInfoListActivity a = follow(page, MagazineAuthorPageInfoListActivity.class);
		assertTrue(shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl().contains("magazine.html?id=4&"));
	}

	@Test
	public void horoscopeWithAShortTitleStillShowsItsFortune() throws Exception {
		// Every field of the fake answer equals its own key, so an overview of "overview" shows
		// that the fields were read. The title is the only real-looking value.
		TeenAppServer.Handler real = answer("constellation/view", r -> {
			Map<String, Object> c = new HashMap<>();
			for (String key : new String[] {"luckycolor", "dikeconstellation", "luckysign", "overview", "love", "career", "wealth", "health"})
				c.put(key, key);
			c.put("title", "摩羯座今日运势");
			return c;
		});
		try {
			ConstellationActivity c = launch(ConstellationActivity.class, null);
			waitUntil("horoscope", () -> text(c, R.id.constellation_overview).equals("overview"));
			Host h = launch(Host.class, null);
			h.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConstellationFragment()).commitNow();
			waitUntil("fragment horoscope", () -> text(h, R.id.constellation_overview).equals("overview"));
		} finally {
			// The previous handler is put back even when the waits fail, so other tests get the
			// normal horoscope.
			answer("constellation/view", real);
		}
	}

	@Test
	public void magazineListsEmptyWhenAReloadBringsNothing() throws Exception {
		ActivityController<MagazineActivity> c = Robolectric.buildActivity(MagazineActivity.class).setup();
		ListView dir = (ListView) c.get().findViewById(R.id.magazine_list_content);
		waitUntil("directory", () -> dir.getChildCount() == 2);
		// Pausing and resuming reloads the lists; with an empty page answered, the directory and
		// then the author list must both empty.
		resumeOnAnEmptyPage(c, "news/pageCategoryView", dir);
		((ViewPager) c.get().findViewById(R.id.view_pager)).setCurrentItem(2);
		idle();
		ListView authors = (ListView) c.get().findViewById(R.id.magazine_author_content);
		waitUntil("authors", () -> authors.getChildCount() == 3);
		resumeOnAnEmptyPage(c, "news/pageAuthorView", authors);
	}

	@Test
	public void magazinePageAnsweredAfterLeavingOpensNothing() throws Exception {
		ActivityController<MagazineActivity> c = Robolectric.buildActivity(MagazineActivity.class).setup();
		ListView dir = (ListView) c.get().findViewById(R.id.magazine_list_content);
		waitUntil("directory", () -> dir.getChildCount() == 2);
		GridView category = (GridView) dir.getChildAt(1);
		// Each of the three magazine pages is tapped and the screen is destroyed before the server
		// answers; a late answer must start no activity.
		leaveBeforeTheAnswer(c, "news/pageMagazineView", () -> category.performItemClick(category.getChildAt(1), 1, 1));

		ActivityController<MagazineActivity> c2 = Robolectric.buildActivity(MagazineActivity.class).setup();
		((ViewPager) c2.get().findViewById(R.id.view_pager)).setCurrentItem(2);
		idle();
		ListView authors = (ListView) c2.get().findViewById(R.id.magazine_author_content);
		waitUntil("authors", () -> authors.getChildCount() == 3);
		leaveBeforeTheAnswer(c2, "news/pageAuthorNewsView", () -> authors.performItemClick(authors.getChildAt(1), 1, 1));

		ActivityController<MagazineActivity> c3 = Robolectric.buildActivity(MagazineActivity.class).setup();
		((ViewPager) c3.get().findViewById(R.id.view_pager)).setCurrentItem(1);
		idle();
		ListView tags = (ListView) ((ViewPager) c3.get().findViewById(R.id.view_pager)).getChildAt(1).findViewById(R.id.magazine_page_content);
		waitUntil("tags", () -> tags.getChildCount() == 3);
		leaveBeforeTheAnswer(c3, "news/pageTagNewsView", () -> tags.performItemClick(tags.getChildAt(2), 2, 2));
	}

	/** Pauses and resumes the screen while the action answers an empty page: the list empties. */
	private static void resumeOnAnEmptyPage(ActivityController<?> c, String action, ListView list) throws Exception {
		// The replacement answers with a page built from an empty list; the handler returned by
		// answer is kept to be put back afterwards.
		TeenAppServer.Handler real = answer(action, r -> TeenAppServer.page(new ArrayList<>(), r, x -> 0));
		try {
			c.pause().resume();
			waitUntil("emptied by " + action, () -> list.getChildCount() == 0);
		} finally {
			answer(action, real);
		}
	}

	/** Taps while the action's answer is held back, leaves the screen, then lets the answer come. */
	private void leaveBeforeTheAnswer(ActivityController<?> c, String action, Runnable tap) throws Exception {
		// The latch holds the server's answer until the screen has been destroyed. The ten-second
		// bound keeps the handler from blocking forever if the count-down is never reached.
		CountDownLatch left = new CountDownLatch(1);
		TeenAppServer.Handler[] real = new TeenAppServer.Handler[1];
		// The array lets the fake handler delegate to the handler it replaced, which answer
		// returns only after the lambda has been created.
		real[0] = answer(action, r -> {
			try {
				left.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return real[0].handle(r);
		});
		try {
			tap.run();
			c.pause().stop().destroy();
		} finally {
			// Counting down in finally releases the held answer even if the tap or teardown
			// throws. The held-back request then gets the normal answer.
			left.countDown();
			answer(action, real[0]);
		}
		settle();
		// settle lets the late answer arrive. A destroyed screen must not have queued any start.
		assertNull(shadowOf(c.get()).peekNextStartedActivity());
	}

	/** Opens the explore tab's entry at the given position; returns the screen it started. */
	private static <T extends Activity> T openFromExplore(int position, Class<T> cls) {
		MainActivity main = launch(MainActivity.class, null);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		idle();
		ExploreFragment explore = (ExploreFragment) main.getSupportFragmentManager().findFragmentByTag(ExploreFragment.class.getName());
		click(explore.getListView(), position);
		return next(main, cls);
	}

	/**
	 * Waits for the screen a request's answer starts, then launches it. Other starts (the main
	 * screen's version check opens the update screen meanwhile) are passed over.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		waitUntil(cls.getSimpleName(), () -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			// A start for any other screen is taken off the queue and passed over, so it cannot
			// mask the awaited one.
			if (i != null && !cls.getName().equals(i.getComponent().getClassName()))
				shadowOf(from).getNextStartedActivity();
			return i != null && cls.getName().equals(i.getComponent().getClassName());
		});
		return follow(from, cls);
	}

	private static void click(AdapterView<?> list, int position) {
		// The item id comes from the adapter, so listeners that read the id get the same value as
		// on a real tap.
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		idle();
	}

	private static void setBirth(String birth) {
		Context a = RuntimeEnvironment.getApplication();
		a.getSharedPreferences(a.getString(R.string.prefs_profiles), 0).edit()
				.putString(MyProfilePreference.getBirthKey(a.getString(R.string.pref_profiles_myprofile)), birth).commit();
	}

	private static String birth(Activity a) {
		SharedPreferences prefs = a.getSharedPreferences(a.getString(R.string.prefs_profiles), 0);
		return prefs.getString(MyProfilePreference.getBirthKey(a.getString(R.string.pref_profiles_myprofile)), "");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int iconOf(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static View findText(View v, String s) {
		// Depth-first search for a TextView whose text matches exactly; the first match in child
		// order wins.
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findText(((ViewGroup) v).getChildAt(i), s);
			if (found != null)
				return found;
		}
		// Null means no view under v shows the text.
		return null;
	}
}
