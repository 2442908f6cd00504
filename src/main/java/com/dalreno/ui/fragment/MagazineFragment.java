/*
 * Hosts the three magazine screens as swipeable tabs: directory, selection and author, in that
 * order. onCreateView builds a SimpleFragmentPagerAdapter on the child fragment manager, gives it
 * to the ViewPager and links the tab strip to that pager, so tab titles and page switches stay in
 * step. onResume and onPause report this fragment to the statistics service as a whole.
 */
package com.dalreno.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.baidu.mobstat.StatService;
import com.dalreno.R;
import com.dalreno.ui.adapter.SimpleFragmentPagerAdapter;

public class MagazineFragment extends BaseFragment {
    public static final String STAT_TAG = "BaiduMobstat_MagazineFragment";
    
    private static final String TAG = MagazineFragment.class.getSimpleName();

    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    private SimpleFragmentPagerAdapter mTabsAdapter;
    private SimpleFragmentPagerAdapter mPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks the host to include this fragment in options-menu callbacks.
        setHasOptionsMenu(true);
        
        View view = inflater.inflate(R.layout.tab_pager, container, false);
        
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tab_strip);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // getChildFragmentManager puts the tab fragments in this fragment's own fragment manager
        // rather than the activity's.
        mPagerAdapter = new SimpleFragmentPagerAdapter.Builder(getActivity(), getChildFragmentManager())
                .addFragment(R.string.Magazine_Directory, MagazineDirectoryFragment.class)
                .addFragment(R.string.Magazine_Select, MagazineSelectionFragment.class)
                .addFragment(R.string.Magazine_Author, MagazineAuthorFragment.class)
                .build();

        mViewPager.setAdapter(mPagerAdapter);
        // setViewPager must come after setAdapter, because the tab strip reads its titles from the
        // pager's adapter and throws if the pager has none.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        return view;
    }
    
    /**
     * Pairs each tab's fragment class with its title resource, in the same order as the tabs added
     * to the pager adapter.
     */
    enum Tab {
        Directory(MagazineDirectoryFragment.class, R.string.Magazine_Directory),
        Select(MagazineSelectionFragment.class, R.string.Magazine_Select),
        Author(MagazineAuthorFragment.class, R.string.Magazine_Author);
        
        Class<?> clazz;
        int labelRes;
        Tab(Class<?> clazz, int labelRes){
            this.clazz = clazz;
            this.labelRes = labelRes;
        }
    }

    @Override
    public void onResume() {
        Log.w(STAT_TAG, "MagazineFragment.OnResume()");
        super.onResume();
        // This fragment is reported with onResume and onPause on itself, while the tab fragments
        // report with onPageStart and onPageEnd and a page name.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        Log.w(STAT_TAG, "MagazineFragment.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

}
