/*
 * Pages through the magazine category directory with an asynchronous GET to
 * news/pageCategoryView.action.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * MagazineAPI 目录
 * 
 */
public class MagazineDirectoryAPI extends AbsHttpAPI {

	private static final String NEWS_API_NAME = "news";
	private static final String ACTIVITY_API_NAME = "activity";

	/**
	 * The AuthToken given here supplies memberCode and memberId to every request.
	 */
	public MagazineDirectoryAPI(Context context, AuthToken accessToken) {
		super(context, accessToken);
	}
	
	/**
	 * 目录
	 * @param sinceId
	 * @param maxId
	 * @param count
	 * @param page
	 * @param listener 
	 */
	public void showMagazine(long sinceId, long maxId, int count, int page,
			RequestListener listener) {
		// Paged like the other news lists: sinceId and maxId as given and count as pageSize.
		String url = getActionPage(NEWS_API_NAME, "pageCategoryView.action");
		RequestParams params = new RequestParams();
		params.put("sinceId", sinceId);
		params.put("maxId", maxId);
		params.put("pageSize", count);
		params.put("pageNumber", 0);
		requestAsync(url, params, HTTP_GET, listener);
	}
}
