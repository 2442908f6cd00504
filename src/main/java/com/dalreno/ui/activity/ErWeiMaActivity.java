/*
 * Shows the static activity_erweima layout and has no other logic.
 */
package com.dalreno.ui.activity;

import android.os.Bundle;

import com.dalreno.R;

public class ErWeiMaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erweima);
    }
}
