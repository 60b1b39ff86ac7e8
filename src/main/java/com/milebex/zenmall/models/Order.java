/*
 * Holds a shop order read from JSON: payment method and status codes from the constants here,
 * delivery details, and its product rows and their params.
 */
package com.milebex.zenmall.models;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {

    public static final int PAYMENT_METHOD_CARD = 0;
    public static final int PAYMENT_METHOD_CASH = 1;


    public static final int STATUS_PENDING = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_ACCEPTED = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_CANCELED = 4;

    public int id;
    public int addressId;
    public boolean showHeader; // flag for showing the header
    public String address;
    public String consumer;
    public int deliveryVariantId;
    public int companyId;
    public String companyName;
    public String code;
    public String comment;
    /**
     * These dates are plain long values, not Date objects.
     */
    public long modifyDate;
    public long maxDeliveryDate;
    public long minDeliveryDate;
    public int deliveryPrice;
    public int paymentMethod;
    public String companyAvatarUrl;
    public int status;
    public int totalSum;
    public int productCount;
    public List<ShopItem> rows;
    public List<ProductType> params;

    /**
     * Sums price times quantity over rows; for example, 2 items at 500 plus 1 at 300 give 1300.
     * rows must not be null, the int total can overflow on large orders, and deliveryPrice is not
     * included.
     */
    public int getProductsSum() {
        int result = 0;

        for (ShopItem product : rows) {
            result += product.price * product.quantity;
        }

        return result;
    }
}
