/*
 * Submits login credentials with an asynchronous POST to login/submit.action.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * 登录
 *
 * LoginAPI
 */
public class LoginAPI extends AbsHttpAPI {

    private static final String API_NAME = "login";

    public LoginAPI(Context context) {
        // No AuthToken exists before login, so no member fields are appended.
        super(context);
    }

    /**
     * 登陆
     *
     * @param listener
     */
    public void login(String userName, String password, RequestListener listener) {
        String url = getActionPage(API_NAME, "submit.action");
        RequestParams params = new RequestParams();
        // The userName argument is sent under the key mobile.
        params.put("mobile", userName);
        params.put("password", password);
        requestAsync(url, params, HTTP_POST, listener);
    }

}
