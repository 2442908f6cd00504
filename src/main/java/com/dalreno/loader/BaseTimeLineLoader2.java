/*
 * Has the same fields, constructor and getters as BaseTimeLineLoader1: the account, an integer
 * type and the paging arguments, all fixed when the loader is built and read by subclasses.
 */
package com.dalreno.loader;

import android.content.Context;

import com.dalreno.account.AccountUtils;

/**
 * api 加载类的基类2
 *
 * @param <T>
 */

public abstract class BaseTimeLineLoader2<T> extends AbstractNetworkRequestLoader<T> {

    private final String mAccount;
    /**
     * This value is stored as given with no check, and its meaning is left to subclasses.
     */
    private final int mType;
    private final long mSinceId;

    private final long mMaxId;

    private final int mPageCount;

    public BaseTimeLineLoader2(Context context, int type, long sinceId, long maxId, int pageCount) {
        super(context);
        // The account is captured once, so a later change of the default account does not affect
        // this loader.
        mAccount = AccountUtils.getDefaultAccount(context);
        mType = type;
        mSinceId = sinceId;
        mMaxId = maxId;
        mPageCount = pageCount;

    }

    public String getAccount() {
        return mAccount;
    }

    public int getType() {
        return mType;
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
