/*
 * Binds the toolbar, tab strip and pager from the fragment's layout into its fields by id, and
 * sets all three to null on unbind so the fragment no longer references them after its view is
 * gone.
 */
package com.milebex.zenmall.fragments.stream;

import android.view.View;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class FindFollowersFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.stream.FindFollowersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing any of these ids fails here with the field name
    // in the message, and castView then checks the view's type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.tab_indicator, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_indicator, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
