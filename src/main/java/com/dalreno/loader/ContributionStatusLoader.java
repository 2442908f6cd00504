/*
 * Fetches one page of contribution statuses for the default account with a synchronous
 * ContributeAPI call and parses the JSON reply into a WrapperList. Any entries that arrive are
 * appended to the local store through ContributionsUtils. A RequestException from the call is
 * caught by the parent loadInBackground and returned in the loader result.
 */
package com.dalreno.loader;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AccountUtils;
import com.dalreno.account.AuthToken;
import com.dalreno.model.ContributeStatus;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.api.ContributeAPI;
import com.dalreno.provider.util.ContributionsUtils;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;

public class ContributionStatusLoader extends AbstractNetworkRequestLoader<ContributeStatus> {

    /**
     * 自己的account
     */
    private final String mAccount;

    /**
     * 开始的id
     */
    private final long mSinceId;

    /**
     * 最大的id
     */
    private final long mMaxId;

    /**
     * 分页大小
     */
    private final int mPageCount;

    public ContributionStatusLoader(Context context, long sinceId, long maxId, int pageCount) {
        super(context);
        mAccount = AccountUtils.getDefaultAccount(context);
        mSinceId = sinceId;
        mMaxId = maxId;
        mPageCount = pageCount;
    }

    @Override
    protected WrapperList<ContributeStatus> load() throws RequestException {

        // The token comes from the account captured when the loader was built, not from the
        // current default account.
        AuthToken token = AccountManager.get(getContext()).getAuthToken(mAccount);
        ContributeAPI api = new ContributeAPI(getContext(), token);
        // The raw reply is returned straight from this blocking call, inside the parent's
        // loadInBackground.
        Object object = api.timelineSync(mSinceId, mMaxId, mPageCount, 1);
        WrapperList<ContributeStatus> result;
        // A null or blank reply gives an empty wrapper with total 0 and null content, so the
        // caller gets an object instead of null.
        if (object == null || TextUtils.isEmpty(object.toString())) {
            result = new WrapperList<>();
            result.setContent(null);
            result.setTotal(0);
        } else {
            // The anonymous TypeToken keeps the generic element type at runtime, so the parser
            // builds ContributeStatus items instead of untyped maps.
            Type type = new TypeToken<WrapperList<ContributeStatus>>() {
            }.getType();
            result = JSONUtils.fromJson(object.toString(), type);
            // Each non-empty page is appended, for refreshes and older pages alike; unlike the
            // cache steps in the other loaders, nothing is cleared first.
            if (result.hasContent()) {
                ContributionsUtils.append(getContext(), result.getContent(), mAccount);
            }
        }
        return result;
    }


    public String getAccount() {
        return mAccount;
    }

    public long getSinceId() {
        return mSinceId;
    }

    public long getMaxId() {
        return mMaxId;
    }

    public int getPageCount() {
        return mPageCount;
    }

}
