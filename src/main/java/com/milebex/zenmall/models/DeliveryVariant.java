/*
 * Holds one delivery option; variantId stays at -1 until a value is assigned.
 */
package com.milebex.zenmall.models;

public class DeliveryVariant {

    public String description;
    public String title;
    public int variantId = -1;
    public int price;
    public boolean isChecked;
}
