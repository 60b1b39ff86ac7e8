/*
 * Binds the radio button of a collection dialog row when the layout has one; unbind clears it.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class CollectionDialogViewHolder$$ViewBinder<T extends CollectionDialogViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findOptionalView returns null when the layout has no radio button. The field is then left
    // null, so layouts without one still bind.
    view = finder.findOptionalView(source, R.id.radio_button, null);
    target.radioButton = finder.castView(view, R.id.radio_button, "field 'radioButton'");
  }

  @Override public void unbind(T target) {
    target.radioButton = null;
  }
}
