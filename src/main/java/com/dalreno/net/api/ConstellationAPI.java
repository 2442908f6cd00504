/*
 * Fetches constellation information by name with an asynchronous POST to
 * constellation/view.action.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * 萌宝星座接口类
 *
 */
public class ConstellationAPI extends AbsHttpAPI {

	private static final String API_NAME = "constellation";
	
	public ConstellationAPI(Context context) {
		// No AuthToken is given, so requests carry no memberCode or memberId; only the name field
		// reaches the server.
		super(context);
	}
	
	/**
	 * 星座信息
	 * @param listener 
	 */
	public void constellation(String name, RequestListener listener){
        String url = getActionPage(API_NAME, "view.action");
        RequestParams params = new RequestParams();
        params.put("name", name);
        requestAsync(url, params, HTTP_POST, listener);
    }
}
