/*
 * Matches lists against the server's friend data. Each list of user ids or phone numbers is
 * flattened by ListUtils.toString into one string parameter and posted to the friends endpoint.
 * Every query has an async form that reports to a listener, and most have a sync form that returns
 * the result.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;
import com.dalreno.util.ListUtils;

import java.util.Arrays;
import java.util.List;

public class UsersAPI extends AbsHttpAPI {

	private static final String API_NAME = "friends";

	public UsersAPI(Context context, AuthToken accessToken) {
		super(context, accessToken);
	}

	/**
	 * 查询用户信息 UserInfo
	 * 
	 * @param uids
	 * @param listener
	 */
	public void show(List<String> uids, RequestListener listener) {
		String url = getActionPage(API_NAME, "matchOwnFriends.action");
		RequestParams params = new RequestParams();
		// The whole uid list travels as one "friendsList" value, not as repeated parameters.
		params.put("friendsList", ListUtils.toString(uids));

		requestAsync(url, params, "POST", listener);
	}

	public Object showSync(String... uid) throws RequestException {
		// Arrays.asList gives a fixed-size list view over the varargs array, then the list
		// overload does the work.
		return showSync(Arrays.asList(uid));
	}

	public Object showSync(List<String> uids) throws RequestException {
		String url = getActionPage(API_NAME, "matchOwnFriends.action");
		RequestParams params = new RequestParams();
		params.put("friendsList", ListUtils.toString(uids));

		return requestSync(url, params, "POST");
	}

	/**
	 * 查询推荐通讯录
	 * 
	 * @param listener
	 */
	public void showRecommendations(RequestListener listener) {
		String url = getActionPage(API_NAME, "matchRecommendAddress.action");
		RequestParams params = new RequestParams();
		// schoolId is always sent as 1; the caller cannot supply it.
		params.put("schoolId",1);
		requestAsync(url, params, "POST", listener);
	}

	/**
	 * 查询通讯录好友
	 * 
	 * @param phoneNumbers
	 *            手机号的列表
	 * @param listener
	 */
	public void showContacts(List<String> phoneNumbers, RequestListener listener) {
		String url = getActionPage(API_NAME, "matchAddress.action");
		RequestParams params = new RequestParams();
		// Phone numbers are flattened the same way into one "addressList" value.
		params.put("addressList", ListUtils.toString(phoneNumbers));

		requestAsync(url, params, "POST", listener);
	}

	/**
	 * Blocking twin of showContacts. It sends the same "addressList" parameter and returns the
	 * result or throws RequestException.
	 */
	public Object showContactsSync(List<String> phoneNumbers) throws RequestException {
		String url = getActionPage(API_NAME, "matchAddress.action");
		RequestParams params = new RequestParams();
		params.put("addressList", ListUtils.toString(phoneNumbers));

		return requestSync(url, params, "POST");
	}
}
