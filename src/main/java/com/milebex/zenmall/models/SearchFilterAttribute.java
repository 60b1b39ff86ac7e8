/*
 * One selectable filter value with its count and checked state, mapped by Jackson.
 */
package com.milebex.zenmall.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchFilterAttribute {

    public String name;
    public int count;
    public boolean isChecked;

}
