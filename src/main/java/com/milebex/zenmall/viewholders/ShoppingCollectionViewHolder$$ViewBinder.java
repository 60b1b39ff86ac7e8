/*
 * Wires a ShoppingCollectionViewHolder to its views: bind looks up the cover image, title,
 * subtitle and four preview images under source, all required, and stores each cast view in the
 * holder's field; unbind clears all seven.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class ShoppingCollectionViewHolder$$ViewBinder<T extends com.milebex.zenmall.viewholders.ShoppingCollectionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the description string if the id is missing, and castView fails
    // with the same text if the view is not the field's type, so a mismatched layout stops at bind
    // time.
    view = finder.findRequiredView(source, R.id.item_image, "field 'coverImage'");
    target.coverImage = finder.castView(view, R.id.item_image, "field 'coverImage'");
    view = finder.findRequiredView(source, R.id.item_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_subtitle, "field 'subTitle'");
    target.subTitle = finder.castView(view, R.id.item_subtitle, "field 'subTitle'");
    // The four preview ids map one-to-one and in order onto preview1 to preview4, which the holder
    // fills by list index.
    view = finder.findRequiredView(source, R.id.item_preview1, "field 'preview1'");
    target.preview1 = finder.castView(view, R.id.item_preview1, "field 'preview1'");
    view = finder.findRequiredView(source, R.id.item_preview2, "field 'preview2'");
    target.preview2 = finder.castView(view, R.id.item_preview2, "field 'preview2'");
    view = finder.findRequiredView(source, R.id.item_preview3, "field 'preview3'");
    target.preview3 = finder.castView(view, R.id.item_preview3, "field 'preview3'");
    view = finder.findRequiredView(source, R.id.item_preview4, "field 'preview4'");
    target.preview4 = finder.castView(view, R.id.item_preview4, "field 'preview4'");
  }

  @Override
  public void unbind(T target) {
    target.coverImage = null;
    target.title = null;
    target.subTitle = null;
    target.preview1 = null;
    target.preview2 = null;
    target.preview3 = null;
    target.preview4 = null;
  }
}
