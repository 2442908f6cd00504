/*
 * Wraps the server's follow endpoints for one logged-in user. Both methods build the address from
 * API_NAME and an action name, fill RequestParams, and hand the POST to requestAsync, so results
 * arrive only through the supplied RequestListener.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

public class PraiseAPI extends AbsHttpAPI {

	private static final String API_NAME = "follow";

	public PraiseAPI(Context context, AuthToken accessToken) {
		super(context, accessToken);
	}

	/**
	 * 关注度查询
	 * 
	 * @param followType
	 * @param id
	 * @param sinceId
	 * @param maxId
	 * @param count
	 * @param listener
	 */
	public void show(int followType, long id, long sinceId, long maxId,
			int count, RequestListener listener) {
		// Lists follows on one release. sinceId and maxId bound the window and count becomes
		// pageSize.
		String url = getActionPage(API_NAME, "viewFollows.action");
		RequestParams params = new RequestParams();
		params.put("followType", followType);
		params.put("releaseId", id);
		params.put("sinceId", sinceId);
		params.put("maxId", maxId);
		params.put("pageSize", count);
		// The page number is always sent as 0, so only sinceId, maxId and pageSize change between
		// calls.
		params.put("pageNumber", 0);

		requestAsync(url, params, "POST", listener);
	}

	/**
	 * 关注 OR 取消关注
	 * 
	 * @param followType
	 * @param id
	 * @param listener
	 */
	public void toggle(int followType, long id, RequestListener listener) {
		// Follows or unfollows; the same call serves both directions, so the caller does not
		// choose which.
		String url = getActionPage(API_NAME, "submit.action");
		RequestParams params = new RequestParams();
		params.put("followType", followType);
		params.put("releaseId", id);

		requestAsync(url, params, "POST", listener);
	}

}
