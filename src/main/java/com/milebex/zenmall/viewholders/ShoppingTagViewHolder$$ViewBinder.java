/*
 * Wires a ShoppingTagViewHolder to its two required views, title and image: bind finds each id
 * under source and stores the cast view in the holder's field, and unbind clears both.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class ShoppingTagViewHolder$$ViewBinder<T extends com.milebex.zenmall.viewholders.ShoppingTagViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup fails with the quoted description when the id is absent from the row layout.
    view = finder.findRequiredView(source, R.id.item_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_image, "field 'image'");
    target.image = finder.castView(view, R.id.item_image, "field 'image'");
  }

  @Override
  public void unbind(T target) {
    target.title = null;
    target.image = null;
  }
}
