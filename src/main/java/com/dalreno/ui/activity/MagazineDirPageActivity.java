/*
 * Opens one category's article list by copying its JSON from EXTRA_DIRPAGE_INFO into the extra
 * that MagazineSelectPageActivity reads, then leaving all the work to that class.
 */
package com.dalreno.ui.activity;

import android.os.Bundle;

/**
 * Lists the articles of one magazine category, from the JSON in EXTRA_DIRPAGE_INFO. The entries
 * have the selection page's shape, so the selection page's list and click handling are reused.
 */
public class MagazineDirPageActivity extends MagazineSelectPageActivity {

    public static final String EXTRA_DIRPAGE_INFO = "com.dalreno.extra.dirPage_info";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent reads its JSON from EXTRA_SELECTPAGE_INFO in onCreate.
        getIntent().putExtra(EXTRA_SELECTPAGE_INFO, getIntent().getStringExtra(EXTRA_DIRPAGE_INFO));
        super.onCreate(savedInstanceState);
    }
}
