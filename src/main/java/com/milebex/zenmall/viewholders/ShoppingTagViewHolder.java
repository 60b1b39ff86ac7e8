/*
 * Shows a Tag as a title with an icon. ButterKnife.bind in the constructor fills both view fields,
 * and bindView sets the title text and starts loading the tag's icon URL into the image through
 * the shared ImageLoader.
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
import com.milebex.zenmall.models.Tag;

public class ShoppingTagViewHolder  extends BindableViewHolder<Tag, BindableViewHolder.ActionListener<Tag>>{
    @Bind(R.id.item_title)
    TextView title;
    @Bind(R.id.item_image)
    ImageView image;

    public ShoppingTagViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindView(final int position, final Tag item, final ActionListener<Tag> actionListener) {
        super.bindView(position, item, actionListener);

        title.setText(item.title);
        // Loading is asynchronous; the image is filled in when the loader finishes.
        ImageLoader.getInstance().displayImage(item.iconUrl, image);

    }
}
