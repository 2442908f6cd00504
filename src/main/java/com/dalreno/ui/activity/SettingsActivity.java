/*
 * Shows the settings screen: the activity places one SettingsFragment in its container, and the
 * fragment loads the preference XML, styles the list and routes clicks by preference key. The keys
 * lead to the password change screen, the about screen, a cache purge over three AppEnvironment
 * cache folders, or a logout confirmation dialog. Confirming logout removes the default account
 * and clears stored profiles. It also drops the QQ or Weibo authorization recorded in
 * LoginActivity.LOGINSTATUS and restarts the app task from SplashActivity. The static helpers
 * delete files, recursively in deleteFile and only one level deep in deleteFilesByDirectory.
 */
package com.dalreno.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.IntentCompat;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.manager.AppEnvironment;
import com.dalreno.util.UIUtils;

import java.io.File;

public class SettingsActivity extends BaseActivity {

    public static final String EXTRA_NEWS_INFO = "com.dalreno.extra.news_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);
        FragmentManager fm = getSupportFragmentManager();
        // The cast assumes the container holds a SettingsFragment; after recreation the restored
        // one is reused instead of stacking another.
        SettingsFragment fragment = (SettingsFragment) fm.findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new SettingsFragment();
            fm.beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
            DialogInterface.OnClickListener {
        private static final String PREF_KEY_ACCOUNT_SECURITY = "preference_account_security";
        private static final String PREF_KEY_CLEAR_CACHE = "preference_clear_cache";
        private static final String PREF_KEY_ABOUT = "preference_about";
        private static final String PREF_KEY_EXIT = "preference_exit";
        /**
         * Every key handled in onPreferenceClick; a key absent from prefs_settings is skipped by
         * setOnPreferenceClickListener rather than failing.
         */
        private static final String[] PREF_KEYS = new String[]{
                PREF_KEY_ACCOUNT_SECURITY, PREF_KEY_CLEAR_CACHE, PREF_KEY_ABOUT, PREF_KEY_EXIT
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_settings);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getListView().setPadding(0, 0, 0, 0);
            getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
            getListView().setFooterDividersEnabled(false);
            getListView().addFooterView(new View(getActivity()));
            // Runs in onActivityCreated because by then both the list view and the preferences
            // loaded in onCreate exist.
            for (String key : PREF_KEYS) {
                setOnPreferenceClickListener(key);
            }
        }

        private void setOnPreferenceClickListener(String key) {
            Preference pref = findPreference(key);
            if (pref != null) {
                pref.setOnPreferenceClickListener(this);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Each branch compares the clicked key against the constants; a preference with any
            // other key falls through and only returns false.
            if (PREF_KEY_ACCOUNT_SECURITY.equals(preference.getKey())) {
                startActivity(new Intent(getActivity(), PasswordChangeActivity.class));
            } else if (PREF_KEY_CLEAR_CACHE.equals(preference.getKey())) {

                String webCache = "web_cache";
                String iCache = "images_cache";
                String tCache = "thumbnails";

                File webViewCache = AppEnvironment.getCacheDirectory(getActivity(), webCache);
                File imageCache = AppEnvironment.getCacheDirectory(getActivity(), iCache);
                File thumbnailsCache = AppEnvironment.getCacheDirectory(getActivity(), tCache);

                File[] listWebView = webViewCache.listFiles();
                File[] listImage = imageCache.listFiles();
                File[] listThumbnails = thumbnailsCache.listFiles();

                // If all three listings are empty, with a null thumbnails listing counting as
                // empty, a toast reports there is nothing to clear. Otherwise each folder is
                // emptied and a success toast follows.
                if (listWebView.length == 0 && listImage.length == 0
                        && (listThumbnails == null || listThumbnails.length == 0)) {
                    UIUtils.showToast(getActivity(), "\u6ca1\u6709\u53ef\u4ee5\u6e05\u9664\u7684\u7f13\u5b58\uff01");
                } else {
                    deleteFilesByDirectory(webViewCache);
                    deleteFilesByDirectory(imageCache);
                    deleteFilesByDirectory(thumbnailsCache);

                    UIUtils.showToast(getActivity(), "\u6e05\u9664\u6210\u529f\uff01");
                }
            } else if (PREF_KEY_ABOUT.equals(preference.getKey())) {
                startActivity(new Intent(getActivity(), AboutTeenActivity.class));
            } else if (PREF_KEY_EXIT.equals(preference.getKey())) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.prompt).setMessage(R.string.logout_alert)
                        .setPositiveButton(R.string.confirm, this).setNegativeButton(R.string.cancel, this).show();
            }
            // Returning false tells the framework the click was not consumed, so any default
            // handling of the preference still runs.
            return false;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the confirm button acts; cancel just lets the dialog close.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                AccountManager am = AccountManager.get(getActivity());
                am.removeAccount(am.getDefaultAccount(), false);
                // The stored profile goes with the account, so the profile tab shows the guest.
                getActivity().getSharedPreferences(getString(R.string.prefs_profiles), Context.MODE_PRIVATE).edit().clear().apply();

                // LOGINSTATUS is a static field in LoginActivity recording which login path was
                // used. For QQ or Weibo, the ShareSDK platform's stored authorization and its
                // authorize cookies are removed too; any other value skips this step.
                if (LoginActivity.LOGINSTATUS == LoginActivity.QQSTATUS) {
                    Platform qq = ShareSDK.getPlatform(getActivity(), QQ.NAME);
                    qq.removeAccount(true);
                    ShareSDK.removeCookieOnAuthorize(true);

                } else if (LoginActivity.LOGINSTATUS == LoginActivity.WEIBOSTATUS) {
                    Platform weibo = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
                    weibo.removeAccount(true);
                    ShareSDK.removeCookieOnAuthorize(true);
                }

                ComponentName component = new ComponentName(getActivity(), SplashActivity.class);
                // makeRestartActivityTask clears the current task and starts SplashActivity as its
                // new root, so no screen of the logged-in session stays on the back stack.
                Intent intent = IntentCompat.makeRestartActivityTask(component);
                startActivity(intent);
            }
        }

    }


    /**
     * Deletes recursively: a directory's children go first, since File.delete fails on a non-empty
     * directory, then the directory itself; a missing path is only logged.
     */
    public static void deleteFile(File file) {
        Log.d("delete file path--------------------->", "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.d("delete file no exists--------------------->", "delete file no exists " + file.getAbsolutePath());
        }
    }

    // 删除文件夹里面的文件
    private static void deleteFilesByDirectory(File directory) {

        if (directory != null && directory.exists() && directory.isDirectory()) {

            for (File item : directory.listFiles()) {

                // Removes only direct children; a non-empty subfolder stays because File.delete
                // cannot remove it, and the folder itself is kept.
                item.delete();

            }

        }

    }

}
