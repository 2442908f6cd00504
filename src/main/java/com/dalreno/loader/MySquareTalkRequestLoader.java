/*
 * Loads one page of the square talks the default account took part in, through a synchronous
 * SquareTalkAPI call. The JSON reply is parsed into MySquareTalkInfo items, and the page can be
 * written into the LocalMySquareCache singleton. A RequestException from the call reaches the
 * loader result through the parent loadInBackground.
 */
package com.dalreno.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.content.LocalMySquareCache;
import com.dalreno.model.MySquareTalkInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.api.SquareTalkAPI;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;

/**
 * 关于广场说说的接口之我参与的广场说说列表
 */

public class MySquareTalkRequestLoader extends BaseTimeLineLoader<MySquareTalkInfo> {

    public MySquareTalkRequestLoader(Context context, long sinceId, long maxId, int pageCount) {
        super(context, sinceId, maxId, pageCount);
    }

    @Override
    protected WrapperList<MySquareTalkInfo> load() throws RequestException {

        // The token is looked up for the account captured when the loader was built.
        AuthToken token = AccountManager.get(getContext()).getAuthToken(getAccount());
        Log.d("广场说说我参与的memberId......", token.getMemberId());

        SquareTalkAPI api = new SquareTalkAPI(getContext(), token);

        // This blocking call runs inside the parent's loadInBackground, and its raw reply is
        // parsed below.
        Object object = api.showMySquareTalkSync(getSinceId(), getMaxId(), getPageCount(), 1);


        WrapperList<MySquareTalkInfo> result;
        // A null or blank reply gives an empty wrapper with total 0 and null content, so callers
        // still get an object and the cache stays as it was.
        if (object == null || TextUtils.isEmpty(object.toString())) {
            result = new WrapperList<>();
            result.setContent(null);
            result.setTotal(0);
        } else {
            // The anonymous TypeToken keeps the element type MySquareTalkInfo at runtime for the
            // parser.
            Type type = new TypeToken<WrapperList<MySquareTalkInfo>>() {
            }.getType();
            Log.d("广场说说我参与的。。。。。。。。。。。。。。。。。。。", object.toString());
            result = JSONUtils.fromJson(object.toString(), type);
            if (!(getMaxId() == 0) && result != null && result.hasContent()) {
                // The cache is cleared before the puts, so afterwards it holds only the entries of
                // this one page.
                LocalMySquareCache.getInstance(getContext()).clear();

                for (MySquareTalkInfo mySquareTalkInfo : result.getContent()) {
                    // Each entry is stored under its own id.
                    LocalMySquareCache.getInstance(getContext()).put(mySquareTalkInfo.getId(), mySquareTalkInfo);
                }

            }
        }
        return result;
    }

}
