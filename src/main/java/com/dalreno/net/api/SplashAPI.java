/*
 * Fetches the welcome-screen list with a GET that carries no parameters. The result goes to the
 * listener.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

public class SplashAPI extends AbsHttpAPI {
	private static final String API_NAME = "welcome";

	public SplashAPI(Context context, AuthToken accessToken) {
		super(context, accessToken);
	}

	public void showSplashList(RequestListener listener) {
		String url = getActionPage(API_NAME, "list.action");
		// An empty RequestParams is passed, not null as VersionAPI does.
		RequestParams params = new RequestParams();
		requestAsync(url, params, "GET", listener);
	}

}
