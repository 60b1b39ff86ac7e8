/*
 * Wires a CartItemViewHolder to its layout. bind stores the shop name, both sum views, the
 * make-order button and the nested list in the holder. It routes taps on the make-order and delete
 * views to the holder's order handlers, and unbind clears the stored fields.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.milebex.zenmall.R;

public class CartItemViewHolder$$ViewBinder<T extends CartItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with its description when the cart item layout lacks the id.
    view = finder.findRequiredView(source, R.id.shop_name, "field 'shopName'");
    target.shopName = finder.castView(view, R.id.shop_name, "field 'shopName'");
    view = finder.findRequiredView(source, R.id.sum, "field 'sum'");
    target.sum = finder.castView(view, R.id.sum, "field 'sum'");
    view = finder.findRequiredView(source, R.id.in_total, "field 'inTotal'");
    target.inTotal = finder.castView(view, R.id.in_total, "field 'inTotal'");
    // The make-order button is both stored and listened to, so this one lookup serves the field
    // and the listener.
    view = finder.findRequiredView(source, R.id.make_order, "field 'makeOrderButton' and method 'onMakeOrderButtonClick'");
    target.makeOrderButton = finder.castView(view, R.id.make_order, "field 'makeOrderButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMakeOrderButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    // The delete view only gets a listener and no field holds it, so unbind does not touch it.
    view = finder.findRequiredView(source, R.id.delete, "method 'onRemoveOrderButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRemoveOrderButtonClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.shopName = null;
    target.sum = null;
    target.inTotal = null;
    target.makeOrderButton = null;
    target.recyclerView = null;
  }
}
