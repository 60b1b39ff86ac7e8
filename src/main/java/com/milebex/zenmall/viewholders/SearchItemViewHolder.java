/*
 * Shows one search result row: the title, plus an image and subtitle chosen by the result's type.
 * ButterKnife.bind in the constructor fills the view fields. bindView runs for each row and again
 * when the holder is recycled, and it rewrites the fields from a SearchItem. The image-loader
 * options passed to the second constructor are used only for user results.
 */
package com.milebex.zenmall.viewholders;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.services.models.SearchItem;

public class SearchItemViewHolder extends BindableViewHolder<SearchItem, BindableViewHolder.ActionListener<SearchItem>> {
    @Bind(R.id.item_title)
    public TextView title;
    /**
     * Package-private and possibly null; the binder in this package assigns it, and every use
     * below checks for null first.
     */
    @Bind(R.id.item_subtitle)
    @Nullable
    TextView subTitle;
    @Bind(R.id.item_image)
    @Nullable
    public ImageView image;
    private DisplayImageOptions imageLoaderOptions;

    public SearchItemViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
    /**
     * These options are applied only in the TYPE_USER branch; the other branches load images with
     * the loader's defaults.
     */
    public SearchItemViewHolder(final View itemView, DisplayImageOptions imageLoaderOptions){
        this(itemView);
        this.imageLoaderOptions = imageLoaderOptions;
    }
    @Override
    public void bindView(final int position, final SearchItem item, final ActionListener<SearchItem> actionListener) {
        super.bindView(position, item, actionListener);

        title.setText(item.title);
        // Only type 2 hides the subtitle, so a recycled holder shows it again first.
        if(subTitle != null) subTitle.setVisibility(View.VISIBLE);

        switch (item.type){

            case SearchItem.TYPE_CATEGORY:
                if(subTitle != null) subTitle.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(item.previewUrl, image);
                break;

            case SearchItem.TYPE_SHOP:
                ImageLoader.getInstance().displayImage(item.previewUrl, image);
                // The subtitle is the count, a space, then the plural form that getQuantityString
                // picks for item.count. For example, count 5 gives "5 " followed by whatever form
                // the resources define for 5.
                if(subTitle != null) subTitle.setText(item.count + " " + subTitle.getContext().getResources().getQuantityString(R.plurals.numberOfFollowers, item.count));
                break;

            case SearchItem.TYPE_USER:
                ImageLoader.getInstance().displayImage(item.previewUrl, image, imageLoaderOptions);
                if(subTitle != null) subTitle.setText(item.count + " " + subTitle.getContext().getResources().getQuantityString(R.plurals.numberOfFollowers, item.count));
                break;

            case SearchItem.TYPE_COLLECTION:
                ImageLoader.getInstance().displayImage(item.previewUrl, image);
                if(subTitle != null) {
                    // Non-empty text shows a fixed prefix plus that text; null or empty text falls
                    // back to the same followers-count line that shops use.
                    if (!TextUtils.isEmpty(item.text)) {
                        subTitle.setText("от " + item.text);
                    } else {
                        subTitle.setText(item.count + " " + subTitle.getContext().getResources().getQuantityString(R.plurals.numberOfFollowers, item.count));
                    }
                }
                break;

            // Unrecognised types get the built-in search icon instead of a loaded image, but only
            // when the image view exists.
            default:
                if(image != null) image.setImageResource(R.drawable.ic_material_search);
                break;
        }
    }
}
