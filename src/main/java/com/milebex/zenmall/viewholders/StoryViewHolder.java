/*
 * Shows a full story card: title, body text, a large image and a followers count. ButterKnife.bind
 * in the constructor fills the fields, and bindView rewrites them from a Story, loading the image
 * from the URL that getBigImageUrl returns.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Story;

public class StoryViewHolder extends BindableViewHolder<Story, BindableViewHolder.ActionListener<Story>> {
    @Bind(R.id.item_title)
    TextView title;
    @Bind(R.id.item_subtitle)
    TextView subtitle;
    @Bind(R.id.item_image)
    ImageView image;
    @Bind(R.id.saves_count)
    TextView savesCount;

    public StoryViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindView(final int position, final Story item, final ActionListener<Story> actionListener) {
        super.bindView(position, item, actionListener);

        title.setText(item.title);
        subtitle.setText(item.body);
        ImageLoader.getInstance().displayImage(item.getBigImageUrl(), image);

        // Unlike the similar-story row, a zero or negative count uses INVISIBLE, which keeps the
        // view's space so the layout does not shift; the text is left as it was and is not seen.
        if (item.followersCount > 0) {
            savesCount.setVisibility(View.VISIBLE);
            savesCount.setText(String.valueOf(item.followersCount));
        } else {
            savesCount.setVisibility(View.INVISIBLE);
        }
    }
}
