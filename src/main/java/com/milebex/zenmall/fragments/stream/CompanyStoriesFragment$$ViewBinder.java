/*
 * Looks up the recycler view and progress bar in the fragment's layout by id and assigns them to
 * its fields, then clears both fields on unbind so the fragment stops holding those views.
 */
package com.milebex.zenmall.fragments.stream;

import android.view.View;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class CompanyStoriesFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.stream.CompanyStoriesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this field description when the id is absent, so the layout must
    // contain both views.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
