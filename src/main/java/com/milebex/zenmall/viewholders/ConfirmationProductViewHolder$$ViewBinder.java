/*
 * Wires a ConfirmationProductViewHolder to its layout. bind finds and stores the title, price and
 * image views by id, all required, and unbind clears the three fields. No click listeners are set.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class ConfirmationProductViewHolder$$ViewBinder<T extends ConfirmationProductViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes the lookup fail with this description instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.item_title, "field 'itemTitle'");
    target.itemTitle = finder.castView(view, R.id.item_title, "field 'itemTitle'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.item_image, "field 'itemImage'");
    target.itemImage = finder.castView(view, R.id.item_image, "field 'itemImage'");
  }

  @Override public void unbind(T target) {
    target.itemTitle = null;
    target.price = null;
    target.itemImage = null;
  }
}
