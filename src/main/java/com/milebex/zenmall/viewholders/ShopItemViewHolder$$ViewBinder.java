/*
 * Wires a ShopItemViewHolder to its cart-row views and click handlers. bind looks up ten ids under
 * source, all required, and stores each cast view in the holder's field. It also attaches
 * listeners to the remove and edit buttons that call the holder's matching methods. unbind clears
 * all ten fields.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.milebex.zenmall.R;

public class ShopItemViewHolder$$ViewBinder<T extends com.milebex.zenmall.viewholders.ShopItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the description text if the id is absent; sizeLayout and
    // colorLayout are kept as plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.size_layout, "field 'sizeLayout'");
    target.sizeLayout = view;
    view = finder.findRequiredView(source, R.id.color_layout, "field 'colorLayout'");
    target.colorLayout = view;
    view = finder.findRequiredView(source, R.id.item_image, "field 'productImage'");
    target.productImage = finder.castView(view, R.id.item_image, "field 'productImage'");
    view = finder.findRequiredView(source, R.id.item_title, "field 'productTitle'");
    target.productTitle = finder.castView(view, R.id.item_title, "field 'productTitle'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.size, "field 'size'");
    target.size = finder.castView(view, R.id.size, "field 'size'");
    view = finder.findRequiredView(source, R.id.color, "field 'color'");
    target.color = finder.castView(view, R.id.color, "field 'color'");
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    target.count = finder.castView(view, R.id.count, "field 'count'");
    // The description names both the field and the method because this one view serves both.
    view = finder.findRequiredView(source, R.id.remove, "field 'removeButton' and method 'onRemoveProductButtonClick'");
    target.removeButton = finder.castView(view, R.id.remove, "field 'removeButton'");
    // DebouncingOnClickListener drops further taps until the main thread re-enables it, so a fast
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveProductButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.action_edit, "field 'editButton' and method 'onEditProductButtonClick'");
    target.editButton = finder.castView(view, R.id.action_edit, "field 'editButton'");
    // Same debouncing as the remove button; the edit handler reaches the cart listener only if one
    // has been set.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditProductButtonClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.sizeLayout = null;
    target.colorLayout = null;
    target.productImage = null;
    target.productTitle = null;
    target.price = null;
    target.size = null;
    target.color = null;
    target.count = null;
    target.removeButton = null;
    target.editButton = null;
  }
}
