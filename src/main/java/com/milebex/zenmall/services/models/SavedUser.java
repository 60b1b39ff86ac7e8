/*
 * Describes a user as read from JSON: id, display name, avatar address, a collection name and an
 * array of that user's last saved products.
 */
package com.milebex.zenmall.services.models;

import com.milebex.zenmall.models.Product;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SavedUser {
    public long userId;
    public String name;
    public String avatarUrl;
    public String collectionName;
    public Product[] lastSavedProducts;
}
