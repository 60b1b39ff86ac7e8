package com.milebex.zenmall.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A city, as the regions calls return it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Region {

    public long id;
    public String title;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
