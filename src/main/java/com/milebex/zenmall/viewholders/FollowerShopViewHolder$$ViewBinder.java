/*
 * Connects the five views of a FollowerShopViewHolder to its fields. bind finds each view by id in
 * source through the finder and casts it to the field's type. unbind clears the same fields to
 * null.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class FollowerShopViewHolder$$ViewBinder<T extends com.milebex.zenmall.viewholders.FollowerShopViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with an error that names the quoted field. The
    // remaining four views follow the same pattern.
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

  /**
   * Nulls every field that bind set, so the holder drops its view references.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.subTitle = null;
    target.avatar = null;
    target.backdrop = null;
    target.followButton = null;
  }
}
