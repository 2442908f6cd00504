/*
 * Loads one page of news through a synchronous FeedsAPI call for the default account and parses
 * the JSON reply into NewsInfo items. A refresh page that has entries rewrites the LocalNewsCache
 * singleton. A RequestException from the call reaches the loader result through the parent
 * loadInBackground.
 */
package com.dalreno.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.content.LocalNewsCache;
import com.dalreno.model.NewsInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.api.FeedsAPI;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;

/**
 * 咨询模块api加载类
 */
public class NewsRequestLoader extends BaseTimeLineLoader<NewsInfo> {

    public NewsRequestLoader(Context context, long sinceId, long maxId, int pageCount) {
        super(context, sinceId, maxId, pageCount);
    }

    @Override
    protected WrapperList<NewsInfo> load() throws RequestException {

        // The token comes from the account captured when the loader was built.
        AuthToken token = AccountManager.get(getContext()).getAuthToken(getAccount());

        FeedsAPI api = new FeedsAPI(getContext(), token);

        // The page arguments come from the base class fields; the reply is returned from this
        // blocking call inside loadInBackground.
        Object object = api.showNewsSync(getSinceId(), getMaxId(), getPageCount(), 1);
        // Adding an empty string logs a null reply as the text "null" instead of throwing.
        Log.d("咨询response", object + "");


        WrapperList<NewsInfo> result;
        // A null or blank reply gives an empty wrapper with total 0 and null content, and the
        // cache is not touched.
        if (object == null || TextUtils.isEmpty(object.toString())) {
            result = new WrapperList<>();
            result.setContent(null);
            result.setTotal(0);
        } else {
            // The anonymous TypeToken keeps NewsInfo as the element type at runtime, so the parser
            // builds typed items.
            Type type = new TypeToken<WrapperList<NewsInfo>>() {
            }.getType();
            result = JSONUtils.fromJson(object.toString(), type);
            // A refresh (maxId 0) with a non-empty page replaces the local news cache, which the
            // list shows at its next start.
            if (getMaxId() == 0 && result != null && result.hasContent()) {
                LocalNewsCache.getInstance(getContext()).clear();

                for (NewsInfo newsInfo : result.getContent()) {
                    // Each entry is stored under its news id.
                    LocalNewsCache.getInstance(getContext()).put(newsInfo.getId(), newsInfo);
                }

            }
        }
        // The null check above covers only the cache update; a null parse result is still returned
        // as it is.
        return result;
    }

}
