/*
 * Wires a ConfirmationAddressViewHolder to its layout. bind stores the phone, address, user name
 * and radio button views found by id, and unbind clears all four fields. No click listeners are
 * attached here.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class ConfirmationAddressViewHolder$$ViewBinder<T extends ConfirmationAddressViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.phone_number, "field 'phone'");
    target.phone = finder.castView(view, R.id.phone_number, "field 'phone'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    // All four lookups are required, so a layout without a radio button fails here with this
    // description.
    view = finder.findRequiredView(source, R.id.radio_button, "field 'radioButton'");
    target.radioButton = finder.castView(view, R.id.radio_button, "field 'radioButton'");
  }

  @Override public void unbind(T target) {
    target.phone = null;
    target.address = null;
    target.userName = null;
    target.radioButton = null;
  }
}
