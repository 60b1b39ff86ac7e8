/*
 * Binds a URL string to a list row by asking the shared Universal Image Loader instance to fetch
 * the picture and show it in the row's image view.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;

/**
 * One picture, given by its URL, in an ImageView with the id image.
 */
public class ImageViewHolder extends BindableViewHolder<String, BindableViewHolder.ActionListener<String>> {

    private final ImageView mImage;

    public ImageViewHolder(View itemView) {
        super(itemView);
        // The view is looked up once per holder, not on every bind.
        mImage = (ImageView) itemView.findViewById(R.id.image);
    }

    @Override
    public void bindView(int position, String imageUrl, ActionListener<String> actionListener) {
        super.bindView(position, imageUrl, actionListener);
        ImageLoader.getInstance().displayImage(imageUrl, mImage);
    }
}
