/*
 * Pages through the list of article authors with an asynchronous GET to
 * news/pageAuthorView.action.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * MagazineAuthorAPI 文章作者列表
 *
 */
public class MagazineAuthorAPI extends AbsHttpAPI {

    private static final String API_NAME = "news";
    public MagazineAuthorAPI(Context context, AuthToken accessToken) {
        super(context, accessToken);
    }

    /**
     * MagazineAuthorPageAPI pages through one author's articles under the same news resource.
     */
    public void showMagazineAuthor(long sinceId, long maxId, int count, int page, RequestListener listener) {
        String url = getActionPage(API_NAME, "pageAuthorView.action");
        RequestParams params = new RequestParams();
        params.put("sinceId", sinceId);
        params.put("maxId", maxId);
        // count travels as pageSize, while sinceId and maxId are passed through unchanged.
        params.put("pageSize", count);
        params.put("pageNumber", 0);
        requestAsync(url, params, HTTP_GET, listener);
    }
}
