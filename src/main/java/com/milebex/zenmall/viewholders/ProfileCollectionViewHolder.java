/*
 * Shows a user collection tile or a create-collection tile. For CREATE_COLLECTION_ITEM_TYPE the
 * constructor skips view binding, so that tile's fields stay null; it is meant for
 * bindAddNewCollectionItem, while bindView uses the bound fields. bindView picks the image in this
 * order: the cover URL, then the first of the last product images, then a no-photo placeholder.
 */
package com.milebex.zenmall.viewholders;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Collection;

public class ProfileCollectionViewHolder extends BindableViewHolder<Collection, BindableViewHolder.ActionListener<Collection>> {

    /**
     * Compared with the constructor's itemType; only this value skips ButterKnife binding.
     */
    public static final int CREATE_COLLECTION_ITEM_TYPE = 2;

    @Bind(R.id.item_image) public ImageView imageView;
    @Bind(R.id.title) public TextView title;
    @Bind(R.id.item_subtitle) public TextView subtitle;

    public ProfileCollectionViewHolder(View itemView, int itemType) {
        super(itemView);
        if (itemType != CREATE_COLLECTION_ITEM_TYPE) {
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void bindView(int position, Collection item, ActionListener<Collection> actionListener) {
        super.bindView(position, item, actionListener);

        ImageLoader imageLoader = ImageLoader.getInstance();

        // An empty or null cover falls back to the product images, and a null or empty list falls
        // back to the placeholder drawable.
        if (!TextUtils.isEmpty(item.coverUrl)) {
            imageLoader.displayImage(item.coverUrl, imageView);
        } else if(item.lastProductsImgUrls != null && !item.lastProductsImgUrls.isEmpty()) {
            imageLoader.displayImage(item.lastProductsImgUrls.get(0), imageView);
        } else {
            imageView.setImageResource(R.drawable.ic_product_nophoto);
        }

        title.setText(item.title);

        // For example, a productsCount of 3 gives "3 " followed by the plural form the resource
        // has for 3.
        subtitle.setText(item.productsCount + " " + subtitle.getResources().getQuantityString(R.plurals.numberOfProducts, item.productsCount));
        subtitle.setTextColor(ContextCompat.getColor(subtitle.getContext(), R.color.color_control_normal));
    }

    /**
     * Only attaches a click handler that calls onCreateCollectionClick, so it works on a holder
     * whose view fields were never bound.
     */
    public void bindAddNewCollectionItem(final CollectionActionListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCreateCollectionClick();
            }
        });
    }

}
