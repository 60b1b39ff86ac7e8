/*
 * Binds the three product-detail views with optional lookups. A missing id leaves the field null
 * instead of failing, which matches the @Nullable fields on the holder. unbind sets the same three
 * fields back to null.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class ProductDetailViewHolder$$ViewBinder<T extends ProductDetailViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findOptionalView returns null when the id is absent, and castView then stores that null in
    // the field.
    view = finder.findOptionalView(source, R.id.item_image, null);
    target.previewImage = finder.castView(view, R.id.item_image, "field 'previewImage'");
    view = finder.findOptionalView(source, R.id.title, null);
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findOptionalView(source, R.id.item_subtitle, null);
    target.subtitle = finder.castView(view, R.id.item_subtitle, "field 'subtitle'");
  }

  @Override public void unbind(T target) {
    target.previewImage = null;
    target.title = null;
    target.subtitle = null;
  }
}
