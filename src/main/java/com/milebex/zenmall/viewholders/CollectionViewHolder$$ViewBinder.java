/*
 * Wires a CollectionViewHolder to its layout. bind finds and stores the title, subtitle, avatar,
 * backdrop and follow button by id, and unbind clears all five. No click listeners are set here;
 * the holder's bindView attaches the follow button's listener.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class CollectionViewHolder$$ViewBinder<T extends CollectionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required and fails with its description if the collection item layout lacks
    // the id.
    view = finder.findRequiredView(source, R.id.item_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_subtitle, "field 'subTitle'");
    target.subTitle = finder.castView(view, R.id.item_subtitle, "field 'subTitle'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.backdrop, "field 'backdrop'");
    target.backdrop = finder.castView(view, R.id.backdrop, "field 'backdrop'");
    view = finder.findRequiredView(source, R.id.follow_button, "field 'followButton'");
    target.followButton = finder.castView(view, R.id.follow_button, "field 'followButton'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.subTitle = null;
    target.avatar = null;
    target.backdrop = null;
    target.followButton = null;
  }
}
