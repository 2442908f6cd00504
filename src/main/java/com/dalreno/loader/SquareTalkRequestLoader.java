/*
 * Fetches one page of square talk posts for the current account, turns the JSON reply into a
 * WrapperList of SquareTalkInfo, and, when a maxId is set, replaces the local square cache with
 * that page. The paging bounds sinceId, maxId and pageCount come from the base loader and go
 * straight into the API call.
 */
package com.dalreno.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.content.LocalSquareCache;
import com.dalreno.model.SquareTalkInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.api.SquareTalkAPI;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;

public class SquareTalkRequestLoader extends BaseTimeLineLoader<SquareTalkInfo> {

    public SquareTalkRequestLoader(Context context, long sinceId, long maxId, int pageCount) {
        super(context, sinceId, maxId, pageCount);
    }

    @Override
    protected WrapperList<SquareTalkInfo> load() throws RequestException {
        AuthToken token = AccountManager.get(getContext()).getAuthToken(getAccount());
        SquareTalkAPI squareTalkAPI = new SquareTalkAPI(getContext(), token);
        // The call blocks until the reply arrives. The leading 0 and trailing 1 are passed as they
        // are, and only the leading value differs in the sibling loader for SquareTalkInfo1.
        Object result = squareTalkAPI.showSquareTalkSync(0, getSinceId(), getMaxId(), getPageCount(),1);
        WrapperList<SquareTalkInfo> wrapperList = null;

        if (result != null && !TextUtils.isEmpty(result.toString())) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // SquareTalkInfo objects rather than plain maps.
            Type type = new TypeToken<WrapperList<SquareTalkInfo>>() {
            }.getType();
            Log.d("\u5341\u51e0\u5c81\u5e7f\u573a\u8bf4\u8bf4\u5217\u8868\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002", result.toString());
            wrapperList = JSONUtils.fromJson(result.toString(), type);
            //maxId 非零时,去掉旧的本地缓存,保存新内容
            if (getMaxId() != 0 && wrapperList != null && wrapperList.hasContent()) {
                // Clearing before the puts leaves the cache holding exactly this page. Entries are
                // keyed by id, so a repeated id keeps the later item.
                LocalSquareCache.getInstance(getContext()).clear();
                for (SquareTalkInfo info : wrapperList.getContent()) {
                    LocalSquareCache.getInstance(getContext()).put(info.getId(), info);
                }
            }

        } else {
            // A null or blank reply gives an empty list with null content and total 0 instead of
            // null, so this branch never returns null.
            wrapperList = new WrapperList<>();
            wrapperList.setContent(null);
            wrapperList.setTotal(0);
        }
        return wrapperList;
    }
}
