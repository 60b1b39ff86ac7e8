/*
 * Binds an order-history row to its holder. bind looks up each view by resource id in the source,
 * casts it to the type of the holder's field and stores it there. It then puts a debouncing click
 * listener on the card that forwards to the holder's onItemClickListener. unbind sets the seven
 * view fields back to null so the holder stops pointing at the row's views; it leaves the card's
 * listener in place.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.milebex.zenmall.R;

public class OrderHistoryViewHolder$$ViewBinder<T extends OrderHistoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is not in the layout, so a
    // row layout missing any of these views cannot be bound.
    view = finder.findRequiredView(source, R.id.order_id, "field 'orderId'");
    target.orderId = finder.castView(view, R.id.order_id, "field 'orderId'");
    view = finder.findRequiredView(source, R.id.shop_name, "field 'orderFromShop'");
    target.orderFromShop = finder.castView(view, R.id.shop_name, "field 'orderFromShop'");
    view = finder.findRequiredView(source, R.id.delivery_date, "field 'deliveryDate'");
    target.deliveryDate = finder.castView(view, R.id.delivery_date, "field 'deliveryDate'");
    view = finder.findRequiredView(source, R.id.amount, "field 'amount'");
    target.amount = finder.castView(view, R.id.amount, "field 'amount'");
    view = finder.findRequiredView(source, R.id.sum, "field 'sum'");
    target.sum = finder.castView(view, R.id.sum, "field 'sum'");
    view = finder.findRequiredView(source, R.id.status_text, "field 'statusText'");
    target.statusText = finder.castView(view, R.id.status_text, "field 'statusText'");
    view = finder.findRequiredView(source, R.id.status_ico, "field 'statusIco'");
    target.statusIco = finder.castView(view, R.id.status_ico, "field 'statusIco'");
    view = finder.findRequiredView(source, R.id.card_view, "method 'onItemClickListener'");
    // The debouncing listener ignores clicks that arrive right after one has been handled, so a
    // quick double tap calls onItemClickListener once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onItemClickListener();
      }
    });
  }

  /**
   * Only the view fields are cleared; the click listener set in bind still references the target.
   */
  @Override public void unbind(T target) {
    target.orderId = null;
    target.orderFromShop = null;
    target.deliveryDate = null;
    target.amount = null;
    target.sum = null;
    target.statusText = null;
    target.statusIco = null;
  }
}
