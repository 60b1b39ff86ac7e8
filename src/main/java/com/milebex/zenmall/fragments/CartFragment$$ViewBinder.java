/*
 * Binds the cart fragment's recycler view, progress bar and coordinator layout from a root view
 * onto the fragment's fields, and clears the same three fields again on unbind.
 */
package com.milebex.zenmall.fragments;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class CartFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.CartFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so ButterKnife fails binding when an id is absent from the source,
    // naming the quoted field in its error.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.coordinator, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinator, "field 'coordinatorLayout'");
  }

  /**
   * Nulling every bound field lets the fragment drop its view references once the view is gone.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.progressBar = null;
    target.coordinatorLayout = null;
  }
}
