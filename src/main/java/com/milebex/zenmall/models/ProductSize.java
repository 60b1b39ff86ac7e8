/*
 * Pairs a size label with its availability; contains checks a list for a given label.
 */
package com.milebex.zenmall.models;

import java.util.List;

public class ProductSize {
    public String title;
    public boolean isAvailable;

    public ProductSize(String title, boolean isAvailable) {
        this.title = title;
        this.isAvailable = isAvailable;
    }

    public ProductSize() {
    }

    public static boolean contains(List<ProductSize> sizeList, String string) {
        for(ProductSize sizeItem : sizeList) {
            // equals is called on string, so string must not be null, though titles may be;
            // sizeList must not be null either.
            if (string.equals(sizeItem.title)) {
                return true;
            }
        }

        return false;
    }
}
