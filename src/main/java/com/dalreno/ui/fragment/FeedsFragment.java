/*
 * Hosts two swipeable tabs, news and events, each showing its own timeline fragment under a tab
 * strip. The tab fragments are nested as child fragments of this one. An "add" item in the options
 * menu opens the posting screen when the default account has a token, and the login screen
 * otherwise. onResume also swaps the logo image in the action bar and starts page statistics,
 * which onPause ends.
 */
package com.dalreno.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.baidu.mobstat.StatService;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.ui.activity.ActionBarCompat;
import com.dalreno.ui.activity.BaseActivity;
import com.dalreno.ui.activity.LoginActivity;
import com.dalreno.ui.activity.ReleaseSquareTalkActivity;
import com.dalreno.ui.adapter.SimpleFragmentPagerAdapter;

public class FeedsFragment extends BaseFragment {
	public static final String STAT_TAG = "BaiduMobstat_FeedsFragment";
	private static final String TAG = FeedsFragment.class.getSimpleName();
	
	BaseActivity mBaseActivity;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private ViewPager mViewPager;
	private SimpleFragmentPagerAdapter mTabsAdapter;
	private SimpleFragmentPagerAdapter mPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never called for this fragment, and the add
		// item would not appear.
		setHasOptionsMenu(true);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
                .inflate(R.layout.tab_pager, container, false);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tab_strip);

		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

		// The child fragment manager keeps the tab fragments nested under this fragment instead of
		// the activity. Tabs appear in the order they are added: news first, then events.
		mPagerAdapter = new SimpleFragmentPagerAdapter.Builder(getActivity(), getChildFragmentManager())
				.addFragment(R.string.feeds_tab_news, NewsTimeLineFragment.class)
				.addFragment(R.string.feeds_tab_events, EventTimeLineFragment.class)
				.build();

		mViewPager.setAdapter(mPagerAdapter);
		// The tab strip reads its titles from the pager's adapter, so the adapter has to be set on
		// the pager before this call.
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.contribute_list, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		
		if (id == R.id.action_add) {
			AccountManager am = AccountManager.get(getActivity());
			// A null token for the default account means the user is treated as not logged in.
			AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
			
			if(authToken != null){
				//如果已登陆用户，跳转到释放讨论页面
				Intent talkActivity = new Intent(getActivity(), ReleaseSquareTalkActivity.class);
				startActivity(talkActivity);
			}else{
				//如果未登陆用户，跳转到登陆页面
				Intent logIntent = new Intent(getActivity(),LoginActivity.class);
	    		startActivity(logIntent);
			}

		}
		// The call goes on to super even after the add item has been handled, so the return value
		// comes from the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		Log.w(STAT_TAG,"FeedsFragment.OnResume()");
		super.onResume();
		
		Activity activity = getActivity();
		// The logo image is only replaced when the host activity is a BaseActivity.
		if(activity != null && activity instanceof BaseActivity){
			mBaseActivity = (BaseActivity) activity;
			View actionbarView = ActionBarCompat.inflateCustomView(mBaseActivity,0x01);
			View logoImage = actionbarView.findViewById(R.id.actionbar_logo);
			logoImage.setBackgroundResource(R.drawable.slogan_2);
		}
		// Starts statistics for this page under the name "FeedsFragment". onPageEnd in onPause
		// closes it with the same name.
		StatService.onPageStart(getActivity(), "FeedsFragment");
	}
	
	@Override
	public void onPause() {
		Log.w(STAT_TAG,"FeedsFragment.onPause()");
		super.onPause();
		StatService.onPageEnd(getActivity(), "FeedsFragment");
	}
}
