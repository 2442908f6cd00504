/*
 * Tests the layers under the screens without launching any activity: AccountManager's accounts and
 * tokens, HttpUtils requests against TeenAppServer's actions, and ContactNameUtils sort keys. The
 * Robolectric application serves as the context throughout.
 */
package com.dalreno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.VersionInfo;
import com.dalreno.net.HttpUtils;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestParams;
import com.dalreno.net.ResponseResult;
import com.dalreno.net.api.VersionAPI;
import com.dalreno.util.ContactNameUtils;
import com.dalreno.util.JSONUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The rules the screens rest on: accounts, the server envelope and its errors, contact sort keys. */
public class CoreTest extends AppTestBase {

	/**
	 * Prefix of every action path; a test appends an action such as login/submit.action.
	 */
	private static final String ROOT = Constants.WebServerAddr + "/teenAppServer/";

	@Test
	public void accountsKeepTheDefaultAndItsToken() {
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		AuthToken token = JSONUtils.fromJson("{\"memberCode\":\"C1\",\"memberId\":\"7\"}", AuthToken.class);
		am.addAccount("a", "pw-a", token, true);
		am.addAccount("b", "pw-b", null, false);
		assertEquals("a", am.getDefaultAccount());
		assertEquals("7", am.getAuthToken(am.getDefaultAccount()).getMemberId());
		assertEquals("pw-b", am.getPassword("b"));
		// b was added with a null token yet counts as authenticated, so isAuthenticated does not
		// need a token.
		assertTrue(am.isAuthenticated("b"));

		// With true, b stays among the accounts, as the length of two shows, and only stops being
		// authenticated.
		am.removeAccount("b", true);
		assertFalse(am.isAuthenticated("b"));
		assertEquals(2, am.getAccounts().length);
		// With false, the default account a loses both its default status and its token.
		am.removeAccount("a", false);
		assertEquals("", am.getDefaultAccount());
		assertNull(am.getAuthToken("a"));
	}

	@Test
	public void envelopeResultReachesTheCaller() throws Exception {
		// showLatestSync returns the envelope's result part; it is turned back into JSON text and
		// parsed as VersionInfo.
		VersionInfo v = JSONUtils.fromJson(new VersionAPI(RuntimeEnvironment.getApplication()).showLatestSync().toString(), VersionInfo.class);
		assertEquals(2, v.getVersionCode());
		assertTrue(v.getPath().startsWith("http://127.0.0.1:7990/"));
	}

	@Test
	public void refusalsKeepTheirCodeAndHttpErrorsThrow() throws Exception {
		RequestParams params = new RequestParams();
		params.put("mobile", "13800138000");
		params.put("password", "wrong");
		// A refusal comes back as a ResponseResult that carries the server's code and message, not
		// as an exception.
		ResponseResult refused = HttpUtils.request(null, ROOT + "login/submit.action", params, "POST");
		assertEquals(Constants.ErrorCode.INVALID_USER_PASSWORD, refused.getResultCode());
		assertEquals("手机号或密码错误", refused.getResultMessage());
		try {
			// An unknown action is an HTTP error rather than a refusal, so it throws
			// RequestException, here with no message.
			HttpUtils.request(null, ROOT + "no/such.action", new RequestParams(), "GET");
			fail();
		} catch (RequestException e) {
			assertNull(e.getMessage());
		}
	}

	@Test
	public void multipartSendsANullValueEmpty() throws Exception {
		File picture = File.createTempFile("portrait", ".png");
		Files.write(picture.toPath(), new byte[] {1, 2, 3});
		RequestParams params = new RequestParams();
		params.put("mobile", "13800138000");
		params.put("password", "123456");
		// A null String value sits beside a file part, which makes the request multipart; the
		// login still succeeding shows the null went out as an empty part.
		params.put("nickName", (String) null);
		params.put("headPortrait", picture);
		ResponseResult r = HttpUtils.request(null, ROOT + "login/submit.action", params, "POST");
		assertTrue(r.getResult().contains("\"memberCode\":\"TA0001\""));
	}

	@Test
	public void contactSortKeys() {
		// Chinese characters give their upper-case pinyin with a space between syllables, while a
		// leading digit gets a tilde, which sorts after the letters in ASCII.
		assertEquals("ZHANG SAN", ContactNameUtils.getSortKey("张三"));
		assertEquals("~123", ContactNameUtils.getSortKey("123"));
		// Latin names are upper-cased too, and a name whose key starts with no letter gets the
		// given fallback character.
		assertArrayEquals(new char[] {'Z', 'T', '#'}, new char[] {
				ContactNameUtils.getFirstLetterOfSortKey("张三", '#'),
				ContactNameUtils.getFirstLetterOfSortKey("tom", '#'),
				ContactNameUtils.getFirstLetterOfSortKey("123", '#')});
	}
}
