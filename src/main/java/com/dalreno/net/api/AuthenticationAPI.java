/*
 * Wraps the paperboy certification endpoints: one GET fetches the certification list and one POST
 * submits an application, both asynchronous and both carrying the AuthToken's member fields.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * 报童认证接口类
 *
 */
public class AuthenticationAPI extends AbsHttpAPI {

    private static final String API_NAME = "pagerboy";

    public AuthenticationAPI(Context context, AuthToken accessToken) {
        super(context, accessToken);
    }

    /**
     * 报童认证信息
     *
     * @param listener
     */
    public void applyForAuthentication(RequestListener listener) {
        String url = getActionPage(API_NAME, "list.action");
        // Empty params, so the only fields sent are memberCode and memberId, added by requestAsync
        // when a token is present.
        RequestParams params = new RequestParams();
        requestAsync(url, params, HTTP_GET, listener);
    }

    /**
     * paperBoyHistoryId is passed through as a string; the applicant and guardian details go as
     * separate fields.
     */
    public void applyForAuthenticationInfo(String paperBoyHistoryId, String name, String school,
                                         String community, String guardian, String guardianMobile, RequestListener listener) {
        String url = getActionPage(API_NAME, "apply.action");
        RequestParams params = new RequestParams();
        params.put("paperBoyHistoryId", paperBoyHistoryId);
        params.put("name", name);
        params.put("school", school);
        params.put("community", community);
        params.put("guardian", guardian);
        params.put("guardianMobile", guardianMobile);
        requestAsync(url, params, HTTP_POST, listener);
    }
}
