/*
 * Wires a SimilarStoryViewHolder to its title, subtitle and saves-count text views, all required:
 * bind finds each id under source and stores the cast view in the holder's field, and unbind
 * clears all three.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class SimilarStoryViewHolder$$ViewBinder<T extends com.milebex.zenmall.viewholders.SimilarStoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_subtitle, "field 'subTitle'");
    target.subTitle = finder.castView(view, R.id.item_subtitle, "field 'subTitle'");
    // The saves_count view is stored as savesCount, which the holder shows or hides according to
    // the story's followers count.
    view = finder.findRequiredView(source, R.id.saves_count, "field 'savesCount'");
    target.savesCount = finder.castView(view, R.id.saves_count, "field 'savesCount'");
  }

  @Override
  public void unbind(T target) {
    target.title = null;
    target.subTitle = null;
    target.savesCount = null;
  }
}
