/*
 * Shows a collection card: its title, a subtitle naming the owner, a cover image and up to four
 * previews of its latest products. ButterKnife.bind in the constructor fills the view fields.
 * bindView rewrites every one of them from a Collection, so a recycled holder keeps nothing from
 * its previous item.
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
import com.milebex.zenmall.models.Collection;

public class ShoppingCollectionViewHolder extends BindableViewHolder<Collection, BindableViewHolder.ActionListener<Collection>> {
    @Bind(R.id.item_image)
    ImageView coverImage;
    @Bind(R.id.item_title)
    TextView title;
    @Bind(R.id.item_subtitle)
    TextView subTitle;
    @Bind(R.id.item_preview1)
    ImageView preview1;
    @Bind(R.id.item_preview2)
    ImageView preview2;
    @Bind(R.id.item_preview3)
    ImageView preview3;
    @Bind(R.id.item_preview4)
    ImageView preview4;

    public ShoppingCollectionViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindView(final int position, final Collection item, final ActionListener<Collection> actionListener) {
        super.bindView(position, item, actionListener);

        title.setText(item.title);

        // The subtitle is always the fixed prefix followed by ownerTitle.
        subTitle.setText("от " + item.ownerTitle);

        // The cover loads asynchronously through the shared ImageLoader instance; the previews
        // below follow the same path.
        ImageLoader.getInstance().displayImage(item.coverUrl, coverImage);
        // A null or empty list loads no previews. Each slot is filled only if the list reaches it,
        // and URLs past the fourth are ignored. Slots beyond the list size show the no-photo image.
        preview1.setImageResource(R.drawable.ic_product_nophoto);
        preview2.setImageResource(R.drawable.ic_product_nophoto);
        preview3.setImageResource(R.drawable.ic_product_nophoto);
        preview4.setImageResource(R.drawable.ic_product_nophoto);
        // The placeholder resets above run first, so a recycled holder never shows the previous
        // collection's previews while new ones load. Example: a list of two URLs loads index 0
        // into preview1 and index 1 into preview2, then fails the size()>2 and size()>3 checks.
        if (item.lastProductsImgUrls!=null && item.lastProductsImgUrls.size()>0){
            ImageLoader.getInstance().displayImage(item.lastProductsImgUrls.get(0), preview1);
            if (item.lastProductsImgUrls.size()>1){
                ImageLoader.getInstance().displayImage(item.lastProductsImgUrls.get(1), preview2);
            }
            if (item.lastProductsImgUrls.size()>2){
                ImageLoader.getInstance().displayImage(item.lastProductsImgUrls.get(2), preview3);
            }
            if (item.lastProductsImgUrls.size()>3){
                ImageLoader.getInstance().displayImage(item.lastProductsImgUrls.get(3), preview4);
            }
        }
    }
}
