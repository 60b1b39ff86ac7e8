/*
 * Base for tabbed screens that binds the activity-level tab strip to a subclass's ViewPager while
 * its view exists and hides the strip again afterwards. A subclass must assign mViewPager before
 * calling super.onViewCreated for the binding to happen.
 */
package com.milebex.zenmall.fragments.stream;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;

/*
 * A tab fragment contains viewpager indicator and view pager
 */
public class TabbedFragment extends BaseFragment {
    protected PagerSlidingTabStrip mTabIndicator;
    protected ViewPager mViewPager;

    public TabbedFragment() {}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The strip lives in the activity layout, not in this fragment's view.
        mTabIndicator = (PagerSlidingTabStrip) getActivity().findViewById(R.id.tab_indicator);
        mTabIndicator.setVisibility(View.VISIBLE);
        if (mViewPager != null) mTabIndicator.setViewPager(mViewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mTabIndicator.setVisibility(View.GONE);

        DrawerActivity activity = (DrawerActivity) getActivity();
        // Re-enables the action bar title when the view goes away.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
}
