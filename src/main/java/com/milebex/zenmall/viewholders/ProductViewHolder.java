/*
 * Shows a product card for grids and lists. bindView loads the image, sets the title and builds a
 * spanned subtitle of prices and company name. It then toggles the sold-out mark and the sale
 * badge, and restyles that badge when the item is in select mode. The showOnSale flag is fixed at
 * construction and is one of the conditions for showing the sale badge.
 */
package com.milebex.zenmall.viewholders;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Product;

import java.util.Locale;

public class ProductViewHolder extends BindableViewHolder<Product, BindableViewHolder.ActionListener<Product>> {

    @Bind(R.id.item_image) ImageView imageView;
    @Bind(R.id.title) TextView title;
    @Bind(R.id.item_subtitle) TextView subtitle;
    @Bind(R.id.sold_out_mark) View soldOutMark;
    @Bind(R.id.on_sale) ImageView onSale;

    /**
     * Stays false when the single-argument constructor is used.
     */
    private boolean showOnSale;

    public ProductViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public ProductViewHolder(View itemView, boolean showOnSale) {
        this(itemView);
        this.showOnSale = showOnSale;
    }

    @Override
    public void bindView(int position, Product item, ActionListener<Product> actionListener) {
        super.bindView(position, item, actionListener);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(item.imageUrl, imageView);

        title.setText(item.title);
        String boughtPrice = String.format(Locale.getDefault(), "%,d", item.price).replace(',',' ');
        String currentPrice = String.format(Locale.getDefault(), "%,d", item.salePrice).replace(',',' ');
        // Without a sale the subtitle reads like "1 500Р  •  X", with two spaces before the bullet
        // because "Р " and " •  " are joined.
        String concat = boughtPrice+"Р "+" •  "+item.companyName;
        if (!TextUtils.isEmpty(item.salePercent)) {
            concat = currentPrice+"Р "+boughtPrice+"Р "+" •  "+item.companyName;
        }
        SpannableString spannableString = new SpannableString(concat);
        int controlNormalColor = ContextCompat.getColor(subtitle.getContext(), R.color.color_control_normal);
        // This code coloring text after "•" sign for not sale products
        if (!TextUtils.isEmpty(item.salePercent)) {
            // Trace with salePrice 900, price 1500 and company X: concat is "900Р 1 500Р  •  X"
            // and the bullet is at index 13. The grey span runs from 5 to the end, covering the
            // old price and company. The strikethrough runs from 5 to 11, which is exactly "1
            // 500Р", so the sale price stays in the default colour.
            spannableString.setSpan(new ForegroundColorSpan(controlNormalColor), currentPrice.length() + 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StrikethroughSpan(), currentPrice.length() + 2, concat.indexOf('•')-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Only the text from the bullet onward is greyed, so the single price keeps the
            // default text colour.
            spannableString.setSpan(new ForegroundColorSpan(controlNormalColor), concat.indexOf('•'), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        subtitle.setText(spannableString);
        soldOutMark.setVisibility(item.isAvailable ? View.GONE : View.VISIBLE);
        // The badge needs an available item, a non-empty salePercent and showOnSale; select mode
        // below can still force it visible.
        onSale.setVisibility((item.isAvailable && !TextUtils.isEmpty(item.salePercent) && showOnSale) ? View.VISIBLE : View.GONE);

        // Select mode dims the image and turns the sale badge into a centred check mark on a white
        // circle, visible whatever the sale state. The else branch undoes each of these, because
        // recycled holders may carry select-mode styling from an earlier item.
        if (item.inSelectMode) {
            imageView.setAlpha(0.5f);
            onSale.setImageResource(R.drawable.ic_check_control_normal_24dp);
            onSale.setBackgroundResource(R.drawable.circle_white);
            onSale.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onSale.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            onSale.setLayoutParams(layoutParams);
        } else {
            imageView.setAlpha(1f);
            onSale.setImageResource(R.drawable.ic_activity_sale);
            // Resource 0 removes the background set in select mode.
            onSale.setBackgroundResource(0);
            ((RelativeLayout.LayoutParams) onSale.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        }
    }

}
