/*
 * Loads one page of events through FeedsAPI for the default account, using an event category taken
 * from the fragment when the loader is built. The JSON reply becomes a WrapperList of EventInfo. A
 * refresh page that has content rewrites the LocalEventsCache singleton.
 */
package com.dalreno.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.content.LocalEventsCache;
import com.dalreno.model.EventInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.api.FeedsAPI;
import com.dalreno.ui.fragment.EventTimeLineFragment;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;

/**
 * 线上活动的listview数据加载
 */

public class EventsRequestLoader extends BaseTimeLineLoader<EventInfo> {

    /**
     * 关于Feeds有关的接口，获取活动（全部或者一个人参加的）
     */

    private int type = 0;

    /**
     * Only the fragment's eventImageType is read, and only here; the fragment is not kept, so a
     * later change to that value does not reach this loader.
     */
    public EventsRequestLoader(Context context, long sinceId, long maxId, int pageCount, EventTimeLineFragment eventTimeLineFragment) {
        super(context, sinceId, maxId, pageCount);
        this.type = eventTimeLineFragment.eventImageType;
    }

    @Override
    protected WrapperList<EventInfo> load() throws RequestException {

        AuthToken token = AccountManager.get(getContext()).getAuthToken(getAccount());

        FeedsAPI api = new FeedsAPI(getContext(), token);

        // Here type is the field copied from the fragment; the local Type declared further down
        // belongs only to the else block and does not hide the field at this point.
        Object object = api.showEventsSync(type, getSinceId(), getMaxId(), getPageCount(), 1);
        // Adding an empty string means a null reply is logged as the text "null" instead of
        // failing.
        Log.d("活动列表：", object + "");


        WrapperList<EventInfo> result;
        // A null or blank reply gives an empty wrapper with total 0 and null content, and the
        // cache is left unchanged.
        if (object == null || TextUtils.isEmpty(object.toString())) {
            result = new WrapperList<>();
            result.setContent(null);
            result.setTotal(0);
        } else {
            // The TypeToken keeps the element type EventInfo at runtime so the parser can build
            // typed items.
            Type type = new TypeToken<WrapperList<EventInfo>>() {
            }.getType();
            result = JSONUtils.fromJson(object.toString(), type);
            // The cache is replaced only by a refresh (maxId 0) whose page has entries; afterwards
            // the cache holds only this page.
            if (getMaxId() == 0 && result != null && result.hasContent()) {
                LocalEventsCache.getInstance(getContext()).clear();

                for (EventInfo eventInfo : result.getContent()) {
                    // Each entry is stored under its own event id.
                    LocalEventsCache.getInstance(getContext()).put(eventInfo.getId(), eventInfo);
                }

            }
        }
        // The null check above covers only the cache update; a null parse result is still returned
        // as it is.
        return result;
    }

}
