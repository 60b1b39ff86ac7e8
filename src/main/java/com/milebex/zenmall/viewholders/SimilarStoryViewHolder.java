/*
 * Shows a related story as text only: a title, a subtitle made of a fixed prefix plus the shop
 * name, and a followers count. ButterKnife.bind in the constructor fills the fields, and bindView
 * rewrites them from a Story.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Story;

public class SimilarStoryViewHolder extends BindableViewHolder<Story, BindableViewHolder.ActionListener<Story>> {
    @Bind(R.id.item_title)
    TextView title;
    @Bind(R.id.item_subtitle)
    TextView subTitle;
    @Bind(R.id.saves_count)
    TextView savesCount;

    public SimilarStoryViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindView(final int position, final Story item, final ActionListener<Story> actionListener) {
        super.bindView(position, item, actionListener);

        title.setText(item.title);
        subTitle.setText("История от " + item.shopName);
        // A count of 0 or below collapses the view with GONE; the text is set either way.
        savesCount.setVisibility(item.followersCount > 0 ? View.VISIBLE : View.GONE);
        savesCount.setText(String.valueOf(item.followersCount));
    }
}
