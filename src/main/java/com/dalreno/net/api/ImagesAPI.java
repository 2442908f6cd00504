/*
 * Looks up a picture by its picId with a GET to picture/view.action, either asynchronously through
 * a listener or synchronously through a returned result string.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * 
 * Images API
 *
 */
public class ImagesAPI extends AbsHttpAPI {

    private static final String API_NAME = "picture";
	
	public ImagesAPI(Context context, AuthToken accessToken) {
		super(context, accessToken);
	}
	
	public void show(String picId, RequestListener listener){
        String url = getActionPage(API_NAME, "view.action");
        RequestParams params = new RequestParams();
        params.put("picId", picId);
        requestAsync(url, params, HTTP_GET, listener);
    }
	
	/**
	 * Blocking overload of show: same URL and params, but it returns the result string and throws
	 * RequestException on a non-zero result code.
	 */
	public Object show(String picId) throws RequestException{
        String url = getActionPage(API_NAME, "view.action");
        RequestParams params = new RequestParams();
        params.put("picId", picId);
        return requestSync(url, params, HTTP_GET);
    }

}
