/*
 * Fetches the featured-tags list with an asynchronous GET to news/pageTagsView.action.
 */
package com.dalreno.net.api;

import android.content.Context;

import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestListener;

/**
 * MagazineSelectAPI 精选
 *
 */
public class MagazineSelectAPI extends AbsHttpAPI {

    private static final String API_NAME = "news";

    public MagazineSelectAPI(Context context, AuthToken accessToken) {
        super(context, accessToken);
    }

    /**
     * 精选
     */
    public void showMagazineSelect(RequestListener listener) {
        String url = getActionPage(API_NAME, "pageTagsView.action");
        // null params: requestAsync creates them, so only the token's member fields are sent.
        requestAsync(url, null, HTTP_GET, listener);
    }

}
