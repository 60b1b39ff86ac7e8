/*
 * Feeds a product carousel in which a placeholder item, a Product with id -1, gets a stub layout
 * and its own binding. getItemType returns a layout resource id as the view type, and layoutId
 * returns that type unchanged, so the view type doubles as the layout to inflate.
 * onBindItemViewHolder switches on the same value to call either bindStubView or bindView.
 */
package com.milebex.zenmall.adapters;

import android.view.View;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.viewholders.ProductDetailViewHolder;

public class ProductCarouselAdapter extends RecyclerBindableAdapter<Product, ProductDetailViewHolder> {


    /**
     * Extends the item action listener with a click callback for the placeholder row.
     */
    public  interface ProductDetailActionListener extends BindableViewHolder.ActionListener<Product> {

        void onStubClickListener();
    }

    private ProductDetailActionListener actionListener;


    public void setActionListener(ProductDetailActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    protected void onBindItemViewHolder(ProductDetailViewHolder holder, int position, int type) {
        switch (type) {
            case R.layout.item_product_carousel_stub:
                holder.bindStubView(actionListener);
                break;
            default:
                holder.bindView(position, getItem(position), actionListener);
        }
    }

    @Override
    protected ProductDetailViewHolder viewHolder(View view, int type) {
        return new ProductDetailViewHolder(view);
    }

    @Override
    protected int getItemType(int position) {

        Product product = getItem(position);
        // a product with id -1 marks the stub item
        if (product.id==-1) {
            return R.layout.item_product_carousel_stub;
        }
            return R.layout.item_product_carousel;

    }

    @Override
    protected int layoutId(int type) {
        // This relies on getItemType returning layout ids as types; any other type value would be
        // inflated as if it were a layout.
        return type;
    }


    public void addStub() {
        // Appends the placeholder straight to the backing list. It is recognized only by its id of
        // -1 in getItemType.
        getItems().add(new Product(-1, null));
    }

    public void addAll(Product[] products) {
        // Products are added one at a time through add, in array order.
        for (Product product : products) {
            add(product);
        }
    }
}
