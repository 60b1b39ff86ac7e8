/*
 * Looks up the toolbar, tab strip and pager in the inflated fragment view by their resource ids
 * and stores them in the matching fields of the SubscriptionsFragment. Each lookup is required, so
 * binding fails when a view is absent. Unbind clears all three references again.
 */
package com.milebex.zenmall.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class SubscriptionsFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.SubscriptionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
