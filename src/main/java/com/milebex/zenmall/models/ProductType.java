/*
 * Describes one size and color variant of a product and whether it is available.
 */
package com.milebex.zenmall.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductType {

    public String size;
    public String color;
    public boolean isAvailable;
}
