/*
 * Holds product filter settings read from JSON: a gender, a list of ids, a price range with its
 * bounds and sort direction, and services.
 */
package com.milebex.zenmall.models;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Filter {

    /**
     * Values for priceDirection; 0, the field's default, matches neither.
     */
    public static final int SORT_DIRECTION_ASC = 1;
    public static final int SORT_DIRECTION_DESC = 2;

    public int gender;
    public List<Long> ids;

    public int priceFrom;
    public int priceTo;
    public int priceMin;
    public int priceMax;
    public int priceDirection;

    public List<Service> services;

    public Filter() {

    }

    public Filter(int genderId, List<Long> ids) {
        this.gender = genderId;
        this.ids = ids;
    }
}
