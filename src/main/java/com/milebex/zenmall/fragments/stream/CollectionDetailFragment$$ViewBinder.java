/*
 * Copies views from an inflated layout into the fields of a CollectionDetailFragment and clears
 * them again. bind looks up each of the six ids in turn through the ButterKnife finder and casts
 * each view to its field's type. unbind sets the same six fields to null, so it only makes sense
 * after bind on the same target.
 */
package com.milebex.zenmall.fragments.stream;

import android.view.View;

public class CollectionDetailFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.stream.CollectionDetailFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only names the field in the error raised when this id is missing from the
    // source layout. A missing view stops binding at that point.
    view = finder.findRequiredView(source, com.milebex.zenmall.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.milebex.zenmall.R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, com.milebex.zenmall.R.id.progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, com.milebex.zenmall.R.id.progress, "field 'mProgress'");
    view = finder.findRequiredView(source, com.milebex.zenmall.R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, com.milebex.zenmall.R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.milebex.zenmall.R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    target.mCollapsingToolbar = finder.castView(view, com.milebex.zenmall.R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    view = finder.findRequiredView(source, com.milebex.zenmall.R.id.app_bar, "field 'mAppBarLayout'");
    target.mAppBarLayout = finder.castView(view, com.milebex.zenmall.R.id.app_bar, "field 'mAppBarLayout'");
    view = finder.findRequiredView(source, com.milebex.zenmall.R.id.backdrop, "field 'mBackdropImage'");
    target.mBackdropImage = finder.castView(view, com.milebex.zenmall.R.id.backdrop, "field 'mBackdropImage'");
  }

  @Override public void unbind(T target) {
    // Dropping these references keeps the fragment from holding views of a destroyed layout.
    target.mRecyclerView = null;
    target.mProgress = null;
    target.mToolbar = null;
    target.mCollapsingToolbar = null;
    target.mAppBarLayout = null;
    target.mBackdropImage = null;
  }
}
