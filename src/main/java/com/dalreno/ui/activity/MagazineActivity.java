/*
 * Sets the shared container layout and adds a MagazineFragment to it on first creation; everything
 * shown comes from that fragment.
 */
package com.dalreno.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dalreno.R;
import com.dalreno.ui.fragment.BaseFragment;
import com.dalreno.ui.fragment.MagazineFragment;

/**
 * Hosts MagazineFragment, the magazine section opened from the explore tab.
 */
public class MagazineActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the R.id.container view that the fragment is added to and later
        // looked up in.
        setContentView(R.layout.container);

        FragmentManager fm = getSupportFragmentManager();
        BaseFragment magazineFragment = (BaseFragment) fm.findFragmentById(R.id.container);
        // After recreation the restored fragment is reused.
        if (magazineFragment == null) {
            magazineFragment = new MagazineFragment();
            fm.beginTransaction().add(R.id.container, magazineFragment).commit();
        }
    }
}
