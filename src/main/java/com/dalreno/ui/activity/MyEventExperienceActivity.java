/*
 * Shows MyEventExperienceFragment in the container layout, adding it only when no fragment is
 * already attached there.
 */
package com.dalreno.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dalreno.R;
import com.dalreno.ui.fragment.BaseFragment;
import com.dalreno.ui.fragment.MyEventExperienceFragment;

public class MyEventExperienceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container);
		
		FragmentManager fm = getSupportFragmentManager();
		BaseFragment experienceFragment = (BaseFragment) fm.findFragmentById(R.id.container);
		// After a configuration change the fragment manager restores the earlier fragment, so
		// adding it again would stack a second copy.
		if (experienceFragment == null){
			experienceFragment = new MyEventExperienceFragment();
			fm.beginTransaction().add(R.id.container, experienceFragment)
			.commit();
		}
	}

}
