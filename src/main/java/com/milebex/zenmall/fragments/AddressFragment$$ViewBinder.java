/*
 * Wires an AddressFragment to its inflated layout. bind looks up each required view by id, casts
 * it into the matching fragment field, and attaches click listeners that forward to onLabelClick
 * and onFabClick; unbind clears those fields again. bind must run after the layout is inflated and
 * before the fields are used, which AddressFragment ensures by calling ButterKnife.bind in
 * onCreateView right after inflating.
 */
package com.milebex.zenmall.fragments;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.milebex.zenmall.R;

public class AddressFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.AddressFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView. A layout lacking any of these ids fails here with
   * an error naming the field or method in the quoted description, instead of leaving a field
   * null.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.gender_icon, "field 'genderIcon'");
    target.genderIcon = finder.castView(view, R.id.gender_icon, "field 'genderIcon'");
    view = finder.findRequiredView(source, R.id.last_name, "field 'lastName'");
    target.lastName = finder.castView(view, R.id.last_name, "field 'lastName'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'firstName'");
    target.firstName = finder.castView(view, R.id.user_name, "field 'firstName'");
    view = finder.findRequiredView(source, R.id.middle_name, "field 'middleName'");
    target.middleName = finder.castView(view, R.id.middle_name, "field 'middleName'");
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.phone_number, "field 'phoneNumber'");
    target.phoneNumber = finder.castView(view, R.id.phone_number, "field 'phoneNumber'");
    view = finder.findRequiredView(source, R.id.city, "field 'city'");
    target.city = finder.castView(view, R.id.city, "field 'city'");
    view = finder.findRequiredView(source, R.id.street, "field 'street'");
    target.street = finder.castView(view, R.id.street, "field 'street'");
    view = finder.findRequiredView(source, R.id.home_number, "field 'homeNumber'");
    target.homeNumber = finder.castView(view, R.id.home_number, "field 'homeNumber'");
    view = finder.findRequiredView(source, R.id.room_number, "field 'roomNumber'");
    target.roomNumber = finder.castView(view, R.id.room_number, "field 'roomNumber'");
    view = finder.findRequiredView(source, R.id.floor_number, "field 'floorNumber'");
    target.floorNumber = finder.castView(view, R.id.floor_number, "field 'floorNumber'");
    // The three label views share one handler. onLabelClick tells them apart by view id and moves
    // focus to the matching number field.
    view = finder.findRequiredView(source, R.id.home_number_label, "method 'onLabelClick'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // reaches the fragment only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLabelClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.room_number_label, "method 'onLabelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLabelClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.floor_number_label, "method 'onLabelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLabelClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fab, "method 'onFabClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to FloatingActionButton because onFabClick takes that type, so
        // it can disable the button while a request runs and re-enable it later.
        target.onFabClick(finder.<FloatingActionButton>castParam(p0, "doClick", 0, "onFabClick", 0));
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mProgressBar = null;
    target.genderIcon = null;
    target.lastName = null;
    target.firstName = null;
    target.middleName = null;
    target.email = null;
    target.phoneNumber = null;
    target.city = null;
    target.street = null;
    target.homeNumber = null;
    target.roomNumber = null;
    target.floorNumber = null;
  }
}
