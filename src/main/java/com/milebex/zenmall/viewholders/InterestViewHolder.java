/*
 * Shows one interest row with a title, an image and a checkbox that follows whether the item is
 * followed. The constructor looks up the three views once, and bindView calls the base binding
 * first, then refills them from the FollowerItem.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.FollowerItem;

public class InterestViewHolder extends BindableViewHolder<FollowerItem, BindableViewHolder.ActionListener<FollowerItem>> {
    public final TextView title;
    public final ImageView image;
    public final CheckBox checkBox;

    public InterestViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.item_title);
        image = (ImageView) itemView.findViewById(R.id.item_image);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }

    @Override
    public void bindView(int position, FollowerItem item, ActionListener<FollowerItem> actionListener) {
        super.bindView(position, item, actionListener);
        title.setText(item.title);
        checkBox.setChecked(item.isFollowing);
        // imgUrl goes to the shared loader as is, with its default display options.
        ImageLoader.getInstance().displayImage(item.imgUrl, image);
    }
}
