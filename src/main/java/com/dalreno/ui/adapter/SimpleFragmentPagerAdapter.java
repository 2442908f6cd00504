/*
 * Builds a ViewPager adapter from a list of titled fragment classes with optional arguments,
 * collected through its Builder. Each call to getItem makes a new fragment by class name and, if a
 * holder SparseArray was set, records it under its position. The adapter keeps the Builder's own
 * list and holder rather than copies, so the caller's SparseArray shows the fragments that were
 * made.
 */
package com.dalreno.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> mFragments;
    private final List<FragmentInfo> mFragmentInfos;
    private final Context mContext;

    private static class FragmentInfo {
        String name;
        Class<? extends Fragment> clazz;
        Bundle args;

        /**
         * Only stores the values. The class is not instantiated until getItem.
         */
        static FragmentInfo instantiate(String name, Class<? extends
                Fragment> clazz, Bundle args) {
            FragmentInfo info = new FragmentInfo();
            info.name = name;
            info.clazz = clazz;
            info.args = args;
            return info;
        }
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final List<FragmentInfo> fragmentInfos;
        private SparseArray<Fragment> fragments;

        public Builder(Context context, FragmentManager fm) {
            this.context = context;
            this.fragmentManager = fm;
            this.fragmentInfos = new ArrayList<FragmentInfo>();
        }

        /**
         * The title resource is resolved right away with the builder's Context.
         */
        public Builder addFragment(int titleResource, Class<? extends Fragment>
                fragmentClass) {
            return addFragment(context.getString(titleResource), fragmentClass);
        }

        public Builder addFragment(String title, Class<? extends Fragment>
                fragmentClass) {
            return addFragment(title, fragmentClass, null);
        }

        public Builder addFragment(int titleResource, Class<? extends Fragment>
                fragmentClass, Bundle args) {
            return addFragment(context.getString(titleResource), fragmentClass, args);
        }

        public Builder addFragment(String title, Class<? extends Fragment>
                fragmentClass, Bundle args) {
            fragmentInfos.add(FragmentInfo.instantiate(title, fragmentClass, args));
            return this;
        }

        /**
         * Optional. If it is never called, the holder stays null and getItem does not record
         * fragments.
         */
        public Builder setFragmentHolder(SparseArray<Fragment> fragments) {
            this.fragments = fragments;
            return this;
        }

        public SimpleFragmentPagerAdapter build() {
            return new SimpleFragmentPagerAdapter(this);
        }
    }

    /**
     * Shares the builder's list, so any addFragment calls after build also change this adapter's
     * count.
     */
    public SimpleFragmentPagerAdapter(Builder builder) {
        super(builder.fragmentManager);
        mContext = builder.context;
        mFragmentInfos = builder.fragmentInfos;
        mFragments = builder.fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentInfos.get(position).name;
    }

    @Override
    public int getCount() {
        return mFragmentInfos.size();
    }

    @Override
    public Fragment getItem(int position) {
        FragmentInfo fi = mFragmentInfos.get(position);
        // Fragment.instantiate creates the class by reflection, so each class needs a public
        // no-argument constructor, and it attaches args when they are not null.
        Fragment instance = Fragment.instantiate(mContext,
                fi.clazz.getName(),
                fi.args);
        if (mFragments != null) {
            // An entry made for the same position earlier is replaced.
            mFragments.put(position, instance);
        }
        return instance;
    }
}
