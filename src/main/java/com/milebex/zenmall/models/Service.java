package com.milebex.zenmall.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A product category of the search and trend filters. hasChild tells whether it has
 * subcategories; isChecked is its state in the trend filter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Service {

    public long id;
    public String title;
    public String iconImgUrl;
    public boolean hasChild;
    public boolean isChecked;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasChild() {
        return hasChild;
    }
}
