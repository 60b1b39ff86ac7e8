/*
 * Binds Product items to ProductViewHolder rows inflated from item_stream_product through
 * RecyclerBindableAdapter. The on-sale flag reaches a holder only when the holder is created, so
 * setShowOnSaleLabel affects only rows created after the call. The action listener is passed on at
 * every bind. Removal and select mode edit the adapter's item list directly and then refresh all
 * rows.
 */
package com.milebex.zenmall.adapters;

import android.view.View;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.viewholders.ProductViewHolder;

public class ProductAdapter extends RecyclerBindableAdapter<Product, ProductViewHolder> {


    private BindableViewHolder.ActionListener<Product> actionListener;
    private boolean showOnSale = false;

    public boolean selectModeEnable =false;

    public void setShowOnSaleLabel(boolean showOnSale){
        this.showOnSale=showOnSale;
    }

    @Override
    protected void onBindItemViewHolder(ProductViewHolder holder, int position, int type) {
        // The listener is read at bind time, so setActionListener reaches rows bound after the
        // call.
        holder.bindView(position, getItem(position), actionListener);
    }

    @Override
    protected ProductViewHolder viewHolder(View view, int type) {
        return new ProductViewHolder(view,showOnSale);
    }

    @Override
    protected int layoutId(int type) {
        return R.layout.item_stream_product;
    }


    public void setActionListener(BindableViewHolder.ActionListener<Product> listener){
        this.actionListener = listener;
    }

    public void removeById(long productId) {
        Product itemToRemove = null;
        // The linear scan stops at the first product with the id, so later duplicates stay in the
        // list.
        for (Product product : getItems()) {
            if (product.id==productId) {
                itemToRemove = product;
                break;
            }
        }
        getItems().remove(itemToRemove);
        notifyDataSetChanged();
    }

    public void enableSelectMode(boolean isEnable) {
        selectModeEnable  = isEnable;
        // The flag is stored on each current item; items added afterwards keep whatever value they
        // already carry.
        for (Product item : getItems()) {
            item.inSelectMode = isEnable;
        }
        notifyDataSetChanged();
    }
}
