/*
 * Drives the account screens end to end under Robolectric against TeenAppServer: it types into
 * fields, clicks buttons and follows each started activity to the next screen. Tests check toasts,
 * started intents and the server's stored member records, and call waitUntil wherever a screen's
 * request runs on another thread. A static block copies System.out into a buffer, so smsCode can
 * read the verification codes the server prints. Gallery and crop steps are answered by the
 * MediaImages provider and by copying a picture to the crop intent's output path; installedVersion
 * sets the version code the app sees, which decides whether it offers an update.
 */
package com.dalreno.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalreno.AppTestBase;
import com.dalreno.Constants;
import com.dalreno.R;
import com.dalreno.manager.AppEnvironment;
import com.dalreno.net.HttpUtils;
import com.dalreno.net.RequestParams;
import com.dalreno.server.Member;
import com.dalreno.server.TeenAppServer;
import com.dalreno.ui.activity.AboutTeenActivity;
import com.dalreno.ui.activity.AuthenticationActivity;
import com.dalreno.ui.activity.ContributionTimeLineActivity;
import com.dalreno.ui.activity.FindPasswordActivity;
import com.dalreno.ui.activity.FindPasswordActivity_B;
import com.dalreno.ui.activity.FindPasswordActivity_C;
import com.dalreno.ui.activity.GalleryPickActivity;
import com.dalreno.ui.activity.LoginActivity;
import com.dalreno.ui.activity.MainActivity;
import com.dalreno.ui.activity.ModifyNickNameActivity;
import com.dalreno.ui.activity.ModifyRealNameActivity;
import com.dalreno.ui.activity.ModifySchoolNameActivity;
import com.dalreno.ui.activity.MyEventActivity;
import com.dalreno.ui.activity.PasswordChangeActivity;
import com.dalreno.ui.activity.PersonInfoActivity;
import com.dalreno.ui.activity.RegisterActivity;
import com.dalreno.ui.activity.RegisterActivity_B;
import com.dalreno.ui.activity.RegisterActivity_Z;
import com.dalreno.ui.activity.SettingsActivity;
import com.dalreno.ui.activity.SplashActivity;
import com.dalreno.ui.activity.UpdateVersionActivity;
import com.dalreno.ui.fragment.ProfileFragment1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account jobs as a user runs them: login, register, find password, profile, settings, update. */
public class AccountJobsTest extends AppTestBase {

	@Test
	public void loginChecksItsInputShowsTheRefusalAndStoresTheMember() throws Exception {
		String mobile = newMember();
		// Version code 2 matches what the server reports as latest, as the version-row test shows,
		// so MainActivity starts no update screen next to the login screen.
		installedVersion(2);
		ProfileFragment1 profile = profileTab();
		profile.getView().findViewById(R.id.ll_wd_grzx).performClick();
		LoginActivity login = follow(profile.getActivity(), LoginActivity.class);
		// The screen checks its fields before any request, in this order: empty mobile, empty
		// password, then the mobile's format.
		submit(login, R.id.login);
		assertToast(R.string.toast_phone_not_null);
		type(login, R.id.username, mobile);
		submit(login, R.id.login);
		assertToast(R.string.toast_password_not_null);
		// Ten digits, one short of a mobile, with a password filled in, so only the format check
		// can fail.
		type(login, R.id.username, "1380013800");
		type(login, R.id.password, "wrong");
		submit(login, R.id.login);
		assertToast(R.string.toast_input_phone_number);
		type(login, R.id.username, mobile);
		submit(login, R.id.login);
		// The wrong password passes the screen's checks and is refused by the server, so the test
		// polls until the refusal toast arrives.
		waitUntil("refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.password, "pw123456");
		submit(login, R.id.login);
		// peek leaves the intent queued, so the next line can still take it.
		waitUntil("back to the splash", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent back = shadowOf(login).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP on the return to SplashActivity closes the screens above an existing splash in
		// the task.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(member(mobile).memberCode, defaultToken().getMemberCode());
		// profileTab launches a fresh MainActivity, so the nickname shown comes from what the
		// login stored, not from an earlier screen's state.
		assertEquals(member(mobile).nickName, visible(profileTab().getView(), R.id.nickname));
	}

	@Test
	public void qqAndWeiboLoginEachKeepTheirOwnMember() {
		LoginActivity login = launch(LoginActivity.class, null);
		String qq = thirdLogin(login, R.id.qq_login, "QQ授权成功");
		assertEquals(SplashActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("QQ测试用户", visible(profileTab().getView(), R.id.nickname));
		// Repeating the same button gives the same member code as the first time.
		assertEquals(qq, thirdLogin(login, R.id.qq_login, "QQ授权成功"));
		String weibo = thirdLogin(login, R.id.weibo_login, "SinaWeibo授权成功");
		// The second button logs in a different member from the first.
		assertFalse(weibo.equals(qq));
		assertEquals("微博测试用户", visible(profileTab().getView(), R.id.nickname));
	}

	@Test
	public void registerInThreeStepsLogsTheNewMemberIn() throws Exception {
		// 1590000 plus nanoTime modulo 10000, zero-padded to four digits; a remainder of 42 gives
		// 15900000042, so runs rarely reuse a number.
		String mobile = "1590000" + String.format("%04d", (int) (System.nanoTime() % 10000));
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.register).performClick();
		RegisterActivity a = follow(login, RegisterActivity.class);
		type(a, R.id.username, mobile);
		type(a, R.id.password, "reg123");
		submit(a, R.id.register);
		// confirm presses the positive button of the newest dialog, which must be an AlertDialog.
		confirm();
		waitUntil("code sent", () -> shadowOf(a).peekNextStartedActivity() != null);
		RegisterActivity_B b = follow(a, RegisterActivity_B.class);
		assertEquals(mobile, visible(b.getWindow().getDecorView(), R.id.phone_number));
		submit(b, R.id.register_completion);
		assertToast(R.string.toast_verificationCodeNotNull);
		// The code is read from the server's printed output, so this must follow the send that
		// printed it.
		type(b, R.id.verification_code, smsCode(mobile));
		submit(b, R.id.register_completion);
		RegisterActivity_Z z = follow(b, RegisterActivity_Z.class);
		submit(z, R.id.register_completion);
		// The portrait is checked before the nickname, so the missing portrait is reported first.
		assertToast(R.string.toast_portraitNotSpecified);
		z.findViewById(R.id.portrait).performClick();
		pickAndCrop(z);
		// A nickname of spaces alone is refused as missing.
		type(z, R.id.nickname, "  ");
		submit(z, R.id.register_completion);
		assertToast(R.string.toast_nicknameNotSpecified);
		type(z, R.id.nickname, "新同学");
		submit(z, R.id.register_completion);
		confirm();
		waitUntil("registered", () -> shadowOf(z).peekNextStartedActivity() != null);
		assertEquals(SplashActivity.class.getName(), shadowOf(z).getNextStartedActivity().getComponent().getClassName());
		Member m = member(mobile);
		assertEquals("新同学", m.nickName);
		// The uploaded portrait is stored under the server's files path.
		assertTrue(m.headPortrait.contains("/teenAppServer/files/"));
		assertEquals(m.memberCode, defaultToken().getMemberCode());
	}

	@Test
	public void findPasswordResetsItAndLogsIn() throws Exception {
		String mobile = newMember();
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.retrieve_password).performClick();
		FindPasswordActivity a = follow(login, FindPasswordActivity.class);
		type(a, R.id.findpassword_username, mobile);
		submit(a, R.id.findpassword_next);
		confirm();
		waitUntil("code sent", () -> shadowOf(a).peekNextStartedActivity() != null);
		FindPasswordActivity_B b = follow(a, FindPasswordActivity_B.class);
		// a code other than the one sent
		type(b, R.id.f_verification_code, "000000".equals(smsCode(mobile)) ? "111111" : "000000");
		submit(b, R.id.findpassword_completion);
		// Screen B does not check the code itself; it moves on to C, and the server refuses only
		// at the final submit.
		FindPasswordActivity_C wrong = follow(b, FindPasswordActivity_C.class);
		type(wrong, R.id.findpassword_newpassword, "new654");
		type(wrong, R.id.findpassword_renewpassword, "new654");
		submit(wrong, R.id.findpassword_complete);
		confirm();
		// On refusal, screen C finishes and starts the first find-password screen again.
		waitUntil("refused", wrong::isFinishing);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(FindPasswordActivity.class.getName(), shadowOf(wrong).getNextStartedActivity().getComponent().getClassName());
		// Screen B is still open under the refused C, so it is used again with the right code.
		type(b, R.id.f_verification_code, smsCode(mobile));
		submit(b, R.id.findpassword_completion);
		FindPasswordActivity_C c = follow(b, FindPasswordActivity_C.class);
		// C checks in order: new password empty, repeat empty, then whether the two differ.
		submit(c, R.id.findpassword_complete);
		assertToast(R.string.toast_newpassword_not_null);
		type(c, R.id.findpassword_newpassword, "new654");
		submit(c, R.id.findpassword_complete);
		assertToast(R.string.toast_renewpassword_not_null);
		type(c, R.id.findpassword_renewpassword, "new655");
		submit(c, R.id.findpassword_complete);
		assertToast(R.string.find_password_equally);
		type(c, R.id.findpassword_renewpassword, "new654");
		submit(c, R.id.findpassword_complete);
		confirm();
		waitUntil("logged in", () -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals(SplashActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertEquals(member(mobile).memberCode, defaultToken().getMemberCode());
		// The server's record holds the new password.
		assertEquals("new654", member(mobile).password);
	}

	@Test
	public void passwordChangeChecksAndTheOldPasswordStopsWorking() throws Exception {
		String mobile = newMember();
		login(mobile, "pw123456");
		SettingsActivity settings = launch(SettingsActivity.class, null);
		// Row 0 of the settings list is password change.
		clickPreference(settings, 0);
		PasswordChangeActivity p = follow(settings, PasswordChangeActivity.class);
		assertEquals(mobile, visible(p.getWindow().getDecorView(), R.id.username));
		type(p, R.id.orig_password, "pw123456");
		type(p, R.id.new_password, "pw123456");
		// The confirm button stays disabled until the confirm field is filled as well.
		assertFalse(p.findViewById(R.id.confirm_button).isEnabled());
		type(p, R.id.confirm_password, "pw123456");
		// A new password equal to the old one is refused first; then a new one that differs from
		// its confirmation.
		submit(p, R.id.confirm_button);
		assertToast(R.string.account_change_password_prompt);
		type(p, R.id.new_password, "chg789");
		submit(p, R.id.confirm_button);
		assertToast(R.string.account_change_password_prompt_2);
		type(p, R.id.confirm_password, "chg789");
		submit(p, R.id.confirm_button);
		waitUntil("changed", p::isFinishing);
		assertToast(R.string.account_change_password_succeeded);
		// The old password is now refused by the server, and the login with the new one completes.
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.username, mobile);
		type(login, R.id.password, "pw123456");
		submit(login, R.id.login);
		waitUntil("refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login(mobile, "chg789");
	}

	@Test
	public void personInfoEditsReachTheServerAndTheProfileTab() throws Exception {
		String mobile = newMember();
		login(mobile, "pw123456");
		installedVersion(2);
		ProfileFragment1 profile = profileTab();
		profile.getView().findViewById(R.id.ll_wd_grzx).performClick();
		PersonInfoActivity info = follow(profile.getActivity(), PersonInfoActivity.class);
		View root = info.getWindow().getDecorView();
		assertEquals(mobile, visible(root, R.id.person_user_id));
		// An unset school shows the placeholder string resource instead of an empty field.
		assertEquals(info.getString(R.string.person_school_text), visible(root, R.id.person_school));

		info.findViewById(R.id.nickname_relative).performClick();
		ModifyNickNameActivity nick = follow(info, ModifyNickNameActivity.class);
		type(nick, R.id.modify_name_edit, "");
		submit(nick, R.id.modify_name_save);
		assertToast(R.string.toast_nickname_not_null);
		type(nick, R.id.modify_name_edit, "新昵称");
		submit(nick, R.id.modify_name_save);
		waitUntil("nickname saved", nick::isFinishing);
		// Each edit screen finishes and starts a new PersonInfoActivity, which the test follows to
		// reach the next row.
		info = follow(nick, PersonInfoActivity.class);
		info.findViewById(R.id.realName_relative).performClick();
		ModifyRealNameActivity real = follow(info, ModifyRealNameActivity.class);
		type(real, R.id.modify_realName_edit, "张三");
		submit(real, R.id.modify_realName_save);
		waitUntil("real name saved", real::isFinishing);
		info = follow(real, PersonInfoActivity.class);
		info.findViewById(R.id.school_relative).performClick();
		ModifySchoolNameActivity school = follow(info, ModifySchoolNameActivity.class);
		type(school, R.id.modify_school_edit, "长沙一中");
		submit(school, R.id.modify_school_save);
		waitUntil("school saved", school::isFinishing);

		PersonInfoActivity shown = follow(school, PersonInfoActivity.class);
		shown.findViewById(R.id.birth_relative).performClick();
		// The birthday row opens a date picker dialog, taken as the newest dialog.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month index 2 is the third month, stored by the
		// server as 03; the star sign shown follows from that day.
		date.updateDate(2001, 2, 25);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("birthday saved", () -> member(mobile).birthday.startsWith("2001-03-25"));
		assertEquals("白羊座", visible(shown.getWindow().getDecorView(), R.id.person_xingzuo));
		shown.findViewById(R.id.icon_relative).performClick();
		pickAndCrop(shown);
		waitUntil("portrait saved", () -> member(mobile).headPortrait.contains("/files/"));
		Member m = member(mobile);
		assertEquals("新昵称 张三 长沙一中", m.nickName + " " + m.userName + " " + m.schoolName);

		// a fresh device: the profile comes back from the replacement at login
		AccountManager.get(shown).removeAccount(AccountManager.get(shown).getDefaultAccount(), false);
		// With the profile preferences cleared too, nothing is stored locally, so every field
		// checked below must come back from the server at login.
		shown.getSharedPreferences(shown.getString(R.string.prefs_profiles), Context.MODE_PRIVATE).edit().clear().commit();
		login(mobile, "pw123456");
		View again = launch(PersonInfoActivity.class, null).getWindow().getDecorView();
		// The four fields are compared as one string, so a single failure shows all of them.
		assertEquals("新昵称 张三 长沙一中 白羊座", visible(again, R.id.person_name) + " " + visible(again, R.id.person_realName)
				+ " " + visible(again, R.id.person_school) + " " + visible(again, R.id.person_xingzuo));
		assertEquals("新昵称", visible(profileTab().getView(), R.id.nickname));
	}

	/** The portrait change alone sends the stored school and real name, not the placeholders. */
	@Test
	public void portraitChangeKeepsUnsetSchoolAndRealNameEmpty() throws Exception {
		String mobile = newMember();
		login(mobile, "pw123456");
		PersonInfoActivity info = launch(PersonInfoActivity.class, null);
		info.findViewById(R.id.icon_relative).performClick();
		pickAndCrop(info);
		waitUntil("portrait saved", () -> member(mobile).headPortrait.contains("/files/"));
		// The concatenation is empty only if both fields stayed empty, so neither placeholder text
		// was sent.
		assertEquals("", member(mobile).schoolName + member(mobile).userName);
	}

	/** A portrait changed on the screen left under a nickname edit sends the new nickname. */
	@Test
	public void portraitChangeAfterANicknameEditKeepsTheNewNickname() throws Exception {
		String mobile = newMember();
		login(mobile, "pw123456");
		PersonInfoActivity info = launch(PersonInfoActivity.class, null);
		info.findViewById(R.id.nickname_relative).performClick();
		ModifyNickNameActivity nick = follow(info, ModifyNickNameActivity.class);
		type(nick, R.id.modify_name_edit, "新昵称");
		submit(nick, R.id.modify_name_save);
		waitUntil("nickname saved", nick::isFinishing);
		// the screen the edit opened is left with Back
		shadowOf(nick).getNextStartedActivity();
		// The first info screen, still open under the nickname edit, takes the portrait change.
		info.findViewById(R.id.icon_relative).performClick();
		pickAndCrop(info);
		waitUntil("portrait saved", () -> member(mobile).headPortrait.contains("/files/"));
		assertEquals("新昵称", member(mobile).nickName);
	}

	/** Without a pictures folder to crop into, the picked picture leaves the portrait unset. */
	@Test
	public void noPicturesFolderLeavesThePortraitUnset() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// the app's subfolder there can't be made: its name leads into a plain file
		File blocker = new File(pictures, "blocker"), teen = new File(pictures, "teen");
		Files.write(blocker.toPath(), new byte[0]);
		// The link points inside a plain file, so creating the folder through it fails.
		Files.createSymbolicLink(teen.toPath(), new File(blocker, "x").toPath());
		try {
			PersonInfoActivity info = launch(PersonInfoActivity.class, null);
			info.findViewById(R.id.icon_relative).performClick();
			pick(info);
			// No crop is started once the folder cannot be made.
			assertNull(shadowOf(info).getNextStartedActivity());
			RegisterActivity_Z z = launch(RegisterActivity_Z.class, null);
			z.findViewById(R.id.portrait).performClick();
			pick(z);
			assertNull(shadowOf(z).getNextStartedActivity());
			type(z, R.id.nickname, "新同学");
			submit(z, R.id.register_completion);
			// Registration still counts the portrait as unset after the failed pick.
			assertToast(R.string.toast_portraitNotSpecified);
		} finally {
			teen.delete();
			blocker.delete();
		}
	}

	/** A login keeps the member's token; the password typed is not stored. */
	@Test
	public void loginStoresNoPassword() throws Exception {
		login(newMember(), "pw123456");
		Context app = RuntimeEnvironment.getApplication();
		// The whole preference map is searched as text, so any stored value containing the typed
		// password fails the test.
		assertFalse(app.getSharedPreferences("account_management", Context.MODE_PRIVATE).getAll().toString().contains("pw123456"));
		assertTrue(defaultToken() != null);
	}

	/** The replacement refusing a QQ login the platform authorised: failure is shown, nobody logged in. */
	@Test
	public void aRefusedThirdLoginSaysSo() throws Exception {
		// The handler throws ApiError with status 500, so the server refuses the third-party
		// registration; the previous handler is kept and restored in finally for later tests.
		TeenAppServer.Handler third = answer("register/third", r -> {
			throw new TeenAppServer.ApiError(500, "服务器错误");
		});
		try {
			LoginActivity login = launch(LoginActivity.class, null);
			// Earlier toasts are cleared so that the wait can match only this login's result.
			ShadowToast.reset();
			submit(login, R.id.qq_login);
			waitUntil("failure", () -> "QQ授权失败".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(defaultToken());
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			answer("register/third", third);
		}
	}

	@Test
	public void settingsClearCachesAboutAndLogout() throws Exception {
		String mobile = newMember();
		login(mobile, "pw123456");
		assertEquals(member(mobile).nickName, visible(profileTab().getView(), R.id.nickname));
		SettingsActivity settings = launch(SettingsActivity.class, null);
		// A file in the images cache gives the clear row something to delete.
		File cached = new File(AppEnvironment.getCacheDirectory(settings, "images_cache"), "x");
		Files.write(cached.toPath(), new byte[] {1});
		// Row 1 clears the caches and deletes that file.
		clickPreference(settings, 1);
		assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		// A second clear finds nothing and says so in its toast.
		clickPreference(settings, 1);
		assertEquals("没有可以清除的缓存！", ShadowToast.getTextOfLatestToast());
		clickPreference(settings, 2);
		AboutTeenActivity about = follow(settings, AboutTeenActivity.class);
		assertEquals("Ver 1.0", visible(about.getWindow().getDecorView(), R.id.tv));
		// Row 3 logs out after a confirm dialog, and the next screen is started with CLEAR_TASK.
		clickPreference(settings, 3);
		confirm();
		assertNull(defaultToken());
		assertTrue((shadowOf(settings).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		SplashActivity splash = follow(settings, SplashActivity.class);
		// After the splash delay, the login button shows for a logged-out user.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.login).getVisibility());
		splash.findViewById(R.id.guang).performClick();
		MainActivity main = follow(splash, MainActivity.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		idle();
		// Tab 3 for a guest shows the guest label in the nickname view.
		assertEquals("游客点我", visible(main.getWindow().getDecorView(), R.id.nickname));
		// A different member can log in after the logout, and the profile shows that member.
		String other = newMember();
		login(other, "pw123456");
		assertEquals(member(other).nickName, visible(profileTab().getView(), R.id.nickname));
	}

	@Test
	public void profileRowsAskForLoginThenOpenTheirScreensAndCountMessages() throws Exception {
		installedVersion(2);
		ProfileFragment1 profile = profileTab();
		// rows and screens are paired by index.
		int[] rows = {R.id.ll_wd_grzx, R.id.ll_wd_hd, R.id.ll_wd_mtbjb, R.id.ll_wd_xbtrz, R.id.ll_wd_sz, R.id.ll_wd_gysjs};
		Class<?>[] screens = {PersonInfoActivity.class, MyEventActivity.class, ContributionTimeLineActivity.class,
				AuthenticationActivity.class, SettingsActivity.class, AboutTeenActivity.class};
		for (int i = 0; i < rows.length; i++) {
			profile.getView().findViewById(rows[i]).performClick();
			// Without a login the first five rows open LoginActivity; only the last row opens its
			// own screen.
			assertEquals(i < 5 ? LoginActivity.class.getName() : AboutTeenActivity.class.getName(),
					shadowOf(profile.getActivity()).getNextStartedActivity().getComponent().getClassName());
		}
		String mobile = newMember();
		login(mobile, "pw123456");
		Member m = member(mobile);
		// fixture: the member joins an event with two reminders (event 26 runs until 2027-05-27)
		RequestParams join = new RequestParams();
		join.put("activityId", 26);
		join.put("memberCode", m.memberCode);
		join.put("memberId", m.id());
		// The join is sent straight to the server, not through a screen, with the member's code
		// and id.
		HttpUtils.request(null, Constants.WebServerAddr + "/teenAppServer/activity/join.action", join, "POST");
		ProfileFragment1 mine = profileTab();
		// Waits for the badge to be filled, then expects 2, the reminders this join creates.
		waitUntil("message count", () -> visible(mine.getView(), R.id.wd_hd_red_num).length() > 0);
		assertEquals("2", visible(mine.getView(), R.id.wd_hd_red_num));
		// Once logged in, every row opens its own screen.
		for (int i = 0; i < rows.length; i++) {
			mine.getView().findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(mine.getActivity()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aNewerVersionAtTheStartHandsTheApkToTheDownloadManager() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		// installedVersion is not called, so the app's own version code stands; being below the
		// server's, it makes MainActivity start the update screen.
		waitUntil("update screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		UpdateVersionActivity update = follow(main, UpdateVersionActivity.class);
		assertTrue(visibleText(update.getWindow().getDecorView()).startsWith("发现新版本V1.1\n"));
		update.findViewById(R.id.btupdate).performClick();
		// The button hands the file to DownloadManager and finishes at once, without waiting for
		// the download.
		assertTrue(update.isFinishing());
		Uri apk = downloaded();
		assertEquals("http://127.0.0.1:7990/teenAppServer/static/teen-1.1.apk", apk.toString());
		// The URL handed over must really be served, with HTTP status 200.
		assertEquals(200, com.github.kevinsawicki.http.HttpRequest.get(apk.toString()).code());
	}

	@Test
	public void versionRowOffersTheDownloadAndAnEqualCodeOpensNothing() throws Exception {
		installedVersion(2);
		ProfileFragment1 current = profileTab();
		current.getView().findViewById(R.id.ll_wd_bbgx).performClick();
		// An equal version code gives only the up-to-date toast and starts no screen.
		waitUntil("latest toast", () -> "当前版本为最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(current.getActivity()).peekNextStartedActivity());

		// A lower installed code makes the row show a dialog, and confirming it queues the
		// download.
		installedVersion(1);
		ProfileFragment1 profile = profileTab();
		profile.getView().findViewById(R.id.ll_wd_bbgx).performClick();
		waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		confirm();
		assertTrue(downloaded().toString().endsWith("/teen-1.1.apk"));
	}

	// --- helpers ---

	private static ProfileFragment1 profileTab() {
		// A new MainActivity each call, so the fragment shows the current account state.
		MainActivity main = launch(MainActivity.class, null);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Idling lets the tab change's fragment transaction run; before that the fragment may not
		// be found by its tag.
		idle();
		return (ProfileFragment1) main.getSupportFragmentManager().findFragmentByTag(ProfileFragment1.class.getName());
	}

	private static void installedVersion(int code) {
		Context app = RuntimeEnvironment.getApplication();
		// Edits the package info Robolectric keeps for the app, so the app's version lookup sees
		// this code.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
	}

	/** The URI of the one download handed to the DownloadManager. */
	private static Uri downloaded() {
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one request must have been queued; none or several fails.
		assertEquals(1, shadowOf(dm).getRequestCount());
		return shadowOf(shadowOf(dm).getRequest(0)).getUri();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void submit(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click makes toasts and started activities posted to the main looper
		// visible to the next check.
		idle();
	}

	private static String visible(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void assertToast(int resId) {
		assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Throws ClassCastException if the newest dialog is not an AlertDialog, and a
	 * NullPointerException if no dialog was shown.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void clickPreference(SettingsActivity settings, int position) {
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		// A null view is passed, so the list's click listener gets only the position and an id of
		// 0.
		list.performItemClick(null, position, 0);
		idle();
	}

	private static AuthToken defaultToken() {
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		// Null once no account holds a token, as the logout and refused-login tests check.
		return am.getAuthToken(am.getDefaultAccount());
	}

	private static String thirdLogin(LoginActivity login, int button, String toast) {
		// Toasts are reset first, so an earlier identical toast cannot end the wait at once.
		ShadowToast.reset();
		submit(login, button);
		waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		return defaultToken().getMemberCode();
	}

	/** The replacement prints each SMS code on its console (it has no SMS gateway); tests read it there. */
	private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();

	static {
		// The class's static block tees every byte to the old console and to CONSOLE, which keeps
		// growing across every test in this class.
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				CONSOLE.write(b);
			}
		}, true));
	}

	private static String smsCode(String mobile) {
		// Takes the last code printed for this mobile, since one mobile may be sent several codes
		// in a run; null if none was printed.
		Matcher m = Pattern.compile("SMS to " + mobile + ": (\\d+)").matcher(CONSOLE.toString());
		String code = null;
		while (m.find())
			code = m.group(1);
		return code;
	}

	/** Picks the one picture in the gallery (single mode), then answers the crop as a crop app would. */
	private static void pickAndCrop(Activity screen) throws Exception {
		pick(screen);
		Intent crop = shadowOf(screen).getNextStartedActivity();
		// The crop intent names the file the result must go to, and the picture is written there
		// as the crop result.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(new File("stubs/server/data/static/member1.png").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// No data intent is returned, so the screen has only the output file to go on.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
		idle();
	}

	/** Picks the one picture in the gallery (single mode) and hands it back to the screen. */
	private static void pick(Activity screen) {
		// Registers MediaImages under the media authority, so the gallery's queries are answered
		// by it.
		Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// Mode 1 is the single-choice mode the helper expects.
		assertEquals(1, pick.getIntExtra(GalleryPickActivity.EXTRA_CHOICE_MODE, 0));
		GalleryPickActivity gallery = Robolectric.buildActivity(GalleryPickActivity.class, pick).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.grid);
		// The grid counts two items though the provider has one row, and the picture is taken at
		// position 1.
		waitUntil("pictures", () -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
		assertTrue(gallery.isFinishing());
		// The gallery's result intent is delivered to the screen as the answer to its pick
		// request.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
	}

	/** The device's picture library, holding one picture. */
	public static class MediaImages extends QueryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "_display_name", "_data"});
			// One row whose _data column holds the absolute path of the picture file.
			c.addRow(new Object[] {7, "member1.png", new File("stubs/server/data/static/member1.png").getAbsolutePath()});
			return c;
		}
	}
}
