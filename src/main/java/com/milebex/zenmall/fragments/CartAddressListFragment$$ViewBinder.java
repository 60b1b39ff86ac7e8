/*
 * Binds the address-list fragment's views. bind looks up three required views by id through the
 * Finder, casts them and stores them on the target's fields. It then puts a debounced click
 * listener on the fab view that hands the clicked view, cast to FloatingActionButton, to
 * target.onFabClick. unbind clears the three stored fields again.
 */
package com.milebex.zenmall.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.milebex.zenmall.R;

public class CartAddressListFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.CartAddressListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the source, and the description string
    // names the field in the error message.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.empty_list_message, "field 'mEmptyListMessage'");
    target.mEmptyListMessage = finder.castView(view, R.id.empty_list_message, "field 'mEmptyListMessage'");
    // The fab view is not kept on the target. Only its click listener is attached, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.fab, "method 'onFabClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFabClick(finder.<FloatingActionButton>castParam(p0, "doClick", 0, "onFabClick", 0));
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listener set in bind stays on the fab
   * view.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mEmptyListMessage = null;
  }
}
