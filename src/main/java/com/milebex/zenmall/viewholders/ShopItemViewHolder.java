/*
 * Shows one cart product: image, title with an optional discount note, size and color when set,
 * quantity and line total, plus remove and edit buttons. The two-argument constructor makes the
 * holder editable and records the parent row's position, and bindView records this row's position.
 * The click handlers pass both positions to the CartActionListener given through
 * setCartActionListener.
 */
package com.milebex.zenmall.viewholders;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.ShopItem;

import java.util.Locale;

public class ShopItemViewHolder extends BindableViewHolder<ShopItem, BindableViewHolder.ActionListener<ShopItem>> {
    @Bind(R.id.item_image)
    ImageView productImage;
    @Bind(R.id.item_title)
    TextView productTitle;
    @Bind(R.id.price)
    TextView price;
    @Bind(R.id.size)
    TextView size;
    @Bind(R.id.color)
    TextView color;
    @Bind(R.id.count)
    TextView count;
    @Bind(R.id.remove)
    Button removeButton;
    @Bind(R.id.action_edit)
    Button editButton;
    @Bind(R.id.size_layout)
    View sizeLayout;
    @Bind(R.id.color_layout)
    View colorLayout;
    /**
     * Null until setCartActionListener is called; until then both click handlers do nothing.
     */
    private CartActionListener cartActionListener;
    private int position;
    /**
     * Stays 0 for holders built with the one-argument constructor.
     */
    private int parentItemPosition;
    /**
     * Fixed at construction; it is true only through the parent-position constructor.
     */
    private boolean showButtons = false;

    public ShopItemViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public ShopItemViewHolder(final View itemView, int parentPosition) {
        super(itemView);
        showButtons = true;
        parentItemPosition = parentPosition;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindView(final int position, final ShopItem item, final ActionListener<ShopItem> actionListener) {
        super.bindView(position, item, actionListener);
        this.position = position;
        // Size and color are shown or hidden together, keyed on size alone: a null or empty size
        // hides both layouts.
        if (item.size != null && !item.size.equals("")) {
            size.setText(String.valueOf(item.size));
            color.setText(String.valueOf(item.color));
            sizeLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
        } else {
            sizeLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(item.productImageUrl, productImage);
        if (item.salePercent != null) {
            // Example: title "Bag" with salePercent "20%" gives "Bag", a newline and the
            // parenthesized note. The span runs from index 3 to the end, so it colors only the
            // appended part.
            SpannableString spannableTitle = new SpannableString(item.productTitle + "\n(скидка " + item.salePercent + ")");
            final int discountColor = productTitle.getContext().getResources().getColor(R.color.discount_item_color);
            spannableTitle.setSpan(new ForegroundColorSpan(discountColor),
                    item.productTitle.length(),
                    spannableTitle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            productTitle.setText(spannableTitle);
            price.setTextColor(discountColor);
        } else {
            productTitle.setText(item.productTitle);
        }
        // The line total is unit price times quantity, e.g. 1500 × 3 = 4500.
        double sum = item.price * item.quantity;
        // %,1.0f rounds to a whole number with locale grouping, and commas then become spaces. In
        // a comma-grouping locale, 12345.6 gives "12,346" and then "12 346".
        String priceString = String.format(Locale.getDefault(), "%,1.0f", sum).replace(',', ' ');
        price.setText(priceString + " Р");
        count.setText(String.valueOf(item.quantity));
        // No else branch is needed for the buttons: showButtons never changes after construction,
        // so a holder that shows them never hides them here.
        if (!showButtons) {
            removeButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        }
        // Unavailable items are dimmed to half opacity, show the status text, and hide the price
        // and edit button. The else branch restores each of these, showing edit again only for
        // editable holders.
        if (!item.isAvailable) {
            itemView.findViewById(R.id.product_info_layout).setAlpha(0.5f);
            itemView.findViewById(R.id.status_text).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.price_group).setVisibility(View.GONE);
            itemView.findViewById(R.id.action_edit).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.product_info_layout).setAlpha(1f);
            itemView.findViewById(R.id.status_text).setVisibility(View.GONE);
            itemView.findViewById(R.id.price_group).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.action_edit).setVisibility(showButtons ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick(R.id.remove)
    public void onRemoveProductButtonClick() {
        if (cartActionListener != null) {
            cartActionListener.onDeleteProduct(parentItemPosition, position);
        }
    }

    @OnClick(R.id.action_edit)
    public void onEditProductButtonClick() {
        if (cartActionListener != null) {
            cartActionListener.onEditProduct(parentItemPosition, position);
        }
    }

    public void setCartActionListener(CartActionListener cartActionListener) {
        this.cartActionListener = cartActionListener;
    }
}
