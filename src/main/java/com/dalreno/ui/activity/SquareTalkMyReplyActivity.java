/*
 * Sets a logo-only action bar and adds SquareTalkMyReplyFragment to the shared container the first
 * time the activity is created.
 */
package com.dalreno.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dalreno.R;
import com.dalreno.ui.fragment.BaseFragment;
import com.dalreno.ui.fragment.SquareTalkMyReplyFragment;

/**
 * Hosts SquareTalkMyReplyFragment under a logo-only action bar.
 */
public class SquareTalkMyReplyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container);

		ActionBarCompat.setLogo(this, R.drawable.slogan_2);
		ActionBarCompat.setTitle(this, null);
		ActionBarCompat.setSubtitle(this, null);
		FragmentManager fm = getSupportFragmentManager();
		BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.container);
		// A fragment restored after recreation is found by its id and kept, so only a fresh start
		// adds one.
		if (fragment == null) {
			fragment = new SquareTalkMyReplyFragment();
			fm.beginTransaction().add(R.id.container, fragment).commit();
		}
	}
}
