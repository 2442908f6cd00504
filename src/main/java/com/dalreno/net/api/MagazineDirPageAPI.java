/*
 * Fetches the contents of one magazine category with an asynchronous GET to
 * news/pageMagazineView.action.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestParams;

/**
 * MagazineAPI 目录详细
 *
 */
public class MagazineDirPageAPI extends AbsHttpAPI {

    private static final String API_NAME = "news";
    public MagazineDirPageAPI(Context context, AuthToken accessToken) {
        super(context, accessToken);
    }

    public void showMagazineDirPage(int categoryId, RequestListener listener) {
        String url = getActionPage(API_NAME, "pageMagazineView.action");
        RequestParams params = new RequestParams();
        // Only the category id and the token's member fields are sent; there are no paging fields.
        params.put("categoryId", categoryId);
        requestAsync(url, params, HTTP_GET, listener);
    }
}
