/*
 * Hosts two tabs of talks in a ViewPager and keeps currentType in step with the page shown: 1 for
 * the first page and 2 for the second. Page swipes, the two title-bar buttons fetched in onResume,
 * and onResume itself all update both currentType and the buttons' highlight. The add button uses
 * currentType to choose which release screen to open. Both the add button and the options menu
 * item first look for an auth token on the default account, and they open the login screen when
 * there is none.
 */
package com.dalreno.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.ui.activity.ActionBarCompat;
import com.dalreno.ui.activity.BaseActivity;
import com.dalreno.ui.activity.LoginActivity;
import com.dalreno.ui.activity.ReleaseSquareTalkActivity;
import com.dalreno.ui.activity.ReleaseSquareTalkActivity1;
import com.dalreno.ui.activity.SquareTalkJoinActivity;
import com.dalreno.ui.adapter.SimpleFragmentPagerAdapter;

public class SquareTalkTimeLineFragment extends BaseFragment {
	private SimpleFragmentPagerAdapter mPagerAdapter;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private ViewPager mViewPager;
	private Button btSjs, btXbt, addTalk;
	/**
	 * 1 means the first tab and 2 the second; the add button reads this value.
	 */
	private int currentType;
	BaseActivity mBaseActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.square_container, container,
				false);
		// Starts on the first tab each time the view is built. onResume then resyncs it with the
		// pager's actual page.
		currentType = 1;
		mViewPager = (ViewPager) v.findViewById(R.id.view_pager);

		// 适配器
		mPagerAdapter = new SimpleFragmentPagerAdapter.Builder(getActivity(),
				getChildFragmentManager())

				.addFragment(R.string.square_tab_sjs,
						SquareTalkFragment.class)

				.addFragment(R.string.square_tab_xbt,
						SquareTalkFragment1.class)

				.build();

		// Fires when the selected page changes, whether by a swipe or by setCurrentItem. Any
		// position other than 0 counts as the second tab.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						super.onPageSelected(position);
						if (position == 0) {
							setBackGround1();
							currentType = 1;
						} else {
							setBackGround2();
							currentType = 2;
						}
					}
				});

		// The adapter built above puts the first tab at position 0 and the second at position 1,
		// which matches the values 1 and 2 of currentType.
		mViewPager.setAdapter(mPagerAdapter);
		addTalk = (Button) v.findViewById(R.id.bt_addTalk);
		addTalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountManager am = AccountManager.get(getActivity());
				// A null token from the default account is treated as not logged in.
				AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
				if (authToken != null) {
					// 登陆
					if (currentType == 1) {
						Intent intent = new Intent(getActivity(),
								ReleaseSquareTalkActivity.class);
						startActivity(intent);
					}
					// Two separate checks, so a currentType other than 1 or 2 starts no activity.
					if (currentType == 2) {
						Intent intent = new Intent(getActivity(),
								ReleaseSquareTalkActivity1.class);
						startActivity(intent);
					}
				} else {
					// 未登陆
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}

			}
		});

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.squaretalk_list, menu);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		final MenuItem item = menu.findItem(R.id.set_squaretalk);
		// The cast requires the squaretalk_list menu item's action view to be a TextView.
		TextView tvItem = (TextView) MenuItemCompat.getActionView(item);// 获得item中的TextView对象
		// A custom action view takes the click itself, so this listener passes it on to
		// onOptionsItemSelected by hand.
		tvItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 调用主界面菜单项的点击方法
				onOptionsItemSelected(item);
			}
		});
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set_squaretalk:

			AccountManager am = AccountManager.get(getActivity());
			AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
			if (authToken != null) {
				// 已登陆
				Intent intent = new Intent(getActivity(), SquareTalkJoinActivity.class);
				startActivity(intent);
			} else {
				// 未登陆
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		}

		// Every item, including set_squaretalk, also goes to the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	private void setBackGround1() {
		// A restored pager selects its page before onResume has fetched the title buttons;
		// onResume then sets them from the current page.
		if (btSjs == null)
			return;
		btSjs.setBackgroundResource(R.drawable.sjs_light);
		btXbt.setBackgroundResource(R.drawable.xbt_default);

	}

	private void setBackGround2() {
		if (btSjs == null)
			return;
		btSjs.setBackgroundResource(R.drawable.sjs_default);
		btXbt.setBackgroundResource(R.drawable.xbt_light);

	}

	@Override
	public void onResume() {
		super.onResume();
		final Activity activity = getActivity();
		if (activity != null && activity instanceof BaseActivity) {
			mBaseActivity = (BaseActivity) activity;
			// The title buttons are looked up again on every resume, so their listeners and
			// highlight are reapplied each time.
			final View titleCustomView = ActionBarCompat.inflateCustomView(
					mBaseActivity, 2);
			btSjs = (Button) titleCustomView.findViewById(R.id.sjs_bt);
			btXbt = (Button) titleCustomView.findViewById(R.id.xbt_bt);

			// Covers a pager whose page was restored before the buttons existed, when
			// setBackGround1 or setBackGround2 returned early.
			if (mViewPager.getCurrentItem() == 0) {
				setBackGround1();
				currentType = 1;
			} else {

				setBackGround2();
				currentType = 2;
			}
			

			btSjs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// setCurrentItem only calls onPageSelected when the page actually changes. The
					// calls below also handle a tap on the tab that is already shown.
					mViewPager.setCurrentItem(0);
					setBackGround1();
					currentType = 1;
				}
			});
			btXbt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mViewPager.setCurrentItem(1);
					setBackGround2();
					currentType = 2;
				}
			});
		}
	}

}
