/*
 * Connects the four views of a DeliveryVariantViewHolder to its fields and releases them again.
 * bind finds each view by id in source through the finder and casts it to the field's type. unbind
 * sets the same fields back to null.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class DeliveryVariantViewHolder$$ViewBinder<T extends com.milebex.zenmall.viewholders.DeliveryVariantViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail, and its error message uses the quoted field text.
    // The same pattern repeats for description, price and radioButton.
    view = finder.findRequiredView(source, R.id.item_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_description, "field 'description'");
    target.description = finder.castView(view, R.id.item_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.radio_button, "field 'radioButton'");
    target.radioButton = finder.castView(view, R.id.radio_button, "field 'radioButton'");
  }

  /**
   * After this call the holder holds no view references until bind runs again.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.description = null;
    target.price = null;
    target.radioButton = null;
  }
}
