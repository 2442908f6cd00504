/*
 * Asks the version endpoint for the latest release information. It does this either asynchronously
 * through a listener or synchronously with a returned result, and both share ACTION_SHOW_LATEST.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;

public class VersionAPI extends AbsHttpAPI {

	private static final String API_NAME = "version";
	private static final String ACTION_SHOW_LATEST = "view.action";

	public VersionAPI(Context context) {
		super(context);
	}

	public void showLatest(RequestListener listener) {
		String url = getActionPage(API_NAME, ACTION_SHOW_LATEST);
		// Passes null instead of an empty RequestParams, since the request carries no parameters.
		requestAsync(url, null, "GET", listener);
	}

	public Object showLatestSync() throws RequestException {
		String url = getActionPage(API_NAME, ACTION_SHOW_LATEST);
		return requestSync(url, null, "GET");
	}
}
