/*
 * Signs in with an external account by posting uid, nickname, type and a head-portrait file to the
 * register endpoint's third action. The call blocks and returns the raw result or throws
 * RequestException.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.net.RequestException;
import com.dalreno.net.RequestParams;

import java.io.File;

public class ThirdLoginAPI extends AbsHttpAPI {

	private static final String API_NAME = "register";

	public ThirdLoginAPI(Context context) {
		super(context);
	}

	/**
	 * 第三方登录
	 * 
	 * @param uid
	 * @param nickname
	 * @param type
	 * @param headPortrait
	 * @return
	 * @throws RequestException
	 */
	public Object thirdLogin(String uid, String nickname, int type, File headPortrait) throws RequestException {
		String url = getActionPage(API_NAME, "third.action");
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("nickname", nickname);
		params.put("type", type);
		// The File object itself is put into the params; headPortrait is not read or checked here.
		params.put("headPortrait", headPortrait);
		return requestSync(url, params, "POST");
	}
}
