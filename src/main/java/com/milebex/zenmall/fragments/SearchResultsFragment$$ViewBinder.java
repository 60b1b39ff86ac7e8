/*
 * Binds five views from a layout root into the fragment's fields, and gives the toolbar and the
 * floating button click handlers that call the fragment's own onToolbarClick and onFabClick. bind
 * must run before the fragment reads those fields. unbind sets the same fields back to null once
 * the layout is gone.
 */
package com.milebex.zenmall.fragments;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.milebex.zenmall.R;

public class SearchResultsFragment$$ViewBinder<T extends SearchResultsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is not in the layout, so every
    // one of these five views must exist.
    view = finder.findRequiredView(source, R.id.coordinator, "field 'mCoordinator'");
    target.mCoordinator = finder.castView(view, R.id.coordinator, "field 'mCoordinator'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar' and method 'onToolbarClick'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // ButterKnife's debouncing listener drops rapid repeat taps, so a quick double tap leads to a
    // single onToolbarClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tab_indicator, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_indicator, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClick'");
    target.mFab = finder.castView(view, R.id.fab, "field 'mFab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling each field stops the fragment from referencing views of a destroyed layout.
    target.mCoordinator = null;
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mFab = null;
  }
}
