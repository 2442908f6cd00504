/*
 * Main square talk timeline. onCreate sets a logo-only action bar, makes the add button open
 * ReleaseSquareTalkActivity, and attaches a SquareTalkFragment to s_container unless one is
 * already there. The set_squaretalk menu item has a TextView action view, so onPrepareOptionsMenu
 * routes taps on that view to onOptionsItemSelected, which opens SquareTalkJoinActivity.
 */
package com.dalreno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalreno.R;
import com.dalreno.ui.fragment.BaseFragment;
import com.dalreno.ui.fragment.SquareTalkFragment;

public class SquareTalkTimeLineActivity extends BaseActivity {

	private Button addTalk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_container);
		
		
		ActionBarCompat.setLogo(this, R.drawable.slogan_2);
		ActionBarCompat.setTitle(this, null);
		ActionBarCompat.setSubtitle(this, null);
		
		addTalk = (Button)findViewById(R.id.bt_addTalk);
		addTalk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SquareTalkTimeLineActivity.this, ReleaseSquareTalkActivity.class);
				startActivity(intent);
			}
		});
		
		FragmentManager fm = getSupportFragmentManager();
		BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.s_container);

		// Adding the fragment only when it is absent keeps a restored fragment from being
		// duplicated after the activity is recreated.
		if (fragment == null) {
			fragment = new SquareTalkFragment();
			
			fm.beginTransaction().add(R.id.s_container, fragment).commit();
		
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.squaretalk_list, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem item = menu.findItem(R.id.set_squaretalk);
		// A custom action view does not trigger onOptionsItemSelected on its own, so its click
		// listener forwards the item by hand. This requires the item's action view to be a
		// TextView.
		TextView tvItem = (TextView) MenuItemCompat.getActionView(item);
		tvItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is set again each time the menu is prepared, replacing the previous
				// one on the same view.
				onOptionsItemSelected(item);
			}

		});
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.set_squaretalk:
			
			Intent intent = new Intent(this, SquareTalkJoinActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
		// The superclass result is returned for every item, including the one handled above.
		return super.onOptionsItemSelected(item);
	}
	
}
