/*
 * Loads one page of comments for the square talk given by releaseId, through a synchronous
 * SquareTalkAPI call for the default account. The JSON reply is parsed into SquareCommentInfo
 * items, and the page can be written into the LocalSquareCommentCache singleton. A
 * RequestException from the call reaches the loader result through the parent loadInBackground.
 */
package com.dalreno.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.content.LocalSquareCommentCache;
import com.dalreno.model.SquareCommentInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.api.SquareTalkAPI;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;

/**
 * 关于广场说说的接口之根据广场说说id拿到相应的评论
 */

public class SquareTalkCommentRequestLoader extends BaseTimeLineLoader<SquareCommentInfo> {
    /**
     * The id of the square talk whose comments are fetched; it is set once in the constructor and
     * passed first to showCommentSync.
     */
    long releaseId;

    public SquareTalkCommentRequestLoader(Context context, long sinceId, long maxId, int pageCount, long releaseId) {
        super(context, sinceId, maxId, pageCount);
        this.releaseId = releaseId;
    }

    @Override
    protected WrapperList<SquareCommentInfo> load() throws RequestException {

        // The token is looked up for the account captured when the loader was built.
        AuthToken token = AccountManager.get(getContext()).getAuthToken(getAccount());

        SquareTalkAPI api = new SquareTalkAPI(getContext(), token);

        // The blocking call runs inside the parent's loadInBackground and returns the raw reply
        // parsed below.
        Object object = api.showCommentSync(releaseId, 1, getSinceId(), getMaxId(), getPageCount(), 1);


        WrapperList<SquareCommentInfo> result;
        // A null or blank reply gives an empty wrapper with total 0 and null content, so callers
        // still get an object.
        if (object == null || TextUtils.isEmpty(object.toString())) {
            result = new WrapperList<>();
            result.setContent(null);
            result.setTotal(0);
        } else {
            // The anonymous TypeToken keeps the element type SquareCommentInfo at runtime for the
            // parser.
            Type type = new TypeToken<WrapperList<SquareCommentInfo>>() {
            }.getType();
            Log.d("广场说说评论。。。。。。。。。。。。。。。。。。。", object.toString());
            result = JSONUtils.fromJson(object.toString(), type);
            if (!(getMaxId() == 0) && result != null && result.hasContent()) {
                // Clearing first means the cache holds only this page's comments afterwards,
                // whatever talk they belonged to before.
                LocalSquareCommentCache.getInstance(getContext()).clear();

                for (SquareCommentInfo info : result.getContent()) {
                    // Each comment is stored under its own id.
                    LocalSquareCommentCache.getInstance(getContext()).put(info.getId(), info);
                }

            }
        }
        return result;
    }

}
