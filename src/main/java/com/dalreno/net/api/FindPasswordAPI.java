/*
 * Handles password recovery without a login: getVerifyCode asks for a code for a mobile number and
 * findPasswordEdit submits the new password with a verify code, both as asynchronous POSTs to the
 * register resource.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.model.FindPasswordInfo;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * 找回密码接口类
 */
public class FindPasswordAPI extends AbsHttpAPI {

	private static final String API_NAME = "register";

	public FindPasswordAPI(Context context) {
		// Built without an AuthToken, so neither call carries memberCode or memberId.
		super(context);
	}

	/**
	 * 用于重置密码时的验证码
	 * @param mobile
	 * @param listener
	 */
	public void getVerifyCode(String mobile, RequestListener listener) {
		String url = getActionPage(API_NAME, "getVerifyCode.action");
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		requestAsync(url, params, HTTP_POST, listener);
	}

	public void findPasswordEdit(FindPasswordInfo findPasswordInfo,  RequestListener listener) {
		String url = getActionPage(API_NAME, "findPassword.action");
		RequestParams params = new RequestParams();
		params.put("mobile", findPasswordInfo.getMobile());
		params.put("newPassword", findPasswordInfo.getNewPassword());
		params.put("verifyCode", findPasswordInfo.getVerifyCode());
		// This token comes from the FindPasswordInfo, not from an AuthToken.
		params.put("token", findPasswordInfo.getToken());
		requestAsync(url, params, HTTP_POST, listener);
	}

}
