/*
 * Drives sign-up: requesting an SMS verification code for a mobile number, then submitting the
 * full registration. Registration can be sent asynchronously with a listener or synchronously with
 * the result returned.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.model.RegisterInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

public class RegisterAPI extends AbsHttpAPI {

	private static final String API_NAME = "register";

	/**
	 * Takes no AuthToken, unlike the token-taking API classes.
	 */
	public RegisterAPI(Context context) {
		super(context);
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobile
	 *            手机号
	 * @param listener
	 */
	public void getSmsVerifyCode(String mobile, RequestListener listener) {
		// Must be called first so the user has the verifyCode that register later sends.
		String url = getActionPage(API_NAME, "getSmsVerifyCode.action");
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);

		requestAsync(url, params, "POST", listener);
	}

	/**
	 * 注册
	 * 
	 * @param info
	 * @param listener
	 */
	public void register(RegisterInfo info, RequestListener listener) {
		String url = getActionPage(API_NAME, "submit.action");
		RequestParams params = new RequestParams();
		params.put("mobile", info.getMobile());
		params.put("password", info.getPassword());
		params.put("nickName", info.getNickName());
		params.put("headPortrait", info.getHeadPortrait());
		params.put("signature", info.getSignature());
		// getSex() is unboxed, so a null sex throws NullPointerException before any request is
		// sent.
		params.put("sex", info.getSex().booleanValue());
		params.put("birth", info.getBirth());
		// getType() is unboxed the same way, so a null type also throws NullPointerException
		// before anything is sent.
		params.put("type", info.getType().intValue());
		params.put("schoolId", info.getSchoolId());
		params.put("classId", info.getClassId());
		params.put("area", info.getArea());
		params.put("verifyCode", info.getVerifyCode());
		params.put("token", info.getToken());
		params.put("recommend", info.getRecommend());
		requestAsync(url, params, "POST", listener);
	}
	
	/**
	 * Builds exactly the same fields as register but blocks and returns the requestSync result,
	 * throwing RequestException on failure. Any field added to one method must also be added to
	 * the other.
	 */
	public Object registerSync(RegisterInfo info)throws RequestException {
		String url = getActionPage(API_NAME, "submit.action");
		RequestParams params = new RequestParams();
		params.put("mobile", info.getMobile());
		params.put("password", info.getPassword());
		params.put("nickName", info.getNickName());
		params.put("headPortrait", info.getHeadPortrait());
		params.put("signature", info.getSignature());
		params.put("sex", info.getSex().booleanValue());
		params.put("birth", info.getBirth());
		params.put("type", info.getType().intValue());
		params.put("schoolId", info.getSchoolId());
		params.put("classId", info.getClassId());
		params.put("area", info.getArea());
		params.put("verifyCode", info.getVerifyCode());
		params.put("token", info.getToken());
		params.put("recommend", info.getRecommend());
		return requestSync(url, params, "POST");
	}
}
