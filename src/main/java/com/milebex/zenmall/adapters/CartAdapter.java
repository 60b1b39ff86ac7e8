/*
 * Binds each Order to a CartItemViewHolder inflated from the item_cart_shop layout, and hands
 * every holder the CartActionListener given to the constructor, so the listener is shared by all
 * cart rows.
 */
package com.milebex.zenmall.adapters;

import android.view.View;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Order;
import com.milebex.zenmall.viewholders.CartActionListener;
import com.milebex.zenmall.viewholders.CartItemViewHolder;

public class CartAdapter extends RecyclerBindableAdapter<Order, CartItemViewHolder> {
  private CartActionListener cartActionListener;

  public CartAdapter(CartActionListener cartActionListener) {
    this.cartActionListener = cartActionListener;
  }

  @Override
  protected void onBindItemViewHolder(CartItemViewHolder viewHolder, int position, int type) {
    // The listener is set on every bind, before bindView runs, so a reused holder always points at
    // this adapter's listener.
    viewHolder.setCartActionListener(cartActionListener);
    viewHolder.bindView(position, getItem(position), null);
  }

  @Override
  protected CartItemViewHolder viewHolder(View view, int type) {
    return new CartItemViewHolder(view);
  }

  @Override
  protected int layoutId(int type) {
    return R.layout.item_cart_shop;
  }
}
