/*
 * Looks up the three views that SearchProductsTabFragment needs by id in the inflated layout and
 * stores them in its fields, then clears those fields again on unbind.
 */
package com.milebex.zenmall.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class SearchProductsTabFragment$$ViewBinder<T extends SearchProductsTabFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error naming the quoted field if the id is missing
   * from source, and castView converts the found view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.product_list, "field 'mVerticalRecyclerView'");
    target.mVerticalRecyclerView = finder.castView(view, R.id.product_list, "field 'mVerticalRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.no_data_layout, "field 'mEmptyResultLayout'");
    // The empty-result layout is kept as a plain View, so no cast step is needed.
    target.mEmptyResultLayout = view;
  }

  /**
   * Setting the fields to null means the fragment stops referencing views from a layout that is
   * being torn down.
   */
  @Override public void unbind(T target) {
    target.mVerticalRecyclerView = null;
    target.mProgressBar = null;
    target.mEmptyResultLayout = null;
  }
}
