/*
 * Shows one product line: the title followed by the quantity and a fixed suffix in parentheses,
 * the line total, and the product image.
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
import com.milebex.zenmall.models.ShopItem;

import java.util.Locale;

public class ConfirmationProductViewHolder extends BindableViewHolder<ShopItem, BindableViewHolder.ActionListener<ShopItem>>  {
    @Bind(R.id.item_title)
    TextView itemTitle;
    @Bind(R.id.price)
    TextView price;
    @Bind(R.id.item_image)
    ImageView itemImage;

    public ConfirmationProductViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindView(int position, ShopItem shopItem, ActionListener actionListener) {
        super.bindView(position, shopItem, actionListener);
        itemTitle.setText(shopItem.productTitle + " ("+ shopItem.quantity + " \u0448\u0442.)");
        // The line total is unit price times quantity; a price of 250 and a quantity of 3 give
        // 750.
        double summ = shopItem.price * shopItem.quantity;
        // The pattern groups digits and rounds away decimals, then commas become spaces. Under a
        // comma-grouping locale, 1234.6 prints "1,235" and then "1 235".
        String sTxt = String .format(Locale.getDefault(),"%,1.0f" , summ).replace(',', ' ');
        price.setText(sTxt + " \u0420");
        // The image loads asynchronously into the view through the shared loader, with its default
        // options.
        ImageLoader.getInstance().displayImage(shopItem.productImageUrl, itemImage);
    }
}
