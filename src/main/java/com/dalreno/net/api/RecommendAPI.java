/*
 * Asks the member endpoint for recommendation data tied to a mobile number and reports the result
 * asynchronously to the listener.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

public class RecommendAPI extends AbsHttpAPI {

	private static final String API_NAME = "member";

	public RecommendAPI(Context context, AuthToken accessToken) {
		super(context, accessToken);
	}

	public void showRecommend(String mobile, RequestListener listener) {
		String url = getActionPage(API_NAME, "iRecommend.action");
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);

		// Uses GET, unlike most calls in this package, which POST.
		requestAsync(url, params, "GET", listener);
	}
}
