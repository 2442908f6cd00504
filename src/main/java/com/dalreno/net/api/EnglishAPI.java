/*
 * Fetches the daily English sentence and a month's calendar entries under the dailyEnglish
 * resource, both by asynchronous GET.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * 每日一句
 * 
 * EnglishAPI
 */
public class EnglishAPI extends AbsHttpAPI {

    private static final String API_NAME = "dailyEnglish";

    public EnglishAPI(Context context, AuthToken accessToken) {
        super(context, accessToken);
    }


    /**
	 * 获取今日的句子
	 * @param listener
	 */
	public void showEnglish(RequestListener listener) {
        String url = getActionPage(API_NAME, "view.action");
        // Passing null lets requestAsync create the params, so only the member fields are sent.
        requestAsync(url, null, HTTP_GET, listener);
    }
	
	/**
	 * 根据日历获得当月单词
	 * @param month
	 * @param listener
	 */
	public void showRiLiDate(String month, RequestListener listener) {
        String url = getActionPage(API_NAME, "dateView.action");
        RequestParams params = new RequestParams();
        // The month string is sent unchanged as displayDate; its format is whatever the caller
        // supplies.
        params.put("displayDate", month);
        requestAsync(url, params, HTTP_GET, listener);
    }
}
