/*
 * Carries a chosen size, color and count for a product, along with two list positions.
 */
package com.milebex.zenmall.models;

public class ProductTypeMessage {

    public String size;
    public String color;
    public int count;

    public int itemPosition;
    public int subItemPosition;
    public long productId;
}
