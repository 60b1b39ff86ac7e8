/*
 * Wires an AddressItemViewHolder to its layout. bind looks up the title, address, user name and
 * remove views by id and stores them in the holder's fields. It also routes taps on the remove and
 * edit views to the holder's delete and edit handlers. unbind clears only the stored fields.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.milebex.zenmall.R;

public class AddressItemViewHolder$$ViewBinder<T extends AddressItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the layout lacks the id, so each of these
    // views must exist in the item layout.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.remove, "field 'removeButton' and method 'onDeleteButtonClick'");
    target.removeButton = finder.castView(view, R.id.remove, "field 'removeButton'");
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not send two
    // delete callbacks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeleteButtonClick();
      }
    });
    // The edit view only gets a listener and is not kept in a field, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.action_edit, "method 'onEditButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEditButtonClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.address = null;
    target.userName = null;
    target.removeButton = null;
  }
}
