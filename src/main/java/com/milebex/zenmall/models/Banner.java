/*
 * Describes a banner read from JSON, with type holding one of the TYPE_ constants below.
 */
package com.milebex.zenmall.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner {

    public int id;
    public int type;
    public String imageUrl;
    public String title;
    public int contextId;

    public static final int TYPE_SHOP_COLLECTION = 0;
    public static final int TYPE_SHOP = 1;
    public static final int TYPE_PRODUCT = 2;

    public static final int TYPE_USER = 3;
    public static final int TYPE_USER_COLLECTION = 4;
}
