/*
 * Pages through the articles of one author, chosen by authorId, with an asynchronous GET to
 * news/pageAuthorNewsView.action.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * 报刊作者详细
 */
public class MagazineAuthorPageAPI extends AbsHttpAPI {

    private static final String API_NAME = "news";

    public MagazineAuthorPageAPI(Context context, AuthToken accessToken) {
        super(context, accessToken);
    }

    public void showMagazineAuthorPage(Long authorId, long sinceId, long maxId, int count, int page,RequestListener listener) {
        String url = getActionPage(API_NAME, "pageAuthorNewsView.action");
        RequestParams params = new RequestParams();
        // authorId is a boxed Long and is unboxed here, so a null authorId throws
        // NullPointerException before any request is made.
        params.put("authorId", authorId.longValue());
        params.put("sinceId", sinceId);
        params.put("maxId", maxId);
        // count is sent as pageSize.
        params.put("pageSize", count);
        params.put("pageNumber", 0);
        requestAsync(url, params, HTTP_GET, listener);
    }
}
