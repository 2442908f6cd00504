/*
 * Hosts ReleaseSquareTalkFragment1 in the shared container layout and, as the fragment's
 * update-action listener, closes itself once onUpdateAction is called.
 */
package com.dalreno.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dalreno.R;
import com.dalreno.ui.fragment.BaseFragment;
import com.dalreno.ui.fragment.ContributionUpdateFragment;
import com.dalreno.ui.fragment.ReleaseSquareTalkFragment1;

public class ReleaseSquareTalkActivity1 extends BaseActivity  implements ContributionUpdateFragment.OnUpdateActionListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);
        FragmentManager fm = getSupportFragmentManager();
        BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.container);
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on first creation, which avoids a duplicate.
        if (fragment == null) {
            fragment = new ReleaseSquareTalkFragment1();
            fm.beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onUpdateAction() {
       finish();

    }

}
