/*
 * Connects a SearchFiltersDialog to views found in source. For each of seven fields, bind finds
 * the required view by id and casts it into the target's field. It also wires three layouts to the
 * target's onColorsClick, and unbind sets those seven fields back to null. The quoted strings name
 * the field or method that a view belongs to, and the finder uses them when it reports a lookup
 * failure. bind has to run before the target reads any of these fields.
 */
package com.milebex.zenmall.fragments.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class SearchFiltersDialog$$ViewBinder<T extends SearchFiltersDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the id is missing from source, so every listed id
    // must exist in the header layout.
    view = finder.findRequiredView(source, R.id.btn_products_with_discount, "field 'mDiscountSwitch'");
    target.mDiscountSwitch = finder.castView(view, R.id.btn_products_with_discount, "field 'mDiscountSwitch'");
    view = finder.findRequiredView(source, R.id.price_group, "field 'mPriceDirection'");
    target.mPriceDirection = finder.castView(view, R.id.price_group, "field 'mPriceDirection'");
    view = finder.findRequiredView(source, R.id.lower_value, "field 'mLowerValue'");
    target.mLowerValue = finder.castView(view, R.id.lower_value, "field 'mLowerValue'");
    view = finder.findRequiredView(source, R.id.upper_value, "field 'mUpperValue'");
    target.mUpperValue = finder.castView(view, R.id.upper_value, "field 'mUpperValue'");
    view = finder.findRequiredView(source, R.id.color, "field 'mColorsStatus'");
    target.mColorsStatus = finder.castView(view, R.id.color, "field 'mColorsStatus'");
    view = finder.findRequiredView(source, R.id.brand, "field 'mBrandsStatus'");
    target.mBrandsStatus = finder.castView(view, R.id.brand, "field 'mBrandsStatus'");
    view = finder.findRequiredView(source, R.id.size, "field 'mSizesStatus'");
    target.mSizesStatus = finder.castView(view, R.id.size, "field 'mSizesStatus'");
    view = finder.findRequiredView(source, R.id.color_layout, "method 'onColorsClick'");
    // ButterKnife's debouncing listener ignores a second click arriving right after the first, so
    // a quick double tap leads to one onColorsClick call.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onColorsClick(p0);
      }
    });
    // All three layouts call the same target method. The target tells them apart by the id of the
    // clicked view passed as p0.
    view = finder.findRequiredView(source, R.id.brand_layout, "method 'onColorsClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onColorsClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.size_layout, "method 'onColorsClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onColorsClick(p0);
      }
    });
  }

  /**
   * Only the view fields are cleared. The click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mDiscountSwitch = null;
    target.mPriceDirection = null;
    target.mLowerValue = null;
    target.mUpperValue = null;
    target.mColorsStatus = null;
    target.mBrandsStatus = null;
    target.mSizesStatus = null;
  }
}
