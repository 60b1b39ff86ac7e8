/*
 * Connects an OrderConfirmationFragment to its inflated layout. bind looks up each required view
 * by id, casts it into the matching fragment field, and wires five clickable views to the
 * fragment's click handlers through debouncing listeners. unbind clears the same twelve view
 * fields, so the fragment keeps no view references once its layout goes away. bind must run before
 * any of these fields is read.
 */
package com.milebex.zenmall.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.milebex.zenmall.R;

public class OrderConfirmationFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.OrderConfirmationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required: if the layout lacks the id, findRequiredView fails with the quoted
    // description. Each id listed here must therefore exist in the fragment's layout.
    view = finder.findRequiredView(source, R.id.logo, "field 'logoView'");
    // castView converts the view to the field's declared type. The id and description are passed
    // again so that a type mismatch reports which field failed.
    target.logoView = finder.castView(view, R.id.logo, "field 'logoView'");
    view = finder.findRequiredView(source, R.id.backdrop, "field 'backdropImage'");
    target.backdropImage = finder.castView(view, R.id.backdrop, "field 'backdropImage'");
    view = finder.findRequiredView(source, R.id.count, "field 'productCount'");
    target.productCount = finder.castView(view, R.id.count, "field 'productCount'");
    view = finder.findRequiredView(source, R.id.sum, "field 'sum'");
    target.sum = finder.castView(view, R.id.sum, "field 'sum'");
    view = finder.findRequiredView(source, R.id.delivery_price, "field 'deliveryPrice'");
    target.deliveryPrice = finder.castView(view, R.id.delivery_price, "field 'deliveryPrice'");
    view = finder.findRequiredView(source, R.id.in_total, "field 'inTotal'");
    target.inTotal = finder.castView(view, R.id.in_total, "field 'inTotal'");
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = finder.castView(view, R.id.comment, "field 'comment'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.product_list, "field 'mProductRecycler'");
    target.mProductRecycler = finder.castView(view, R.id.product_list, "field 'mProductRecycler'");
    view = finder.findRequiredView(source, R.id.addresses, "field 'mAddressRecycler'");
    target.mAddressRecycler = finder.castView(view, R.id.addresses, "field 'mAddressRecycler'");
    view = finder.findRequiredView(source, R.id.delivery_variants, "field 'mDeliveryRecycler'");
    target.mDeliveryRecycler = finder.castView(view, R.id.delivery_variants, "field 'mDeliveryRecycler'");
    view = finder.findRequiredView(source, R.id.payment_method, "field 'mPaymentGroup'");
    target.mPaymentGroup = finder.castView(view, R.id.payment_method, "field 'mPaymentGroup'");
    // From here on the views are only given click handlers and are not stored in the target, so
    // unbind has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.make_order, "method 'makeOrderClick'");
    // A debouncing listener ignores further clicks until it resets, so a quick double tap on the
    // order button calls makeOrderClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.makeOrderClick();
      }
    });
    view = finder.findRequiredView(source, R.id.create_button, "method 'onAddAddressButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddAddressButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.action_edit, "method 'onEditAddressButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEditAddressButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.terms_of_delivery, "method 'onTermsOfDeliveryClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTermsOfDeliveryClick();
      }
    });
    view = finder.findRequiredView(source, R.id.terms_of_return, "method 'onTermsOfReturnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTermsOfReturnClick();
      }
    });
  }

  /**
   * Only the twelve field references are nulled. The listeners set in bind stay on the views, and
   * the target must not read these fields again until bind runs.
   */
  @Override public void unbind(T target) {
    target.logoView = null;
    target.backdropImage = null;
    target.productCount = null;
    target.sum = null;
    target.deliveryPrice = null;
    target.inTotal = null;
    target.comment = null;
    target.mProgressBar = null;
    target.mProductRecycler = null;
    target.mAddressRecycler = null;
    target.mDeliveryRecycler = null;
    target.mPaymentGroup = null;
  }
}
