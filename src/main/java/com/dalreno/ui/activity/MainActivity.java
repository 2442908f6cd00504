/*
 * Hosts the app's four main screens as fragments in a FragmentTabHost and checks for a newer app
 * version on start. onCreate starts a background thread that fetches version info from the server
 * synchronously and compares its versionCode with the installed package. When the server's code is
 * higher, the thread posts a message to mHandler, which opens UpdateVersionActivity on the main
 * thread. onCreate also initializes Baidu Mobstat and builds one tab per Navigation constant, and
 * the tab bar is hidden while the soft keyboard is open.
 */
package com.dalreno.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dalreno.R;
import com.dalreno.model.VersionInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.api.VersionAPI;
import com.dalreno.ui.fragment.ExploreFragment;
import com.dalreno.ui.fragment.FeedsFragment;
import com.dalreno.ui.fragment.ProfileFragment1;
import com.dalreno.ui.fragment.SquareTalkTimeLineFragment;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SoftKeyboardStateHelper;

/**
 * 程序主界面(用TabHost管理各个模块的fragment)
 *
 */
public class MainActivity extends BaseActivity implements SoftKeyboardStateHelper.SoftKeyboardStateListener {

    public final static String STAT_TAG = "Baidu Mobstat";
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Message code shared by MyThread and mHandler; it selects both the work done on the
     * background thread and the handling on the main thread.
     */
    private static final int WHAT_UPDATE = 1;

    private FragmentTabHost mTabHost;
    private SoftKeyboardStateHelper mSoftKeyboardStateHelper;

    /**
     * Created during activity construction on the main thread, so with the no-argument constructor
     * it handles messages on the main looper, where starting an activity is allowed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE:
                    // msg.obj carries the VersionInfo posted by MyThread, which is passed on under
                    // the extra key vu.
                    VersionInfo vu = (VersionInfo) msg.obj;
                    Intent intent = new Intent(MainActivity.this, UpdateVersionActivity.class);
                    intent.putExtra("vu", vu);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        // Starts the network check off the main thread, where it runs alongside the rest of
        // onCreate.
        checkVersion();
        //baidu 检测数据统计
        //监测模块初始化
        StatService.setAppKey("YOUR_BAIDU_APP_KEY");
        StatService.setAppChannel(this,"Baidu Market", true);
        StatService.setOn(this, StatService.EXCEPTION_LOG);
        StatService.setDebugOn(true);
        setShouldRunInBackgroundEnabled(true);

        setupTabHost();
    }

    private void checkVersion() {
        new MyThread(WHAT_UPDATE).start();
    }

    /**
     * The what code decides the work: only WHAT_UPDATE is handled, and any other value does
     * nothing.
     */
    class MyThread extends Thread {
        int what;

        public MyThread(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            super.run();
            switch (what) {
                case WHAT_UPDATE:
                    try {
                        VersionInfo versionInfo = requestLatestVersionFromServer();
                        // A message is posted only for a newer server version. Failures of the
                        // request or of the package lookup are printed and swallowed, so no update
                        // screen appears.
                        if (versionInfo != null && isLatestVersion(versionInfo)) {
                            Message msg = Message.obtain();
                            msg.obj = versionInfo;
                            msg.what = WHAT_UPDATE;
                            mHandler.sendMessage(msg);
                        }
                    } catch (RequestException e) {
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private VersionInfo requestLatestVersionFromServer() throws RequestException {
        VersionAPI versionAPI = new VersionAPI(this);
        try {
            Object resp = versionAPI.showLatestSync();
            // The raw response object is converted to its string form and parsed as JSON into a
            // VersionInfo.
            return JSONUtils.fromJson(resp.toString(), VersionInfo.class);
        } catch (RequestException e) {
            throw e;
        }
    }

    /**
     * Returns true only when the server's versionCode is strictly greater than the installed one.
     * Server 12 against installed 10 gives true, while 10 against 10, or a null argument, gives
     * false.
     */
    private boolean isLatestVersion(VersionInfo versionInfo) throws PackageManager.NameNotFoundException {
        if (versionInfo != null) {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            if (versionInfo.getVersionCode() > packInfo.versionCode) {
                return true;
            }
        }

        return false;
    }

    private void setupTabHost() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // The host must be set up with the fragment manager and the content container before any
        // tab is added.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Tabs are added in enum declaration order, each tagged with its fragment's class name.
        for (Navigation navigation : Navigation.values()) {
            TabHost.TabSpec tabSpec = buildTabSpec(navigation.clazz.getName(),
                    navigation.iconRes, navigation.labelRes);
            mTabHost.addTab(tabSpec, navigation.clazz, null);
        }

        // The helper watches the tab host and reports keyboard changes to the two callbacks below.
        mSoftKeyboardStateHelper = new SoftKeyboardStateHelper(mTabHost);
        mSoftKeyboardStateHelper.addSoftKeyboardStateListener(this);

    }

    /**
     * Inflates the tab_item layout, fills its icon and label, and uses that view as the tab
     * indicator under the given tag.
     */
    protected TabHost.TabSpec buildTabSpec(String tag, int iconResId, int labelResId) {
        View view = getLayoutInflater().inflate(R.layout.tab_item, null, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(iconResId);
        TextView textView = (TextView) view.findViewById(R.id.label);
        textView.setText(labelResId);

        return mTabHost.newTabSpec(tag).setIndicator(view);
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        mTabHost.getTabWidget().setVisibility(View.GONE);
    }

    @Override
    public void onSoftKeyboardClosed() {
        mTabHost.getTabWidget().setVisibility(View.VISIBLE);
    }

    /**
     * Each constant supplies a tab's fragment class, icon drawable and label string, and the
     * declaration order is the order in which the tabs appear.
     */
    private enum Navigation {
        FEED(FeedsFragment.class, R.drawable.tab_feed, R.string.tab_feed_new_name),
        MAGAZINE(SquareTalkTimeLineFragment.class, R.drawable.tab_talk, R.string.tab_talk_new_name),
        EXPLORE(ExploreFragment.class, R.drawable.tab_explore, R.string.tab_explore),
        PROFILE(ProfileFragment1.class, R.drawable.tab_profile, R.string.tab_profile_new_name);
        Class<?> clazz;
        int iconRes;
        int labelRes;

        Navigation(Class<?> clazz, int iconRes, int labelRes) {
            this.clazz = clazz;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }
    }
    @Override
    public void onResume(){
        Log.w(STAT_TAG, "Activity1.OnResume()");
        super.onResume();
        // StatService.onResume here and StatService.onPause below bracket each visible period of
        // this activity for Baidu Mobstat, each called after the superclass method.
        StatService.onResume(this);
    }

    @Override
    public void onPause(){
        Log.w(STAT_TAG, "Activity1.onPause()");
        super.onPause();
        StatService.onPause(this);
    }
}
