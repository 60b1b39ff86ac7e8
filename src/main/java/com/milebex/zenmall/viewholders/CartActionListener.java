/*
 * Callbacks from cart rows: order actions take the order's position, and product actions also take
 * the product's position within that order.
 */
package com.milebex.zenmall.viewholders;

public interface CartActionListener {
    void onDeleteOrder(int position);
    void onMakeOrder(int position);
    void onDeleteProduct(int orderPosition, int productPosition);
    void onEditProduct(int orderPosition, int productPosition);
}
