/*
 * Plain Jackson-mapped record of a shop item: product reference, display data, price, quantity,
 * availability, parameter list and chosen color and size. Unknown JSON properties are ignored.
 */
package com.milebex.zenmall.models;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopItem {

    public int id;
    public String merchantId;
    public long productId;

    public String productImageUrl;
    public String productTitle;

    public double price;
    public String salePercent;
    public int quantity;

    public boolean isAvailable;

    public List<ProductType> params;

    public String color;
    public String size;

}
