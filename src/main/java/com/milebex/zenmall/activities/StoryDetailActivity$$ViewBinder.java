/*
 * Wires the four views a StoryDetailActivity uses into its fields once its layout exists, and
 * clears them again on unbind. bind looks up each id in the source through the finder, which fails
 * when a required view is missing, then casts the view to the field's type; the quoted field names
 * appear in those failure messages.
 */
package com.milebex.zenmall.activities;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class StoryDetailActivity$$ViewBinder<T extends StoryDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.backdrop, "field 'mBackdrop'");
    target.mBackdrop = finder.castView(view, R.id.backdrop, "field 'mBackdrop'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    target.mCollapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  /**
   * Drops every view reference so the target no longer holds its views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.mBackdrop = null;
    target.mCollapsingToolbar = null;
    target.mToolbar = null;
    target.mRecyclerView = null;
  }
}
