/*
 * Binds the image, title and subtitle views of a collection tile as required lookups, and sets all
 * three back to null in unbind.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class ProfileCollectionViewHolder$$ViewBinder<T extends ProfileCollectionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id.
    view = finder.findRequiredView(source, R.id.item_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.item_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.item_subtitle, "field 'subtitle'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.title = null;
    target.subtitle = null;
  }
}
