/*
 * Connects the collections fragment's fields to views in its inflated layout. bind looks up the
 * recycler list and the progress bar by id, fails with the quoted field name if either is missing,
 * and casts each view to the field's type. unbind clears both references.
 */
package com.milebex.zenmall.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class CollectionsFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.CollectionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
