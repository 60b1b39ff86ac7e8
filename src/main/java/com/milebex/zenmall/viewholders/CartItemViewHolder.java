/*
 * Renders one cart order: shop name, product sum, sum with delivery, a nested list of its
 * products, and a make-order button. The button is enabled only when every product is available.
 * bindView fills all of this from an Order and records the order's position. The delete and
 * make-order handlers report that position to a CartActionListener, which must be set through
 * setCartActionListener before clicks do anything. The nested adapter hands each product row the
 * same listener and the order's position.
 */
package com.milebex.zenmall.viewholders;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Order;
import com.milebex.zenmall.models.ShopItem;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.Locale;

public class CartItemViewHolder extends BindableViewHolder<Order, BindableViewHolder.ActionListener<Order>> {
    @Bind(R.id.shop_name)
    TextView shopName;
    @Bind(R.id.sum)
    TextView sum;
    @Bind(R.id.in_total)
    TextView inTotal;
    @Bind(R.id.make_order)
    Button makeOrderButton;
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    private int position;
    /**
     * bindView never assigns this; only setCartActionListener does, and both click handlers skip
     * the call while it is null.
     */
    private CartActionListener cartActionListener;

    public CartItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindView(int position, Order order, ActionListener<Order> actionListener) {
        super.bindView(position, order, actionListener);

        this.position = position;
        shopName.setText(order.companyName);
        // Formats with the default locale's digit grouping, then swaps commas for spaces. A sum of
        // 12500 under a comma-grouping locale becomes "12,500" and then "12 500". Locales that
        // group with another character keep that character.
        String sumText = String.format(Locale.getDefault(),"%,d", order.getProductsSum()).replace(',', ' ');
        sum.setText(sumText + " \u0420");
        // The total adds delivery to the product sum: 300 delivery plus 12500 in products gives
        // 12800, shown as "12 800".
        int sumPlusDelivery = order.deliveryPrice + order.getProductsSum();
        sumText = String.format(Locale.getDefault(),"%,d", sumPlusDelivery).replace(',', ' ');
        inTotal.setText(sumText + " \u0420");

        // Turned off so the inner product list takes no part in nested scrolling with the list
        // that contains this row.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        // A recycled holder already has its divider.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(recyclerView.getContext())
                    .color(recyclerView.getContext().getResources().getColor(R.color.list_grid_background))
                    .sizeResId(R.dimen.cart_product_divider_height)
                    .build());
        }
        // A fresh adapter is built on every bind, so the product rows always match this order's
        // rows and the position recorded at this bind.
        ShopItemsAdapter adapter = new ShopItemsAdapter();
        adapter.addAll(order.rows);
        recyclerView.setAdapter(adapter);

        // Starts enabled and switches off at the first unavailable product; an order with no rows
        // leaves the button enabled.
        boolean ordEnable = true;
        for(ShopItem se : order.rows) {
            if (!se.isAvailable){
                ordEnable = false;
                break;
            }
        }
        makeOrderButton.setEnabled(ordEnable);
    }

    @OnClick(R.id.delete)
    public void onRemoveOrderButtonClick(){
        if(cartActionListener != null){
            cartActionListener.onDeleteOrder(position);
        }
    }

    @OnClick(R.id.make_order)
    public void onMakeOrderButtonClick(){
        if(cartActionListener != null){
            cartActionListener.onMakeOrder(position);
        }
    }

    public void setCartActionListener(CartActionListener cartActionListener){
        this.cartActionListener = cartActionListener;
    }

    /**
     * Adapter for the bound order's products; every item type uses the same product layout.
     */
    private class ShopItemsAdapter extends RecyclerBindableAdapter<ShopItem, ShopItemViewHolder> {
        @Override
        protected int layoutId(int viewType) {
            return R.layout.item_cart_product;
        }
        @Override
        protected ShopItemViewHolder viewHolder(View v, int itemType) {
            // Reads the enclosing holder's position when the product row is created, which ties
            // that row to this order.
            return new ShopItemViewHolder(v, CartItemViewHolder.this.position);
        }
        @Override
        protected void onBindItemViewHolder(ShopItemViewHolder holder, int position, int type) {
            // Passes the cart holder's current listener, which may be null, and no generic action
            // listener.
            holder.setCartActionListener(cartActionListener);
            holder.bindView(position, getItem(position), null);
        }

    }
}
