/*
 * Hosts ContributionUpdateFragment in a single container and closes itself when the fragment
 * reports an update action.
 */
package com.dalreno.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dalreno.R;
import com.dalreno.ui.fragment.BaseFragment;
import com.dalreno.ui.fragment.ContributionUpdateFragment;

public class ContributionUpdateActivity extends BaseActivity implements
        ContributionUpdateFragment.OnUpdateActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        FragmentManager fm = getSupportFragmentManager();
        // A fragment restored after recreation is reused, so a second one is not added on top.
        BaseFragment targetFragment = (BaseFragment) fm.findFragmentById(R.id.container);
        if (targetFragment == null) {
            targetFragment = new ContributionUpdateFragment();
            fm.beginTransaction().add(R.id.container, targetFragment).commit();
        }
    }

    @Override
    public void onUpdateAction() {
        // Finishing returns to the screen that opened this one.
        finish();
    }
}
