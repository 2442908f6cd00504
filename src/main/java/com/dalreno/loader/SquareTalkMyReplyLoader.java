/*
 * Loads one page of replies that concern the default account through a synchronous SquareTalkAPI
 * call. The JSON reply is parsed into SquareTalkMyReplyInfo items, and the page can be written
 * into the LocalSquareMyReplyCache singleton. A RequestException from the call reaches the loader
 * result through the parent loadInBackground.
 */
package com.dalreno.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.content.LocalSquareMyReplyCache;
import com.dalreno.model.SquareTalkMyReplyInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.api.SquareTalkAPI;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;

/**
 * 关于广场说说的接口之我的相关回复
 */

public class SquareTalkMyReplyLoader extends BaseTimeLineLoader<SquareTalkMyReplyInfo> {

    public SquareTalkMyReplyLoader(Context context, long sinceId, long maxId, int pageCount) {
        super(context, sinceId, maxId, pageCount);
    }

    @Override
    protected WrapperList<SquareTalkMyReplyInfo> load() throws RequestException {

        // The token comes from the account captured when the loader was built.
        AuthToken token = AccountManager.get(getContext()).getAuthToken(getAccount());

        SquareTalkAPI api = new SquareTalkAPI(getContext(), token);

        // This blocking call runs inside the parent's loadInBackground, and its raw reply is
        // parsed below.
        Object object = api.showMyReplySync(1, getSinceId(), getMaxId(), getPageCount(), 1);


        WrapperList<SquareTalkMyReplyInfo> result;
        // A null or blank reply gives an empty wrapper with total 0 and null content, and the
        // cache stays as it was.
        if (object == null || TextUtils.isEmpty(object.toString())) {
            result = new WrapperList<>();
            result.setContent(null);
            result.setTotal(0);
        } else {
            // The anonymous TypeToken keeps SquareTalkMyReplyInfo as the element type at runtime
            // for the parser.
            Type type = new TypeToken<WrapperList<SquareTalkMyReplyInfo>>() {
            }.getType();
            Log.d("广场说说我的回复。。。。。。。。。。。。。。。。。。。", object.toString());
            result = JSONUtils.fromJson(object.toString(), type);
            if (!(getMaxId() == 0) && result != null && result.hasContent()) {
                // The cache is emptied before the puts, so it then holds only this page's replies.
                LocalSquareMyReplyCache.getInstance(getContext()).clear();

                for (SquareTalkMyReplyInfo info : result.getContent()) {
                    // Each reply is stored under its own id.
                    LocalSquareMyReplyCache.getInstance(getContext()).put(info.getId(), info);
                }

            }
        }
        return result;
    }

}
