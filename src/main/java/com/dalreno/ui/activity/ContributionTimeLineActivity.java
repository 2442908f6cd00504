/*
 * Hosts the contributions timeline in a single container and adds an options menu whose add item
 * opens ContributionUpdateActivity.
 */
package com.dalreno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.dalreno.R;
import com.dalreno.ui.fragment.BaseFragment;
import com.dalreno.ui.fragment.ContributionTimeLineFragment;

/**
 * My contributions: hosts ContributionTimeLineFragment; the add action opens the editor.
 */
public class ContributionTimeLineActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        FragmentManager fm = getSupportFragmentManager();
        BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.container);
        // A restored fragment is reused, so no second copy is added.
        if (fragment == null) {
            fragment = new ContributionTimeLineFragment();
            fm.beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns what the base class returns, so its menu handling still applies.
        getMenuInflater().inflate(R.menu.contribute_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is handled here; every item, add included, still goes on to the base
        // class.
        if (item.getItemId() == R.id.action_add) {
            startActivity(new Intent(this, ContributionUpdateActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
