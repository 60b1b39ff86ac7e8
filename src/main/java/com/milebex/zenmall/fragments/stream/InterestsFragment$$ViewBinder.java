/*
 * Binds and releases InterestsFragment's progress bar: bind looks up R.id.progress in the source,
 * fails if it is absent and stores it in mProgressBar; unbind resets the field to null.
 */
package com.milebex.zenmall.fragments.stream;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class InterestsFragment$$ViewBinder<T extends InterestsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * {@inheritDoc}
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
  }

  /**
   * {@inheritDoc}
   */
  @Override public void unbind(final T target) {
    target.mProgressBar = null;
  }
}
