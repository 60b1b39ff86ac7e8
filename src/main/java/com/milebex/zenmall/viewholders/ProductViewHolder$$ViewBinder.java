/*
 * Binds the five product-card views as required lookups and clears all five in unbind. soldOutMark
 * is stored as a plain View without a cast; the others are cast to the holder's field types.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class ProductViewHolder$$ViewBinder<T extends ProductViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the layout lacks the id.
    view = finder.findRequiredView(source, R.id.item_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.item_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.item_subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.sold_out_mark, "field 'soldOutMark'");
    target.soldOutMark = view;
    view = finder.findRequiredView(source, R.id.on_sale, "field 'onSale'");
    target.onSale = finder.castView(view, R.id.on_sale, "field 'onSale'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.title = null;
    target.subtitle = null;
    target.soldOutMark = null;
    target.onSale = null;
  }
}
