/*
 * Shows one page of talks. It inflates the same square_container layout and adds a
 * SquareTalkFragment to s_container only when none is there yet. It offers the same login-gated
 * options menu item as the tabbed fragment, and its add button always opens
 * ReleaseSquareTalkActivity when an auth token exists, or the login screen otherwise.
 */
package com.dalreno.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.ui.activity.LoginActivity;
import com.dalreno.ui.activity.ReleaseSquareTalkActivity;
import com.dalreno.ui.activity.SquareTalkJoinActivity;

public class SquareTalkTimeLineFragment1 extends BaseFragment {
	private Button addTalk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.square_container, container, false);
		// Uses this fragment's own fragment manager, not the child manager. Looking the fragment
		// up first means a recreated view does not add a second copy.
		FragmentManager fm = getFragmentManager();
		BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.s_container);
		if (fragment == null) {
			fragment = new SquareTalkFragment();
			// commit only schedules the transaction, so the fragment is attached later, not before
			// this method returns.
			fm.beginTransaction().add(R.id.s_container, fragment).commit();
			
		}
		
		addTalk = (Button) v.findViewById(R.id.bt_addTalk);
		addTalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountManager am=AccountManager.get(getActivity());
				AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
				// A null token from the default account is treated as not logged in.
				if(authToken != null){
					// 登陆

					Intent intent= new Intent(getActivity(),ReleaseSquareTalkActivity.class);
					startActivity(intent);
				}
				else {
					// 未登陆
					startActivity(new Intent(getActivity(),
							LoginActivity.class));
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
		TextView tvItem = (TextView) MenuItemCompat.getActionView(item);// 获得item中的TextView对象
		// The action view takes the click, so it is passed on to onOptionsItemSelected.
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
				Intent intent = new Intent(getActivity(),
						SquareTalkJoinActivity.class);
				startActivity(intent);
			} else {
				// 未登陆
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		}

		// All items, set_squaretalk included, also reach the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}
	
}
