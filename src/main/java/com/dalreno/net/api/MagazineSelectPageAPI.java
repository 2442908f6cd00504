/*
 * Pages through the articles under one featured tag, chosen by tagId, with an asynchronous GET to
 * news/pageTagNewsView.action.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * MagazineSelectPageAPI 精选详细
 *
 */
public class MagazineSelectPageAPI extends AbsHttpAPI {

    private static final String API_NAME = "news";

    public MagazineSelectPageAPI(Context context, AuthToken accessToken) {
        super(context, accessToken);
    }

    public void showMagazineSelectPage(Long tagId, long sinceId, long maxId, int count, int page, RequestListener listener) {
        String url = getActionPage(API_NAME, "pageTagNewsView.action");
        RequestParams params = new RequestParams();
        // tagId is a boxed Long unboxed here, so passing null throws NullPointerException before
        // any request is made.
        params.put("tagId", tagId.longValue());
        params.put("sinceId", sinceId);
        params.put("maxId", maxId);
        // count is sent as pageSize.
        params.put("pageSize", count);
        params.put("pageNumber", 0);
        requestAsync(url, params, HTTP_GET, listener);
    }
}
