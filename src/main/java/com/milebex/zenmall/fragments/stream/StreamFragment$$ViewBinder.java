/*
 * Binds the view with id coordinator to StreamFragment.mCoordinatorLayout on bind, and clears that
 * field on unbind.
 */
package com.milebex.zenmall.fragments.stream;

import android.view.View;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class StreamFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.stream.StreamFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.coordinator, "field 'mCoordinatorLayout'");
    target.mCoordinatorLayout = finder.castView(view, R.id.coordinator, "field 'mCoordinatorLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mCoordinatorLayout = null;
  }
}
