/*
 * Wires a SearchItemViewHolder to its row views: bind finds each id under source, casts it and
 * stores it in the holder's field, and unbind clears all three fields so the holder drops its view
 * references.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class SearchItemViewHolder$$ViewBinder<T extends com.milebex.zenmall.viewholders.SearchItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_title, "field 'title'");
    // Image and subtitle are optional, so a missing id leaves those fields null and the holder
    // must check them; only the title lookup fails when its id is absent.
    view = finder.findOptionalView(source, R.id.item_image, null);
    target.image = finder.castView(view, R.id.item_image, "field 'image'");
    view = finder.findOptionalView(source, R.id.item_subtitle, null);
    target.subTitle = finder.castView(view, R.id.item_subtitle, "field 'subTitle'");
  }

  @Override
  public void unbind(T target) {
    target.title = null;
    target.image = null;
    target.subTitle = null;
  }
}
