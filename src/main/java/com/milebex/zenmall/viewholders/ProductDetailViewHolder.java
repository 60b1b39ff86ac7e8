/*
 * Shows a product card. bindView loads the image through the shared ImageLoader, sets the title
 * and builds a price subtitle. When salePercent is non-empty, the subtitle puts the sale price in
 * the accent colour ahead of the struck-through original price. bindStubView instead makes a click
 * anywhere on the item call the given listener's onStubClickListener.
 */
package com.milebex.zenmall.viewholders;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.ProductCarouselAdapter;
import com.milebex.zenmall.models.Product;

import java.util.Locale;

public class ProductDetailViewHolder extends BindableViewHolder<Product, BindableViewHolder.ActionListener<Product>> {

    @Nullable
    @Bind(R.id.item_image)
    ImageView previewImage;
    @Nullable
    @Bind(R.id.title)
    TextView title;
    @Nullable
    @Bind(R.id.item_subtitle)
    TextView subtitle;

    public ProductDetailViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindView(int position, Product item, ActionListener<Product> actionListener) {
        super.bindView(position, item, actionListener);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(item.imageUrl, previewImage);

        title.setText(item.title);

        // Both prices get comma grouping that is then turned into spaces. For example, 1500
        // becomes "1 500" where the locale groups with commas.
        String boughtPrice = String.format(Locale.getDefault(), "%,d", item.price).replace(',',' ');
        String currentPrice = String.format(Locale.getDefault(), "%,d", item.salePrice).replace(',',' ');

        // Without a sale, only the original price is shown, for example "1 500Р", and no spans are
        // added.
        String concat = boughtPrice+"Р";
        if (!TextUtils.isEmpty(item.salePercent)) {
            concat = currentPrice+"Р "+boughtPrice+"Р";
        }
        SpannableString spannableString = new SpannableString(concat);
        int accentColor = ContextCompat.getColor(subtitle.getContext(), R.color.color_accent);
        if (!TextUtils.isEmpty(item.salePercent)) {
            // Trace with salePrice 900 and price 1500: concat is "900Р 1 500Р". The accent span
            // covers indices 0 to 4, which is "900Р". The strikethrough starts at 5, just past the
            // space, and runs to the end, covering "1 500Р".
            spannableString.setSpan(new ForegroundColorSpan(accentColor), 0, currentPrice.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StrikethroughSpan(), currentPrice.length()+2, concat.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        subtitle.setText(spannableString);
    }

    /**
     * Replaces the item's click handling with a call to listener.onStubClickListener; bindView
     * does not set up this listener.
     */
    public void bindStubView(final ProductCarouselAdapter.ProductDetailActionListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStubClickListener();
            }
        });
    }

}
