/*
 * Fills and clears the three view fields of an OrdersHistoryFragment: bind looks up each id in the
 * source, casts the view to the field's type and assigns it, and unbind sets the same fields back
 * to null.
 */
package com.milebex.zenmall.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class OrdersHistoryFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.OrdersHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so bind
    // never assigns null.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.empty_list_message, "field 'mEmptyListMessage'");
    target.mEmptyListMessage = finder.castView(view, R.id.empty_list_message, "field 'mEmptyListMessage'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mEmptyListMessage = null;
  }
}
