/*
 * Sends account changes for the logged-in member, a password change and a profile update, both as
 * asynchronous POSTs to the register resource with the AuthToken's member fields appended.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.model.MyProfileInfo;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * 帐号接口类
 *
 */
public class AccountsAPI extends AbsHttpAPI {
	
	private static final String API_NAME = "register";

    public AccountsAPI(Context context, AuthToken accessToken) {
		super(context, accessToken);
	}
	
	/**
	 * 更改密码
	 * @param listener 
	 */
	public void changePassword(String mobile, String oldPassword, String newPassword, RequestListener listener) {
		String url = getActionPage(API_NAME, "editPassword.action");
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		requestAsync(url, params, HTTP_POST, listener);
	}

	
	/**
	 * Copies a MyProfileInfo into form fields for editMember.action; headPortrait is left out when
	 * the profile has none, while every other field, including school, class and area, is sent
	 * whatever the type value is.
	 */
	public void updateMyProfile(MyProfileInfo myProfileInfo, RequestListener listener) {
		String url = getActionPage(API_NAME, "editMember.action");
		RequestParams params = new RequestParams();
		params.put("mobile", myProfileInfo.getMobile());
		params.put("nickName", myProfileInfo.getNickName());
		if(myProfileInfo.getHeadPortrait() != null)
			params.put("headPortrait", myProfileInfo.getHeadPortrait());
		params.put("userName", myProfileInfo.getUserName());
		params.put("signature", myProfileInfo.getSignature());
		
		// sex and type are read into primitives first, so they are sent as a boolean and an int.
		boolean sex = myProfileInfo.getSex();
		params.put("sex", sex);
		params.put("birth", myProfileInfo.getBirth());
		int type = myProfileInfo.getType();
		params.put("type", type);
			params.put("schoolId", myProfileInfo.getSchoolId());
			params.put("schoolName", myProfileInfo.getSchoolName());
			params.put("classId", myProfileInfo.getClassId());
			params.put("area", myProfileInfo.getArea());
		requestAsync(url, params, HTTP_POST, listener);
	}
}
