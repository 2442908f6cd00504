/*
 * Uploads the device phone book and hosts the contacts invitation fragment. onCreate adds the
 * fragment and starts a background task. The task reads every phone number from the device
 * contacts and asks the server which of them belong to registered users. It then writes each
 * number into the app's own contacts table, attaching a user id where one was found. When the task
 * ends, the hosted fragment is told the outcome through ContactsUploadObserver. The fragment can
 * also consume the back press through OnBackPressedListener.
 */
package com.dalreno.ui.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dalreno.R;
import com.dalreno.account.AccountUtils;
import com.dalreno.account.AuthToken;
import com.dalreno.model.User;
import com.dalreno.net.RequestException;
import com.dalreno.net.api.UsersAPI;
import com.dalreno.provider.ContactsContract;
import com.dalreno.provider.util.AndroidContactsUtils;
import com.dalreno.ui.fragment.BaseFragment;
import com.dalreno.ui.fragment.ContactsInvitationFragment;
import com.dalreno.util.ContactNameUtils;
import com.dalreno.util.CursorUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.StringUtils;
import com.dalreno.util.UIUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsInvitationActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = ContactsInvitationActivity.class.getSimpleName();

    private AndroidContactsUploadTask mSyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        FragmentManager fm = getSupportFragmentManager();
        BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.container);
        // After a configuration change, the fragment manager restores the existing fragment.
        // Adding another one only when none is present avoids stacking two of them in the
        // container.
        if (fragment == null) {
            BaseFragment contactsFragment = new ContactsInvitationFragment();
            fm.beginTransaction().add(R.id.container, contactsFragment).commit();
        }

        // A new upload task starts on every onCreate, including when the activity is recreated.
        mSyncTask = new AndroidContactsUploadTask(this);
        mSyncTask.execute();
    }

    private void notifyUploadCompleted(Exception error) {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // Only a fragment that implements the observer interface hears about the result; other
        // fragments are ignored.
        if (fragment instanceof ContactsUploadObserver) {
            ((ContactsUploadObserver) fragment).notifyUploadCompleted(error);
        }
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof OnBackPressedListener) {
            // If the fragment returns true, the back press was handled and the activity stays
            // open.
            if (((OnBackPressedListener) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // cancel(false) lets a running doInBackground finish, but AsyncTask then calls onCancelled
        // instead of onPostExecute. The fragment is therefore not notified once the activity is
        // destroyed.
        mSyncTask.cancel(false);
        super.onDestroy();
    }

    public static interface OnBackPressedListener {
        boolean onBackPressed();
    }

    public static interface ContactsUploadObserver {
        public void notifyUploadCompleted(Exception error);
    }

    /**
     * The task is static and keeps only a weak reference to the activity, so a long upload does
     * not hold a destroyed activity in memory. Work that outlives the activity uses the
     * application context.
     */
    private static class AndroidContactsUploadTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<ContactsInvitationActivity> mActivityRef;
        private final Context mContext;
        private final String mAccount;
        private final AuthToken mAuthToken;

        /**
         * The account and token are captured here, on the thread that creates the task, before
         * doInBackground runs.
         */
        public AndroidContactsUploadTask(ContactsInvitationActivity activity) {
            mActivityRef = new WeakReference<ContactsInvitationActivity>(activity);
            mContext = activity.getApplicationContext();
            mAccount = AccountUtils.getDefaultAccount(activity);
            mAuthToken = AccountUtils.getDefaultAccountAuthToken(activity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns true only when the phone book has numbers and the server reply parses into a
            // list. An empty phone book or a failed lookup returns false, and onPostExecute
            // reports that as an upload failure.
            Map<String, String> androidContactsMap = getAndroidContacts();
            if (!androidContactsMap.isEmpty()) {
                List<String> phoneNumbers = new ArrayList<String>(androidContactsMap.keySet());
                List<User> registeredUsers = showContacts(phoneNumbers);
                ContentResolver cr = mContext.getContentResolver();
                if (registeredUsers != null) {
                    for (User u : registeredUsers) {
                        String phoneNumber = u.getMobile();
                        // Removing the matched number leaves only numbers without a registered
                        // user for the second loop. contactName is null if the returned mobile is
                        // not a key in the map.
                        String contactName = androidContactsMap.remove(u.getMobile());
                        String uid = u.getMemberCode();
                        // Registered users are sorted by their nickname, while numbers without a
                        // match are sorted by the phone book name.
                        String sortKey = ContactNameUtils.getSortKey(u.getNickName());
                        appendContact(cr, phoneNumber, contactName, uid, sortKey);
                    }
                    for (Map.Entry<String, String> entry : androidContactsMap.entrySet()) {
                        String phoneNumber = entry.getKey();
                        String contactName = entry.getValue();
                        String sortKey = ContactNameUtils.getSortKey(contactName);
                        appendContact(cr, phoneNumber, contactName, null, sortKey);
                    }
                    return true;
                } else {
                    // Without a server reply, every number is still saved locally, with no user
                    // id.
                    for (Map.Entry<String, String> entry : androidContactsMap.entrySet()) {
                        String phoneNumber = entry.getKey();
                        String contactName = entry.getValue();
                        String sortKey = ContactNameUtils.getSortKey(contactName);
                        appendContact(cr, phoneNumber, contactName, null, sortKey);
                    }
                }
            }
            return false;
        }

        /**
         * 获取Mobile手机通讯录
         */
        private Map<String, String> getAndroidContacts() {
            // Keyed by the number with spaces removed. Two entries that differ only in spacing
            // collapse into one, and the name read later wins.
            Map<String, String> contacts = new HashMap<String, String>();
            Cursor c = AndroidContactsUtils.queryAllPhones(mContext);
            // No phone book to read (no provider or permission): nothing to upload.
            if (c == null) {
                return contacts;
            }
            while (c.moveToNext()) {
                String phoneNumber = CursorUtils.getStringOrThrow(c,
                        android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER).replaceAll(" ", "");
                // Rows whose number fails StringUtils.isPhoneNumber are skipped entirely.
                if (StringUtils.isPhoneNumber(phoneNumber)) {
                    String contactName = CursorUtils.getStringOrThrow(c,
                            android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    if (TextUtils.isEmpty(contactName)) {
                        // 若联系人没有设定名字,程序设定联系人姓名为电话号码
                        contactName = phoneNumber;
                    }
                    contacts.put(phoneNumber, contactName);
                }
            }
            c.close();
            return contacts;
        }

        /**
         * 查看&quot;已注册的&quot;手机注册信息
         */
        private List<User> showContacts(List<String> phoneNumbers) {
            // Stays null when the request throws, which the caller treats as having no
            // registration data.
            List<User> contacts = null;
            try {
                UsersAPI api = new UsersAPI(mContext, mAuthToken);
                Object data = api.showContactsSync(phoneNumbers);

                // The anonymous TypeToken subclass keeps the generic List<User> type, which
                // erasure would otherwise drop, so that the JSON can be parsed into a list.
                Type type = new TypeToken<List<User>>() {
                }.getType();
                contacts = JSONUtils.fromJson(data.toString(), type);
            } catch (RequestException e) {
                e.printStackTrace();
            }
            return contacts;
        }

        /**
         * 保存联系人信息到本地
         */
        private void appendContact(ContentResolver cr, String phoneNumber, String contactName, String uid,
                String sortKey) {
            ContentValues values = new ContentValues();
            values.put("_creator", mAccount);
            values.put("display_name", contactName);
            values.put("phone_number", phoneNumber);
            values.put("uid", uid);
            values.put("sort_key", sortKey);

            // Each row is identified by phone number plus owning account, so different accounts
            // keep separate copies of the same number.
            String where = "phone_number=? AND _creator=?";
            String[] selectionArgs = new String[] { phoneNumber, mAccount };
            // Update first and insert only when no row matched. Running the upload again refreshes
            // the existing rows instead of duplicating them.
            if (cr.update(ContactsContract.AndroidContacts.CONTENT_URI, values, where, selectionArgs) <= 0) {
                cr.insert(ContactsContract.AndroidContacts.CONTENT_URI, values);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Exception error = null;
            // A null error means success. On failure, the same message is shown as a toast, logged
            // and passed to the fragment.
            if (!success) {
                String errorMessage = mContext.getString(R.string.contacts_uploadFailed);
                error = new Exception(errorMessage);
                UIUtils.showToast(mContext, errorMessage);
                Log.e(TAG, errorMessage);
            }
            ContactsInvitationActivity activity = mActivityRef.get();
            // If the activity has already been garbage-collected, the result is dropped without
            // notifying any fragment.
            if (activity != null) {
                activity.notifyUploadCompleted(error);
            }
        }
    }

}
