/*
 * Reads and writes presence (subscription) rows in the Presences provider table, always limited to
 * the account that AccountManager reports as default through the _creator column. Operations on
 * one followed user match on from_id and _creator together, while account-wide operations match on
 * _creator alone. Every write goes through update, which tries an update first and inserts only
 * when asked to. Every removal goes through delete, which picks the narrow or the account-wide
 * selection.
 */
package com.dalreno.provider.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dalreno.account.AccountManager;
import com.dalreno.provider.ContactsContract;
import com.dalreno.util.TimeStampUtils;

public class PresencesUtils {
    /**
     * SELECTION_PRIMARY matches every row of one account. SELECTION_SINGLE formats to "from_id=?
     * and _creator=?", so its arguments must be passed as {userId, account} in that order.
     */
    private static final String SELECTION_PRIMARY = "_creator=?";
    private static final String SELECTION_SINGLE = String.format("%s=? and %s=?",
            "from_id", "_creator");

    /**
     * 创建新的订阅列表加载器
     */
    public static CursorLoader createLoader(Context context) {
        // The account is read once, when the loader is built, so the loader keeps querying that
        // account even if the default account changes later.
        String account = AccountManager.get(context).getDefaultAccount();
        String[] selectionArgs = {account};
        return new CursorLoader(context, ContactsContract.Presences.CONTENT_URI, null, SELECTION_PRIMARY, selectionArgs, null);
    }

    /**
     * 获取订阅信息
     */
    public static Cursor getPresence(Context context, String userId) {
        ContentResolver cr = context.getContentResolver();
        String account = AccountManager.get(context).getDefaultAccount();
        String selection = SELECTION_SINGLE;
        String[] selectionArgs = {userId, account};
        // The caller owns the returned cursor and must close it.
        return cr.query(ContactsContract.Presences.CONTENT_URI, null, selection, selectionArgs, null);
    }

    /**
     * 附加订阅
     *
     * @param context 上下文
     * @param userId  关注对象
     */
    public static void appendPresence(Context context, String userId) {
        ContentValues values = new ContentValues();
        String account = AccountManager.get(context).getDefaultAccount();
        values.put("_creator", account);
        values.put("from_id", userId);
        // New rows start in STATE_SUBSCRIBE with the current timestamp. If a row already exists,
        // these values overwrite it, and its state goes back to STATE_SUBSCRIBE.
        values.put("state", ContactsContract.Presences.STATE_SUBSCRIBE);
        values.put("timestamp", TimeStampUtils.now());
        // Passing true makes update insert these same values when no row matched. Because they
        // include _creator and from_id, the inserted row matches SELECTION_SINGLE afterwards. For
        // example, the first append of "u1" updates 0 rows and inserts; a second append updates 1
        // row and does not insert.
        update(context, userId, values, true);
    }

    public static void setSubscribeState(Context context, String fromId, int state) {
        // Only STATE_SUBSCRIBE and STATE_SUBSCRIBED are accepted. If fromId has no row, nothing is
        // inserted.
        if (state != ContactsContract.Presences.STATE_SUBSCRIBE
                && state != ContactsContract.Presences.STATE_SUBSCRIBED)
            throw new IllegalArgumentException();
        ContentValues values = new ContentValues();
        values.put("state", state);
        // The values carry only state, so passing false keeps update from inserting a row that has
        // no from_id or _creator.
        update(context, fromId, values, false);
    }

    /**
     * 根据关注对象修改关注状态
     *
     * @param context              上下文
     * @param userId               关注对象
     * @param values               修改内容
     * @param insertIfNotExisted 若不存在，是否创建
     */
    private static void update(Context context, String userId, ContentValues values, boolean insertIfNotExisted) {
        ContentResolver cr = context.getContentResolver();
        String account = AccountManager.get(context).getDefaultAccount();
        String selection = SELECTION_SINGLE;
        String[] selectionArgs = {userId, account};
        final int update = cr.update(ContactsContract.Presences.CONTENT_URI, values, selection, selectionArgs);
        // A count of zero is taken to mean that no row exists. The update and the insert are two
        // separate resolver calls.
        if (update <= 0 && insertIfNotExisted) {
            cr.insert(ContactsContract.Presences.CONTENT_URI, values);
        }
    }

    /**
     * 移除订阅对象
     */
    public static void removePresence(Context context, String userId) {
        // Passing true forces the single-row selection, so an empty userId can never widen into
        // deleting every row of the account.
        delete(context, userId, true);
    }

    /**
     * 移除当前账户的所有订阅对象
     */
    public static void clearPresences(Context context) {
        delete(context, null, false);
    }

    /**
     * 删除关注
     *
     * @param context   上下文
     * @param userId    关注对象，为空则不限定
     * @param userIdNotNull userId不为空
     */
    private static void delete(Context context, String userId, boolean userIdNotNull) {
        ContentResolver cr = context.getContentResolver();
        String account = AccountManager.get(context).getDefaultAccount();
        String selection;
        String[] selectionArgs;
        // clearPresences passes (null, false), which falls through to SELECTION_PRIMARY and
        // deletes all rows of the account. removePresence always takes the first branch.
        if (userIdNotNull || !TextUtils.isEmpty(userId)) {
            selection = SELECTION_SINGLE;
            selectionArgs = new String[]{userId, account};
        } else {
            selection = SELECTION_PRIMARY;
            selectionArgs = new String[]{account};

        }
        cr.delete(ContactsContract.Presences.CONTENT_URI, selection, selectionArgs);
    }
}
