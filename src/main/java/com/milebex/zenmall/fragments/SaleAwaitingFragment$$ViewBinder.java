/*
 * Finds the recycler view and progress bar by id in the source view and stores them in the
 * fragment's fields; unbind sets both fields back to null so the fragment no longer holds the
 * views.
 */
package com.milebex.zenmall.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class SaleAwaitingFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.SaleAwaitingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the source, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.progress, "field 'mProgress'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
    target.mProgress = null;
  }
}
