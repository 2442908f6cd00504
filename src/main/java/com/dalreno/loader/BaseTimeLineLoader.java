/*
 * Holds the paging arguments that the timeline loaders share. These are the default account, read
 * from the context once, and the since id, max id and page size passed in. Subclasses read them
 * through the getters inside load.
 */
package com.dalreno.loader;

import android.content.Context;

import com.dalreno.account.AccountUtils;

/**
 * api 加载类的基类
 *
 * @param <T>
 */

public abstract class BaseTimeLineLoader<T> extends AbstractNetworkRequestLoader<T> {

    private final String mAccount;

    private final long mSinceId;

    private final long mMaxId;

    private final int mPageCount;

    public BaseTimeLineLoader(Context context, long sinceId, long maxId, int pageCount) {
        super(context);
        // The account is fixed when the loader is built, so a later change of the default account
        // does not reach an existing loader.
        mAccount = AccountUtils.getDefaultAccount(context);
        mSinceId = sinceId;
        mMaxId = maxId;
        mPageCount = pageCount;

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
