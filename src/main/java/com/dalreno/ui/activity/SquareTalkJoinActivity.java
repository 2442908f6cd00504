/*
 * Hosts the list of square talks the user has joined. onCreate sets a logo-only action bar and
 * makes the reply area open SquareTalkMyReplyActivity. It then attaches a SquareTalkJoinFragment
 * to j_container.
 */
package com.dalreno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalreno.R;
import com.dalreno.ui.fragment.BaseFragment;
import com.dalreno.ui.fragment.SquareTalkJoinFragment;

public class SquareTalkJoinActivity extends BaseActivity {

	private RelativeLayout mReplyLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_join_container);
		
		mReplyLayout = (RelativeLayout)findViewById(R.id.j_layout);
		mReplyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SquareTalkJoinActivity.this, SquareTalkMyReplyActivity.class);
				startActivity(intent);
			}
		});
		
		ActionBarCompat.setLogo(this, R.drawable.slogan_2);
		ActionBarCompat.setTitle(this, null);
		ActionBarCompat.setSubtitle(this, null);
		FragmentManager fm = getSupportFragmentManager();
		BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.j_container);

		// The fragment is added only when none is found, so after recreation the one restored by
		// the FragmentManager is reused instead of a second copy being stacked on top.
		if (fragment == null) {
			fragment = new SquareTalkJoinFragment();
			
			fm.beginTransaction().add(R.id.j_container, fragment).commit();
		
		}
	}
}
