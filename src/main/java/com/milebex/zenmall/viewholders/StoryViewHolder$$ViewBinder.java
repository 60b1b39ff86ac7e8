/*
 * Wires a StoryViewHolder to its title, subtitle, image and saves-count views, all four required:
 * bind finds each id under source, casts it to the field's type and stores it, and unbind clears
 * the fields so the holder drops its view references.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class StoryViewHolder$$ViewBinder<T extends com.milebex.zenmall.viewholders.StoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.item_subtitle, "field 'subtitle'");
    // castView fails with the quoted description if item_image is not an ImageView in the row
    // layout.
    view = finder.findRequiredView(source, R.id.item_image, "field 'image'");
    target.image = finder.castView(view, R.id.item_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.saves_count, "field 'savesCount'");
    target.savesCount = finder.castView(view, R.id.saves_count, "field 'savesCount'");
  }

  @Override
  public void unbind(T target) {
    target.title = null;
    target.subtitle = null;
    target.image = null;
    target.savesCount = null;
  }
}
