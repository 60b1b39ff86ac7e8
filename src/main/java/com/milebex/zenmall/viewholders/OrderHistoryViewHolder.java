/*
 * Shows one order in a history list. The constructor binds the annotated views. bindView fills in
 * the order code, the product-count text, the formatted total, a status label with its icon and
 * colour, the shop name and the delivery range. It also stores the position, item and listener, so
 * onItemClickListener depends on bindView having run first.
 */
package com.milebex.zenmall.viewholders;

import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Order;
import com.milebex.zenmall.models.ShopItem;

import java.util.List;
import java.util.Locale;

public class OrderHistoryViewHolder extends BindableViewHolder<Order, BindableViewHolder.ActionListener<Order>> {

    @Bind(R.id.order_id)
    TextView orderId;
    @Bind(R.id.shop_name)
    TextView orderFromShop;
    @Bind(R.id.delivery_date)
    TextView deliveryDate;
    @Bind(R.id.amount)
    TextView amount;
    @Bind(R.id.sum)
    TextView sum;
    @Bind(R.id.status_text)
    TextView statusText;
    @Bind(R.id.status_ico)
    ImageView statusIco;

    /**
     * These three fields are set by bindView and read by onItemClickListener; they stay null until
     * the first bind.
     */
    private ActionListener<Order> mActionListener;
    private Order mItem;
    private int mPosition;

    public OrderHistoryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindView(int position, Order item, ActionListener<Order> actionListener) {
        super.bindView(position, item, actionListener);
        mActionListener = actionListener;
        mPosition = position;
        mItem = item;

        orderId.setText("Заказ "+item.code);
        // The count only selects the plural form from the resource; no format arguments are
        // passed, so the number itself is not inserted.
        String amountText = itemView.getContext().getResources().getQuantityString(R.plurals.numberOfProducts, item.productCount)+" на сумму -";
        amount.setText(amountText);
        // For example, a totalSum of 1234567 formats as "1,234,567" in a locale that groups with
        // commas, and the replace turns it into "1 234 567". In locales with another grouping
        // separator the replace has no effect.
        String total = String.format(Locale.getDefault(), "%,d", item.totalSum).replace(',',' ');
        sum.setText(total+" Р");

        // Any status other than the three listed falls to default and is shown as processing, with
        // the same hourglass icon and colour as accepted.
        switch (item.status) {
            case Order.STATUS_ACCEPTED:
                statusText.setText(R.string._order_status_accepted);
                statusIco.setImageResource(R.drawable.ic_hourglass_control_normal_24dp);
                statusText.setTextColor(statusText.getContext().getResources().getColor(R.color.color_control_normal));
                break;
            case Order.STATUS_COMPLETE:
                statusText.setText(R.string._order_status_complete);
                statusIco.setImageResource(R.drawable.ic_check_control_normal_24dp);
                statusText.setTextColor(statusText.getContext().getResources().getColor(R.color.color_accent));
                break;
            case Order.STATUS_CANCELED:
                statusText.setText(R.string._order_status_canceled);
                statusIco.setImageResource(R.drawable.ic_clear_control_normal_24dp);
                statusText.setTextColor(Color.RED);
                break;
            default:
                statusText.setText(R.string._order_status_processing);
                statusIco.setImageResource(R.drawable.ic_hourglass_control_normal_24dp);
                statusText.setTextColor(statusText.getContext().getResources().getColor(R.color.color_control_normal));
                break;
        }

        orderFromShop.setText("Заказы от "+item.companyName);

        // "dd MMMM" gives a two-digit day and the full month name in the device locale, for
        // example 05 followed by the month's name.
        String dateTo = android.text.format.DateFormat.format("dd MMMM", item.maxDeliveryDate).toString();
        String dateFrom = android.text.format.DateFormat.format("dd MMMM", item.minDeliveryDate).toString();

        deliveryDate.setText("c "+dateFrom+" по "+dateTo);

        // Rows are recycled, so both branches must set visibility; otherwise a reused row could
        // keep the previous order's header state.
        if (item.showHeader) {
            orderFromShop.setVisibility(View.VISIBLE);
        } else {
            orderFromShop.setVisibility(View.GONE);
        }

    }

    /**
     * Adds price times quantity over the list in int arithmetic. For example, 100×3 plus 50×1
     * gives 350, and an empty list gives 0.
     */
    private int getProductsSum(List<ShopItem> products) {
        int sum = 0;
        for (ShopItem product: products) {
            sum += product.price*product.quantity;
        }
        return sum;
    }

    /**
     * Reports the position and item saved by the latest bindView to the listener passed with it.
     */
    @OnClick(R.id.card_view)
    public void onItemClickListener() {
        mActionListener.OnItemClickListener(mPosition, mItem);
    }

}
