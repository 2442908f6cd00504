/*
 * Hosts ReleaseSquareTalkFragment in the container layout and finishes when the fragment reports
 * an update through OnUpdateActionListener.
 */
package com.dalreno.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dalreno.R;
import com.dalreno.ui.fragment.BaseFragment;
import com.dalreno.ui.fragment.ContributionUpdateFragment;
import com.dalreno.ui.fragment.ReleaseSquareTalkFragment;

/**
 * 发布广场说说
 *
 */
public class ReleaseSquareTalkActivity extends BaseActivity implements
        ContributionUpdateFragment.OnUpdateActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        FragmentManager fm = getSupportFragmentManager();
        BaseFragment fragment = (BaseFragment)fm.findFragmentById(R.id.container);
        // After recreation, the FragmentManager has already restored the fragment into the
        // container, so it is only added when none is found there.
        if (fragment == null) {
            BaseFragment talkFragment = new ReleaseSquareTalkFragment();
            fm.beginTransaction()
                    .add(R.id.container, talkFragment)
                    .commit();
        }
    }

    /**
     * Called through ContributionUpdateFragment.OnUpdateActionListener; closing the activity
     * returns the user to the previous screen.
     */
    @Override
    public void onUpdateAction() {
        finish();
    }
}
